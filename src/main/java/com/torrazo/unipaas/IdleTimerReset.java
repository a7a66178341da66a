package com.torrazo.unipaas;

/**
 * Restarts the idle timer.
 */
public interface IdleTimerReset {
}
