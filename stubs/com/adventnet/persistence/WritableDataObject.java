// Stand-in for the host server: the DataObject kept in memory; Persistence writes its pending
// changes (added rows, changed rows, deleted rows, blind updates) back to the database.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Table;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject {

    /** Table key (upper case) to the name as first given, and to its rows. */
    final Map<String, String> names = new LinkedHashMap<>();
    final Map<String, List<Row>> tables = new LinkedHashMap<>();
    final List<Row> added = new ArrayList<>();
    final List<Row> deleted = new ArrayList<>();
    final List<Row> blind = new ArrayList<>();

    public WritableDataObject() {
    }

    List<Row> rows(String table) {
        List<Row> list = tables.get(Row.key(table));
        return list == null ? List.of() : list;
    }

    void put(String table, Row row) {
        names.putIfAbsent(Row.key(table), table);
        tables.computeIfAbsent(Row.key(table), k -> new ArrayList<>()).add(row);
    }

    private static int indexOf(List<Row> list, Row row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addRow(Row row) {
        put(row.getTableName(), row);
        added.add(row);
    }

    @Override
    public void updateRow(Row row) {
        List<Row> list = rows(row.getTableName());
        if (indexOf(list, row) >= 0) {
            return; // changed values are found when written back
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).samePrimaryKey(row)) {
                Row old = list.get(i);
                Row replacement = new Row(row.getTableName(), row.values);
                replacement.stored = old.stored;
                list.set(i, replacement);
                int a = indexOf(added, old);
                if (a >= 0) {
                    added.set(a, replacement);
                }
                return;
            }
        }
        updateBlindly(row);
    }

    @Override
    public void updateBlindly(Row row) {
        blind.add(row);
    }

    @Override
    public void deleteRow(Row row) {
        for (List<Row> list : tables.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == row || list.get(i).samePrimaryKey(row)) {
                    Row gone = list.remove(i--);
                    int a = indexOf(added, gone);
                    if (a >= 0) {
                        added.remove(a);
                    } else {
                        deleted.add(gone);
                    }
                }
            }
        }
    }

    @Override
    public void deleteRows(String tableName, Criteria criteria) {
        for (Row r : matching(tableName, criteria)) {
            deleteRow(r);
        }
    }

    @Override
    public Iterator getRows(String tableName) {
        return new ArrayList<>(rows(tableName)).iterator();
    }

    @Override
    public Iterator getRows(String tableName, Criteria criteria) {
        return matching(tableName, criteria).iterator();
    }

    private List<Row> matching(String tableName, Criteria criteria) {
        List<Row> result = new ArrayList<>();
        for (Row r : rows(tableName)) {
            if (criteria == null || criteria.matches(c -> r.get(c.getColumnName()))) {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public Iterator getRows(String tableName, Criteria criteria, Join join) {
        List<Row> own = rows(tableName);
        String real = own.isEmpty() ? tableName : own.get(0).getTableName();
        Table base = join.getBaseTable();
        boolean isBase = base.getTableAlias().equalsIgnoreCase(tableName) || base.getTableName().equalsIgnoreCase(real);
        Table other = isBase ? join.getReferencedTable() : base;
        String[] ownCols = isBase ? join.getBaseTableColumns() : join.getReferencedTableColumns();
        String[] otherCols = isBase ? join.getReferencedTableColumns() : join.getBaseTableColumns();
        List<Row> partners = matching(other.getTableAlias(), criteria);
        List<Row> result = new ArrayList<>();
        for (Row r : own) {
            for (Row p : partners) {
                boolean joined = true;
                for (int i = 0; i < ownCols.length; i++) {
                    Object v = r.get(ownCols[i]);
                    joined &= v != null && v.equals(p.get(otherCols[i]));
                }
                if (joined) {
                    result.add(r);
                    break;
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        List<Row> list = matching(tableName, criteria);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Row getRow(String tableName, Row condition) {
        for (Row r : rows(tableName)) {
            boolean match = true;
            for (Map.Entry<String, Object> e : condition.values.entrySet()) {
                match &= r == condition || e.getValue() == null || e.getValue().equals(r.values.get(e.getKey()));
            }
            if (match) {
                return r;
            }
        }
        return null;
    }

    @Override
    public Row getFirstRow(String tableName) {
        List<Row> list = rows(tableName);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Object getFirstValue(String tableName, String columnName) {
        Row r = getFirstRow(tableName);
        return r == null ? null : r.get(columnName);
    }

    @Override
    public Object getFirstValue(String tableName, int columnIndex) {
        Row r = getFirstRow(tableName);
        return r == null ? null : new ArrayList<>(r.values.values()).get(columnIndex - 1);
    }

    @Override
    public Object getValue(String tableName, String columnName, Row condition) {
        Row r = getRow(tableName, condition);
        return r == null ? null : r.get(columnName);
    }

    @Override
    public int size(String tableName) {
        return rows(tableName).size();
    }

    @Override
    public boolean isEmpty() {
        for (List<Row> list : tables.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean containsTable(String tableName) {
        return !rows(tableName).isEmpty();
    }

    @Override
    public List<String> getTableNames() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                list.add(names.get(e.getKey()));
            }
        }
        return list;
    }

    @Override
    public void merge(DataObject other) {
        WritableDataObject o = (WritableDataObject) other;
        for (Map.Entry<String, List<Row>> e : o.tables.entrySet()) {
            for (Row r : e.getValue()) {
                if (indexOf(rows(e.getKey()), r) < 0) {
                    put(o.names.get(e.getKey()), r);
                }
            }
        }
        added.addAll(o.added);
        deleted.addAll(o.deleted);
        blind.addAll(o.blind);
    }

    @Override
    public Object clone() {
        WritableDataObject copy = new WritableDataObject();
        Map<Row, Row> copies = new IdentityHashMap<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            for (Row r : e.getValue()) {
                Row c = r.copy();
                copies.put(r, c);
                copy.put(names.get(e.getKey()), c);
            }
        }
        for (Row r : added) {
            copy.added.add(copies.get(r));
        }
        for (Row r : deleted) {
            copy.deleted.add(r.copy());
        }
        for (Row r : blind) {
            copy.blind.add(r.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "DataObject" + tables.values();
    }
}
