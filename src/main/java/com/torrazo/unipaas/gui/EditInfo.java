package com.torrazo.unipaas.gui;

/**
 * The details of an edit in a text control that come with an input event.
 */
public interface EditInfo {
}
