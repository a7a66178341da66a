package com.torrazo.unipaas.gui;

/**
 * The color tables a color number is looked up in.
 */
public enum ColorTableType {
	APPL_TBL
}
