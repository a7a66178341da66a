/*
 * Pairs a key code with its modifier as an unchangeable accelerator; equals and hashCode both use
 * just these two fields, so the event works as a hash key.
 */
package com.torrazo.unipaas.gui;

/**
 * A system (keyboard) event: a key code with its modifier keys.
 */
public class ControlEvent {
	private final int keyCode;
	private final Modifiers modifier;

	public ControlEvent(int keyCode, Modifiers modifier) {
		this.keyCode = keyCode;
		this.modifier = modifier;
	}

	public boolean isEqual(ControlEvent other) {
		return other != null && keyCode == other.keyCode && modifier == other.modifier;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ControlEvent && isEqual((ControlEvent) other);
	}

	@Override
	public int hashCode() {
		return keyCode * 31 + modifier.ordinal();
	}

	@Override
	public String toString() {
		// substring(9) drops the "MODIFIER_" prefix, so MODIFIER_CTRL with key 13 prints "CTRL+key
		// 13".
		return modifier == Modifiers.MODIFIER_NONE ? "key " + keyCode : modifier.name().substring(9) + "+key " + keyCode;
	}
}
