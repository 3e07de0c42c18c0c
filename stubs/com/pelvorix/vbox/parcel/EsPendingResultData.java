package com.pelvorix.vbox.parcel;

/**
 * Engine stand-in: a type the engine's activity-manager service hands over; the stand-in's service
 * never makes one (only the engine's hooks ask for it).
 */
public class EsPendingResultData {
}
