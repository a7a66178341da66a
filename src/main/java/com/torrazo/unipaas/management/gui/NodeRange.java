package com.torrazo.unipaas.management.gui;

/**
 * The range of nodes expected in memory: {@link #length} nodes following the node {@link #base} of a layout.
 */
public class NodeRange {
	public final ControlLayout layout;
	public final int base;
	public final int length;

	/**
	 * Values are stored as given; nothing checks that the range fits the layout.
	 */
	public NodeRange(ControlLayout layout, int base, int length) {
		this.layout = layout;
		this.base = base;
		this.length = length;
	}
}
