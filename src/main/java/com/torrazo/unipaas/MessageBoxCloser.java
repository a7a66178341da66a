package com.torrazo.unipaas;

/**
 * Closes the open message box.
 */
public interface MessageBoxCloser {
	void close();
}
