package com.torrazo.util;

/**
 * The definition kind of a data source field, kept as the code the server sends in its
 * "DataSourceDefinition" attribute.
 */
public final class GatewayResult {
	private final int value;

	private GatewayResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GatewayResult fromValue(int value) {
		// A new object on every call, so compare with equals, never ==.
		return new GatewayResult(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GatewayResult && ((GatewayResult) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
