package com.torrazo.unipaas;

/**
 * Loads the images of the client's views.
 */
public interface ImageHandler {
}
