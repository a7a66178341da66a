package com.torrazo.unipaas;

/**
 * Shows the progress of long operations.
 */
public interface ProgressHandler {
}
