// Stand-in for the host server: a SELECT built from tables, joins, columns and criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends QueryConstants {

    void addSelectColumn(Column column);

    void addSelectColumns(List<Column> columns);

    List<Column> getSelectColumns();

    /** Removes the select columns equal to the given one (same table alias and column name). */
    void removeSelectColumn(Column column);

    void addJoin(Join join);

    List<Join> getJoins();

    /** The base table and every joined table, in join order. */
    List<Table> getTableList();

    List<DerivedTable> getDerivedTables();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumn(SortColumn sortColumn, int index);

    List<SortColumn> getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    void setRange(Range range);

    void setDistinct(boolean distinct);

    Object clone();
}
