// Stand-in for the host server: a subquery used as a table under an alias.
package com.adventnet.ds.query;

public class DerivedTable extends Table {

    final SelectQuery subQuery;

    public DerivedTable(String alias, SelectQuery subQuery) {
        super(alias, alias);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }
}
