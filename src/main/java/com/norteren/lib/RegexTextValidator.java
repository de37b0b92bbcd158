/*
 * Accepts text only when a regular expression matches the whole of it.
 */
package com.norteren.lib;

import java.util.regex.Pattern;

public class RegexTextValidator implements TextValidator {

	private final Pattern pat;

	public RegexTextValidator(String regex) {
		this.pat = Pattern.compile(regex);
	}

	public RegexTextValidator(Pattern pattern) {
		this.pat = pattern;
	}

	public boolean isTextValid(String text) {
		// matches() needs the entire text to match, so "a1" fails the pattern "[a-z]".
		return pat.matcher(text).matches();
	}
	
	public Pattern getPattern(){
		return pat;
	}

}
