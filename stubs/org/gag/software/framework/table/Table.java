// Stand-in for the table model of the maker's own library (org.gag.software.framework.table.Table), which no
// registry serves: header names plus data rows, whose columns are named after the headers.
package org.gag.software.framework.table;

import java.util.ArrayList;
import java.util.List;

public class Table<T> {

	private final List<String> headers;
	private final List<Row<T>> rows = new ArrayList<>();

	public Table(List<String> headers) {
		this.headers = headers;
	}

	public void addRow(Row<T> row) {
		rows.add(row);
	}

	public List<String> getHeaders() {
		return headers;
	}

	/** @return the number of data rows */
	public int size() {
		return rows.size();
	}

	/** @return the value of the row's column with that header, or null when the row has none */
	public T get(int row, String header) {
		for (Column<T> column : rows.get(row).getColumns()) {
			if (column.getName().equals(header)) {
				return column.getValue();
			}
		}
		return null;
	}
}
