// Stand-in for the CSV reader of the maker's own library (org.gag.software.tools.parsing.csv.CSVParser), which no
// registry serves. Dialect: UTF-8, values separated by ';', the first non-blank line holds the header names, no
// quoting, blank lines skipped, names and values trimmed. A row's i-th value goes into a column named after the i-th
// header; values beyond the headers are dropped.
package org.gag.software.tools.parsing.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.gag.software.framework.table.Column;
import org.gag.software.framework.table.Row;
import org.gag.software.framework.table.Table;

public class CSVParser {

	private static final String SEPARATOR = ";";

	private Table<String> model;

	/** Reads the stream to its end (it is not closed); a read error is thrown as UncheckedIOException. */
	public void parse(InputStream in) {
		model = null;
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				final String[] values = line.split(SEPARATOR, -1);
				if (model == null) {
					final List<String> headers = new ArrayList<>();
					for (String value : values) {
						headers.add(value.trim());
					}
					model = new Table<>(headers);
					continue;
				}
				final List<String> headers = model.getHeaders();
				final Row<String> row = new Row<>();
				for (int i = 0; i < values.length && i < headers.size(); i++) {
					final Column<String> column = new Column<>();
					column.setName(headers.get(i));
					column.setValue(values[i].trim());
					row.getColumns().add(column);
				}
				model.addRow(row);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** @return the table read by the last parse, or null when it found no header line */
	public Table<String> getModel() {
		return model;
	}
}
