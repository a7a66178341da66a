package com.torrazo.unipaas;

/**
 * Receives the scroll events of the client's views.
 */
public interface ScrollHandler {
}
