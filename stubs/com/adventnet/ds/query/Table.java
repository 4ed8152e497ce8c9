// Stand-in for the host server: a table of a query, by name and alias.
package com.adventnet.ds.query;

public class Table {

    final String tableName;
    final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Table && ((Table) o).tableName.equalsIgnoreCase(tableName)
                && ((Table) o).tableAlias.equalsIgnoreCase(tableAlias);
    }

    @Override
    public int hashCode() {
        return tableAlias.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
