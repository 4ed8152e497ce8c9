// Stand-in for the host server: a column of a query, or an aggregate, function or arithmetic
// expression over columns; QuerySql renders it.
package com.adventnet.ds.query;

public class Column implements Cloneable {

    String tableAlias;
    String columnName;
    String columnAlias;
    /** COUNT, MAX, MIN, SUM, DISTINCT, or the function name given to createFunction. */
    String function;
    Operation.operationType operation;
    /** Arguments of the function or operation: Columns or constant values. */
    Object[] args;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /** Named function: AND (bitwise), ADDITION, MULTIPLICATION, DIVIDE, STRING_CONCAT..., ARRAY_STRING_ARRAY_ARG. */
    public static Column createFunction(String name, Object[] args) {
        Column c = new Column(null, name);
        c.function = name;
        c.args = args;
        return c;
    }

    public static Column createOperation(Operation.operationType operation, Object left, Object right) {
        Column c = new Column(null, operation.name());
        c.operation = operation;
        c.args = new Object[] {left, right};
        return c;
    }

    private Column wrap(String fn) {
        Column c = new Column(null, columnName);
        c.function = fn;
        c.args = new Object[] {this};
        return c;
    }

    public Column count() {
        return wrap("COUNT");
    }

    public Column distinct() {
        return wrap("DISTINCT");
    }

    public Column maximum() {
        return wrap("MAX");
    }

    public Column minimum() {
        return wrap("MIN");
    }

    public Column summation() {
        return wrap("SUM");
    }

    /** True for aggregates, which are left out of GROUP BY. */
    boolean isAggregate() {
        return "COUNT".equals(function) || "MAX".equals(function) || "MIN".equals(function)
                || "SUM".equals(function) || "ARRAY_STRING_ARRAY_ARG".equals(function);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    /** Not needed here: H2 derives expression types itself. */
    public void setType(int type) {
    }

    /** Not needed here: H2 derives expression types itself. */
    public void setDataType(String dataType) {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Plain columns are equal by table alias and name (ignoring case); expressions only to themselves. */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Column) || o.getClass() != Column.class || getClass() != Column.class || function != null || operation != null
                || ((Column) o).function != null || ((Column) o).operation != null || columnName == null) {
            return false;
        }
        Column c = (Column) o;
        return columnName.equalsIgnoreCase(c.columnName)
                && (tableAlias == null ? c.tableAlias == null : tableAlias.equalsIgnoreCase(c.tableAlias));
    }

    @Override
    public int hashCode() {
        return columnName == null ? 0 : columnName.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return function != null || operation != null ? (columnAlias != null ? columnAlias : columnName)
                : (tableAlias == null ? "" : tableAlias + ".") + columnName;
    }
}
