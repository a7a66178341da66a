package com.torrazo.richclient.gui;

/**
 * What the views of a form are bound to.
 */
public abstract class DataBinding {
}
