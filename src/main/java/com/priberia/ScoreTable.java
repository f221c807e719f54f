/*
 * Collects name and score rows and prints them, either in the order added or, after orderRows,
 * from highest score to lowest.
 */
package com.priberia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Names with scores.
 */
public class ScoreTable {
	private static class Row {
		String name;
		int score;

		Row(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	private List<Row> rows = new ArrayList<Row>();

	public void addRow(String name, int score) {
		rows.add(new Row(name, score));
	}

	/**
	 * Highest score first; equal scores keep their order.
	 */
	public void orderRows() {
		Collections.sort(rows, new Comparator<Row>() {
			public int compare(Row r1, Row r2) {
				// The arguments are swapped to sort in descending order, and Integer.compare
				// avoids the overflow a subtraction could hit. Collections.sort is stable, which
				// keeps equal scores in their order.
				return Integer.compare(r2.score, r1.score);
			}
		});
	}

	/**
	 * One "name score" a line.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Row row : rows)
			sb.append(row.name).append(" ").append(row.score).append("\n");
		return sb.toString();
	}
}
