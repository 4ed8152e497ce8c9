// Stand-in for the host server: the generated key of a new Row until the row is written; then it
// holds the id the database generated.
package com.adventnet.persistence.internal;

public class UniqueValueHolder {

    private final String tableName;
    private final String columnName;
    private Object value;

    public UniqueValueHolder(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /** The generated id, or null while the row is not written. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : tableName + "." + columnName + ":new";
    }
}
