// Stand-in for the host server: the persistence service (what SyMUtil.getPersistence() returns).
// Reads query results into DataObjects and writes DataObject changes, UpdateQuery and DeleteQuery
// to the H2 database of RelationalAPI, each call in one transaction.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.QuerySql;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Persistence {

    private static final Persistence INSTANCE = new Persistence();

    public static Persistence getInstance() {
        return INSTANCE;
    }

    public DataObject constructDataObject() {
        return new WritableDataObject();
    }

    /** The rows of every table whose columns the query selects ("*": all columns of its tables). */
    public DataObject get(SelectQuery query) throws DataAccessException {
        Map<String, Table> tables = new HashMap<>();
        for (Table t : query.getTableList()) {
            tables.put(Row.key(t.getTableAlias()), t);
        }
        List<Column> columns = new ArrayList<>();
        try {
            for (Column c : query.getSelectColumns().isEmpty() ? List.of(Column.getColumn(null, "*"))
                    : query.getSelectColumns()) {
                if (!"*".equals(c.getColumnName())) {
                    columns.add(c);
                    continue;
                }
                for (Table t : query.getTableList()) {
                    if (!(t instanceof DerivedTable)
                            && (c.getTableAlias() == null || c.getTableAlias().equalsIgnoreCase(t.getTableAlias()))) {
                        for (String name : TableMeta.of(t.getTableName()).columns) {
                            columns.add(Column.getColumn(t.getTableAlias(), name));
                        }
                    }
                }
            }
            WritableDataObject result = new WritableDataObject();
            Map<String, Map<List<Object>, Row>> seen = new LinkedHashMap<>();
            try (Connection con = RelationalAPI.getInstance().getConnection();
                    PreparedStatement ps = QuerySql.select(query, columns).prepare(con);
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Map<String, Object>> read = new LinkedHashMap<>();
                    for (int i = 0; i < columns.size(); i++) {
                        Column c = columns.get(i);
                        if (c.getTableAlias() != null) { // a table column, not an expression
                            read.computeIfAbsent(c.getTableAlias(), k -> new LinkedHashMap<>())
                                    .put(Row.key(c.getColumnName()), DataSet.value(rs.getObject(i + 1)));
                        }
                    }
                    for (Map.Entry<String, Map<String, Object>> e : read.entrySet()) {
                        if (e.getValue().values().stream().allMatch(Objects::isNull)) {
                            continue; // no row on the outer side of a left join
                        }
                        Table t = tables.get(Row.key(e.getKey()));
                        String alias = t != null ? t.getTableAlias() : e.getKey();
                        String real = t != null ? t.getTableName() : e.getKey();
                        List<String> pk = TableMeta.of(real).primaryKey;
                        List<Object> key = new ArrayList<>();
                        for (String k : pk.isEmpty() || !e.getValue().keySet().containsAll(pk) ? e.getValue().keySet() : pk) {
                            key.add(e.getValue().get(k));
                        }
                        Map<List<Object>, Row> rows = seen.computeIfAbsent(Row.key(alias), k -> new HashMap<>());
                        if (!rows.containsKey(key)) {
                            Row row = new Row(real, e.getValue());
                            rows.put(key, row);
                            result.put(alias, row);
                        }
                    }
                }
            }
            return result;
        } catch (SQLException | QueryConstructionException e) {
            throw new DataAccessException("Cannot read " + query + ": " + e.getMessage(), e);
        }
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** The rows equal to every non-null value of the given row. */
    public DataObject get(String tableName, Row condition) throws DataAccessException {
        Criteria criteria = null;
        for (Map.Entry<String, Object> e : condition.values.entrySet()) {
            if (e.getValue() != null && !(e.getValue() instanceof UniqueValueHolder)) {
                Criteria c = new Criteria(Column.getColumn(tableName, e.getKey()), e.getValue(), QueryConstants.EQUAL);
                criteria = criteria == null ? c : criteria.and(c);
            }
        }
        return get(tableName, criteria);
    }

    /** A null data object has nothing to write (callers pass one that may not have been created). */
    public DataObject add(DataObject dataObject) throws DataAccessException {
        return dataObject == null ? null : update(dataObject);
    }

    /** Writes deleted rows, added rows (generated keys handed back), changed rows and blind updates. */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        WritableDataObject d = (WritableDataObject) dataObject;
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            con.setAutoCommit(false);
            try {
                for (Row r : d.deleted) {
                    execute(con, "DELETE FROM " + QuerySql.id(r.tableName), r, r.stored);
                }
                List<Row> pending = new ArrayList<>(d.added);
                while (!pending.isEmpty()) {
                    Row next = null;
                    for (Row r : pending) {
                        if (next == null && !waitsForKey(r)) {
                            next = r;
                        }
                    }
                    if (next == null) {
                        throw new SQLException("Rows refer to generated keys of rows not being written: " + pending);
                    }
                    insert(con, next);
                    pending.remove(next);
                }
                for (List<Row> rows : d.tables.values()) {
                    for (Row r : rows) {
                        resolve(r);
                        if (r.stored != null && !r.stored.equals(r.values)) {
                            execute(con, "UPDATE " + QuerySql.id(r.tableName), r, r.stored);
                        }
                    }
                }
                for (Row r : d.blind) {
                    execute(con, "UPDATE " + QuerySql.id(r.tableName), r, null);
                }
                con.commit();
            } catch (SQLException | RuntimeException e) {
                con.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new DataAccessException("Cannot write " + dataObject + ": " + e.getMessage(), e);
        }
        d.added.clear();
        d.deleted.clear();
        d.blind.clear();
        for (List<Row> rows : d.tables.values()) {
            for (Row r : rows) {
                r.stored = new LinkedHashMap<>(r.values);
            }
        }
        return dataObject;
    }

    /** True while the row holds the key of another new row that is not written yet. */
    private static boolean waitsForKey(Row r) throws SQLException {
        String identity = TableMeta.of(r.tableName).identity;
        for (Map.Entry<String, Object> e : r.values.entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() == null
                    && !e.getKey().equals(identity)) {
                return true;
            }
        }
        return false;
    }

    /** Replaces written UniqueValueHolders by their ids. */
    private static void resolve(Row r) {
        r.values.replaceAll((k, v) -> v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() != null
                ? ((UniqueValueHolder) v).getValue() : v);
    }

    private static void insert(Connection con, Row r) throws SQLException {
        resolve(r);
        String identity = TableMeta.of(r.tableName).identity;
        UniqueValueHolder generated = null;
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.values.entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder && e.getKey().equals(identity)) {
                generated = (UniqueValueHolder) e.getValue();
            } else if (e.getValue() != null) {
                names.add(QuerySql.id(e.getKey()));
                values.add(e.getValue());
            }
        }
        String sql = "INSERT INTO " + QuerySql.id(r.tableName) + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")";
        if (names.isEmpty()) {
            sql = "INSERT INTO " + QuerySql.id(r.tableName) + " DEFAULT VALUES";
        }
        try (PreparedStatement ps = generated != null ? con.prepareStatement(sql, new String[] {identity})
                : con.prepareStatement(sql)) {
            QuerySql.bind(ps, values);
            ps.executeUpdate();
            if (generated != null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    generated.setValue(keys.getObject(1));
                    r.values.put(identity, keys.getObject(1));
                }
            }
        }
        r.stored = new LinkedHashMap<>(r.values);
    }

    /**
     * DELETE (head without SET) or UPDATE of one row, found by its primary key (all stored values
     * when the table has none) as stored, else as it is now. An UPDATE sets the changed columns.
     */
    private static void execute(Connection con, String head, Row r, Map<String, Object> stored) throws SQLException {
        resolve(r);
        Map<String, Object> where = stored != null ? stored : r.values;
        List<String> keys = TableMeta.of(r.tableName).primaryKey;
        keys = keys.isEmpty() ? new ArrayList<>(where.keySet()) : keys;
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder(head);
        if (head.startsWith("UPDATE")) {
            String sep = " SET ";
            for (Map.Entry<String, Object> e : r.values.entrySet()) {
                if (stored == null ? !keys.contains(e.getKey()) : !Objects.equals(e.getValue(), stored.get(e.getKey()))) {
                    sql.append(sep).append(QuerySql.id(e.getKey())).append(" = ?");
                    params.add(e.getValue());
                    sep = ", ";
                }
            }
            if (params.isEmpty()) {
                return;
            }
        }
        String sep = " WHERE ";
        for (String k : keys) {
            Object v = where.get(Row.key(k));
            sql.append(sep).append(QuerySql.id(k)).append(v == null ? " IS NULL" : " = ?");
            if (v != null) {
                params.add(v);
            }
            sep = " AND ";
        }
        try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
            QuerySql.bind(ps, params);
            ps.executeUpdate();
        }
    }

    public int update(UpdateQuery query) throws DataAccessException {
        try {
            return run(QuerySql.update(query));
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public int delete(DeleteQuery query) throws DataAccessException {
        try {
            return run(QuerySql.delete(query));
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Deletes the rows of the criteria's table that match it. */
    public int delete(Criteria criteria) throws DataAccessException {
        DeleteQuery query = new DeleteQueryImpl(QuerySql.tableOf(criteria));
        query.setCriteria(criteria);
        return delete(query);
    }

    private static int run(QuerySql statement) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = statement.prepare(con)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException("Cannot run " + statement + ": " + e.getMessage(), e);
        }
    }
}
