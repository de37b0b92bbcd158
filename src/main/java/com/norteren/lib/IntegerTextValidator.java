/*
 * Accepts text only when it parses as a decimal int within the inclusive range from min to max.
 */
package com.norteren.lib;

public class IntegerTextValidator implements TextValidator {

	/**
	 * These defaults cover the whole int range, so without limits only parsing decides.
	 */
	public int min = Integer.MIN_VALUE;
	public int max = Integer.MAX_VALUE;

	public IntegerTextValidator() {
	}

	public IntegerTextValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public boolean isTextValid(String text) {
		int value;
		try {
			value = Integer.parseInt(text);
		} catch (Throwable e) {
			return false;
		}
		// check against range
		return (value >= min) && (value <= max);
	}

}
