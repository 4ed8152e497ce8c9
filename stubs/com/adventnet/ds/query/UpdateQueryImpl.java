// Stand-in for the host server: the UpdateQuery that QuerySql turns into UPDATE (or MERGE with joins).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {

    final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    final List<Join> joins = new ArrayList<>();
    Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setUpdateColumn(String columnName, Object value) {
        values.put(columnName, value);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }
}
