// Stand-in for the table model of the maker's own library (org.gag.software.framework.table.Row), which no
// registry serves: the columns of one row, in order.
package org.gag.software.framework.table;

import java.util.ArrayList;
import java.util.List;

public class Row<T> {

	private final List<Column<T>> columns = new ArrayList<>();

	/** @return the columns, which may be changed */
	public List<Column<T>> getColumns() {
		return columns;
	}

	/** @return the number of columns */
	public int size() {
		return columns.size();
	}
}
