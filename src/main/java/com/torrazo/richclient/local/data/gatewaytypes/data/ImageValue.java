package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * The value of a binary (blob) column: its data and its length in bytes.
 */
public class ImageValue {
	/**
	 * length is set separately from data, and nothing here keeps the two in step.
	 */
	public Object data;
	public int length;
}
