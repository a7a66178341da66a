package com.torrazo.unipaas;

/**
 * Receives the window events of the client's forms.
 */
public interface WindowHandler {
}
