package com.torrazo.unipaas;

/**
 * Loads the content of browser controls.
 */
public interface ContentHandler {
}
