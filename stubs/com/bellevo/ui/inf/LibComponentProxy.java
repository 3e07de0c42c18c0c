package com.bellevo.ui.inf;

/**
 * Engine stand-in: a delegate the app may hand the engine for the components a clone may start. The stand-in
 * runs no clone's code, so it asks no delegate anything.
 */
public interface LibComponentProxy {
}
