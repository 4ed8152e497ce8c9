// Stand-in for the host server: a DELETE from one table (with optional joins) by criteria.
package com.adventnet.ds.query;

public interface DeleteQuery {

    void setCriteria(Criteria criteria);

    void addJoin(Join join);
}
