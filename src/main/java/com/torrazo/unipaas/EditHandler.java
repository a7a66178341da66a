package com.torrazo.unipaas;

/**
 * Receives the edit events of the client's views.
 */
public interface EditHandler {
}
