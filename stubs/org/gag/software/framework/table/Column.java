// Stand-in for the table model of the maker's own library (org.gag.software.framework.table.Column), which no
// registry serves: one named value of a Row.
package org.gag.software.framework.table;

public class Column<T> {

	private String name;
	private T value;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
