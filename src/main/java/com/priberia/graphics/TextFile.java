/*
 * Wraps a list of lines with a cursor for reading line by line, and scans for bracketed titles to
 * return an object's comma-split lines. readLine advances its own cursor, while getTitles and
 * readObject always scan the whole list from the start and never move that cursor, so the two
 * kinds of reading can be mixed in any order.
 */
package com.priberia.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a text file. It can be read line by line, or as titled objects:
 *
 * <pre>
 * [Title of object]
 * KEY, value, value
 * KEY, value
 * </pre>
 *
 * A line "[...]" starts an object; the non-blank lines after it, up to the next title, belong to
 * it, each split on "," with the key first. Fields are not trimmed.
 */
public class TextFile {
	private List<String> lines;
	/**
	 * Index of the line readLine returns next; only readLine changes it.
	 */
	private int next = 0;

	public TextFile(List<String> lines) {
		this.lines = lines;
	}

	/**
	 * The next line as it stands, null at the end.
	 */
	public String readLine() {
		if (next >= lines.size())
			return null;
		return lines.get(next++);
	}

	/**
	 * The object titles in file order.
	 */
	public List<String> getTitles() {
		List<String> titles = new ArrayList<String>();
		for (String line : lines) {
			if (isTitle(line))
				titles.add(getTitle(line));
		}
		return titles;
	}

	/**
	 * The lines of the first object with this title, split into fields; empty if there is none.
	 */
	public List<String[]> readObject(String title) {
		List<String[]> object = new ArrayList<String[]>();
		boolean inside = false;
		for (String line : lines) {
			if (isTitle(line)) {
				// The next title ends the object, so a later object with the same title is never
				// read.
				if (inside)
					break;
				inside = getTitle(line).equals(title);
			} else if (inside && line.trim().length() > 0) {
				object.add(line.split(","));
			}
		}
		return object;
	}

	private static boolean isTitle(String line) {
		String s = line.trim();
		return s.startsWith("[") && s.endsWith("]");
	}

	private static String getTitle(String line) {
		String s = line.trim();
		return s.substring(1, s.length() - 1);
	}
}
