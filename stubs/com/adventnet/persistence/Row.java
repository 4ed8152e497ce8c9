// Stand-in for the host server: one row of a table, values by column name (case-insensitive).
// A new row's generated key column holds a UniqueValueHolder until the row is written.
package com.adventnet.persistence;

import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Row {

    private static final Logger LOGGER = Logger.getLogger(Row.class.getName());

    final String tableName;
    /** Column (upper case) to value, in column order. */
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** The values as last read from or written to the database; null for a row not written yet. */
    Map<String, Object> stored;

    public Row(String tableName) {
        this.tableName = tableName;
        try {
            String identity = TableMeta.of(tableName).identity;
            if (identity != null) {
                values.put(identity, new UniqueValueHolder(tableName, identity));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "No metadata for table " + tableName, e);
        }
    }

    /** A row read from the database. */
    Row(String tableName, Map<String, Object> read) {
        this.tableName = tableName;
        values.putAll(read);
        stored = new LinkedHashMap<>(read);
    }

    static String key(String column) {
        return column.toUpperCase(Locale.ROOT);
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(key(columnName));
    }

    public Long getLong(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public void set(String columnName, Object value) {
        values.put(key(columnName), value);
    }

    /** The column names (upper case), in column order. */
    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    Row copy() {
        Row r = new Row(tableName, values);
        r.stored = stored == null ? null : new LinkedHashMap<>(stored);
        return r;
    }

    /** Same table and the same primary key values (all values when the key is unknown). */
    boolean samePrimaryKey(Row other) {
        if (!tableName.equalsIgnoreCase(other.tableName)) {
            return false;
        }
        List<String> pk = List.of();
        try {
            pk = TableMeta.of(tableName).primaryKey;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "No key of " + tableName, e);
        }
        if (pk.isEmpty()) {
            return values.equals(other.values);
        }
        for (String c : pk) {
            Object v = values.get(c);
            if (v == null || !v.equals(other.values.get(c))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row && ((Row) o).tableName.equalsIgnoreCase(tableName) && ((Row) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return key(tableName).hashCode();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
