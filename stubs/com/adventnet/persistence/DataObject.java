// Stand-in for the host server: rows of several tables (keyed by table name or query alias), with
// the rows added, changed and deleted since they were read; Persistence writes those back.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import java.util.Iterator;
import java.util.List;

public interface DataObject {

    void addRow(Row row) throws DataAccessException;

    /** Marks a row for writing back; a row of equal primary key in this object is replaced by it. */
    void updateRow(Row row) throws DataAccessException;

    /** Writes the row back by its primary key, whether or not it was read into this object. */
    void updateBlindly(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    Iterator getRows(String tableName) throws DataAccessException;

    Iterator getRows(String tableName, Criteria criteria) throws DataAccessException;

    /** Rows of tableName joined (by the join's columns) to a row of the other table that matches criteria. */
    Iterator getRows(String tableName, Criteria criteria, Join join) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    /** The first row whose values include every non-null value of condition. */
    Row getRow(String tableName, Row condition) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    /** The index-th (1-based) column value of the first row. */
    Object getFirstValue(String tableName, int columnIndex) throws DataAccessException;

    Object getValue(String tableName, String columnName, Row condition) throws DataAccessException;

    int size(String tableName);

    boolean isEmpty();

    boolean containsTable(String tableName);

    List<String> getTableNames();

    void merge(DataObject other) throws DataAccessException;

    Object clone();
}
