package com.torrazo.unipaas.gui;

/**
 * The details of a click that come with a click event.
 */
public interface ClickInfo {
}
