/*
 * One check of whether a string is acceptable; the integer-range and regex validators implement
 * it.
 */
package com.norteren.lib;

public interface TextValidator {
	public boolean isTextValid(String text);
}
