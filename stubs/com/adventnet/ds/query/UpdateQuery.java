// Stand-in for the host server: an UPDATE of one table (with optional joins) by criteria.
package com.adventnet.ds.query;

public interface UpdateQuery {

    /** The value is a constant or a Column (of this table or of a joined table). */
    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);

    void addJoin(Join join);
}
