package com.torrazo.unipaas;

/**
 * Receives the value changes of the client's views.
 */
public interface ChangeHandler {
}
