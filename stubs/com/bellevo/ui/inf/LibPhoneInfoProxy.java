package com.bellevo.ui.inf;

/**
 * Engine stand-in: a delegate the app may hand the engine for the phone facts (ids, numbers) a clone is shown. The stand-in
 * runs no clone's code, so it asks no delegate anything.
 */
public interface LibPhoneInfoProxy {
}
