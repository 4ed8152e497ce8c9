// Stand-in for the host server: GROUP BY columns and an optional HAVING criteria.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

    final List<Column> columns;
    final Criteria having;

    public GroupByClause(List columns) {
        this(columns, null);
    }

    @SuppressWarnings("unchecked")
    public GroupByClause(List columns, Criteria having) {
        this.columns = new ArrayList<>(columns);
        this.having = having;
    }
}
