package com.torrazo.unipaas;

/**
 * Receives the property changes of the client's views.
 */
public interface PropertyHandler {
}
