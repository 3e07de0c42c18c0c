package com.bellevo.ui.inf;

/**
 * Engine stand-in: a delegate the app may hand the engine for the recents title and colour of a clone's task. The stand-in
 * runs no clone's code, so it asks no delegate anything.
 */
public interface LibTaskDescriptionProxy {
}
