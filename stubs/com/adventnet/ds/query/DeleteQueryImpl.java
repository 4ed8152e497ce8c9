// Stand-in for the host server: the DeleteQuery that QuerySql turns into DELETE.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

    final String tableName;
    final List<Join> joins = new ArrayList<>();
    Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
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
