package com.telnovel.palmchatforpad.util;

/**
 * Search keys for Latin-script names: the first letter, the lower-case name, and the initials of
 * its words.
 */
public class DefaultSearch extends SearchFilter {
	private static final long serialVersionUID = 1L;

	public DefaultSearch() {
	}

	/** The upper-case first letter, or '#' when the name does not start with a letter. */
	@Override
	public char getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(str.trim().charAt(0));
		return (c >= 'A' && c <= 'Z') ? c : '#';
	}

	@Override
	public String getFullSpell(String str) {
		return str == null ? "" : str.trim().toLowerCase();
	}

	/** The first letter of each word, e.g. "John Smith" gives "js". */
	@Override
	public String getInputString(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (String word : str.trim().split("\\s+")) {
				if (word.length() > 0) {
					sb.append(Character.toLowerCase(word.charAt(0)));
				}
			}
		}
		return sb.toString();
	}
}
