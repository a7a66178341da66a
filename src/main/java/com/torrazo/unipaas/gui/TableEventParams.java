package com.torrazo.unipaas.gui;

/**
 * The parameters a table event carries.
 */
public interface TableEventParams {
}
