// Stand-in for the host server: a join of a query, on column pairs and/or a criteria.
package com.adventnet.ds.query;

public class Join {

    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    final Table baseTable;
    final Table referencedTable;
    final String[] baseColumns;
    final String[] referencedColumns;
    Criteria criteria;
    final int joinType;

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
            String baseAlias, String referencedAlias, int joinType) {
        this(new Table(baseTable, baseAlias), new Table(referencedTable, referencedAlias), baseColumns,
                referencedColumns, joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this(baseTable, referencedTable, new String[0], new String[0], joinType);
        this.criteria = criteria;
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(baseTable, baseTable, referencedTable, referencedTable, criteria, joinType);
    }

    public Join(String baseTable, String baseAlias, String referencedTable, String referencedAlias, Criteria criteria,
            int joinType) {
        this(new Table(baseTable, baseAlias), new Table(referencedTable, referencedAlias), criteria, joinType);
    }

    public Table getBaseTable() {
        return baseTable;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    public String[] getBaseTableColumns() {
        return baseColumns;
    }

    public String[] getReferencedTableColumns() {
        return referencedColumns;
    }

    public String getReferencedTableAlias() {
        return referencedTable.getTableAlias();
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public String toString() {
        return baseTable + (joinType == LEFT_JOIN ? " LEFT JOIN " : " JOIN ") + referencedTable;
    }
}
