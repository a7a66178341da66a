package com.torrazo.unipaas.gui;

/**
 * The context an event was raised in.
 */
public interface EventContext {
}
