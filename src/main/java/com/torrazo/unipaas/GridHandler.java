package com.torrazo.unipaas;

/**
 * Receives the events of grid controls.
 */
public interface GridHandler {
}
