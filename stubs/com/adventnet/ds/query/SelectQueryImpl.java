// Stand-in for the host server: the SelectQuery that QuerySql turns into SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery, Cloneable {

    final Table baseTable;
    ArrayList<Column> columns = new ArrayList<>();
    ArrayList<Join> joins = new ArrayList<>();
    ArrayList<SortColumn> sortColumns = new ArrayList<>();
    Criteria criteria;
    GroupByClause groupBy;
    Range range;
    boolean distinct;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    @Override
    public void addSelectColumns(List<Column> list) {
        columns.addAll(list);
    }

    @Override
    public List<Column> getSelectColumns() {
        return columns;
    }

    @Override
    public void removeSelectColumn(Column column) {
        columns.removeIf(column::equals);
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public List<Join> getJoins() {
        return joins;
    }

    @Override
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<>();
        tables.add(baseTable);
        for (Join j : joins) {
            tables.add(j.referencedTable);
        }
        return tables;
    }

    @Override
    public List<DerivedTable> getDerivedTables() {
        List<DerivedTable> derived = new ArrayList<>();
        for (Table t : getTableList()) {
            if (t instanceof DerivedTable) {
                derived.add((DerivedTable) t);
            }
        }
        return derived;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addSortColumn(SortColumn sortColumn, int index) {
        sortColumns.add(index, sortColumn);
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return sortColumns;
    }

    @Override
    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            SelectQueryImpl copy = (SelectQueryImpl) super.clone();
            copy.columns = (ArrayList<Column>) columns.clone();
            copy.joins = (ArrayList<Join>) joins.clone();
            copy.sortColumns = (ArrayList<SortColumn>) sortColumns.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        try {
            return QuerySql.select(this, columns).toString();
        } catch (QueryConstructionException e) {
            return "SelectQuery on " + baseTable + ": " + e.getMessage();
        }
    }
}
