package com.prirara.java.elemnts;

/**
 * A value passed by reference: a callee returns a second result through it.
 */
public class ValueHolder<T> {
	public T value;

	/**
	 * value starts as null.
	 */
	public ValueHolder() {
	}

	public ValueHolder(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
