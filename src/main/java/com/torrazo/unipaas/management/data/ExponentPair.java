package com.torrazo.unipaas.management.data;

/**
 * the exponents of the two operands of an addition or subtraction, and their difference
 */
class ExponentPair {
	byte exponent1;
	byte exponent2;
	/**
	 * An int, not a byte: the difference of two bytes can leave the byte range, e.g. 127 - (-128)
	 * = 255.
	 */
	int exponentDiff;
}
