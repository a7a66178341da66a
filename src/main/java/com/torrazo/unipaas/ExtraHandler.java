package com.torrazo.unipaas;

/**
 * Receives the client's events that have no handler of their own.
 */
public interface ExtraHandler {
}
