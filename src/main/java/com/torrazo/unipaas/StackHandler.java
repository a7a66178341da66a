package com.torrazo.unipaas;

/**
 * Keeps the stack of open windows.
 */
public interface StackHandler {
}
