package com.syncsort.dp.xsb.commons.regex;

/** Turns a search text into a regex by escaping the characters that are special to it. */
public class RegexSearchQueryConverter {

	private final String[] specialCharacters;

	public RegexSearchQueryConverter(String[] specialCharacters) {
		this.specialCharacters = specialCharacters.clone();
	}

	/** The query with a backslash before each of the special characters. */
	public String convert(String query) {
		String result = query;
		for (String special : specialCharacters) {
			result = result.replace(special, "\\" + special);
		}
		return result;
	}
}
