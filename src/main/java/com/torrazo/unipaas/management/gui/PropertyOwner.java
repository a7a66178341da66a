package com.torrazo.unipaas.management.gui;

/**
 * What a property takes its value from when the value is not its own, such as the field definition a
 * control shows.
 */
public interface PropertyOwner {
}
