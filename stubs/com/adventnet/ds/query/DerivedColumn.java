// Stand-in for the host server: a subquery used as a value (e.g. the set of an IN criteria).
package com.adventnet.ds.query;

public class DerivedColumn extends Column {

    final SelectQuery subQuery;

    public DerivedColumn(String columnName, SelectQuery subQuery) {
        super(null, columnName);
        this.subQuery = subQuery;
    }
}
