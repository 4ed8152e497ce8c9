package com.me.smp.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Plain JDBC on the running program's database, values as parameters: rows the tests set up, values they read back. */
final class TestDb {

    private TestDb() {
    }

    /** Runs an insert or other update; the generated key, or 0. */
    static long insert(String sql, Object... params) throws Exception {
        try (Connection conn = connection(); PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(st, params);
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() && keys.getObject(1) instanceof Number key ? key.longValue() : 0L;
            }
        }
    }

    static void update(String sql, Object... params) throws Exception {
        try (Connection conn = connection(); PreparedStatement st = conn.prepareStatement(sql)) {
            bind(st, params);
            st.executeUpdate();
        }
    }

    /** The first column of the first row; null when there is no row. */
    static Object value(String sql, Object... params) throws Exception {
        try (Connection conn = connection(); PreparedStatement st = conn.prepareStatement(sql)) {
            bind(st, params);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** The first column of the first row as a number, as a COUNT query gives it. */
    static long count(String sql, Object... params) throws Exception {
        try (Connection conn = connection(); PreparedStatement st = conn.prepareStatement(sql)) {
            bind(st, params);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /** The first column of every row. */
    static List<Object> column(String sql, Object... params) throws Exception {
        List<Object> result = new ArrayList<>();
        try (Connection conn = connection(); PreparedStatement st = conn.prepareStatement(sql)) {
            bind(st, params);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getObject(1));
                }
            }
        }
        return result;
    }

    /** Polls value until it is not null (30 s); fails when it stays null. */
    static Object poll(String sql, Object... params) throws Exception {
        return Objects.requireNonNull(waitFor(() -> value(sql, params), Objects::nonNull), () -> "nothing for " + sql);
    }

    /** Reads again every 200 ms until the read is done, for at most 30 s; the last read. */
    static <T> T waitFor(Callable<T> read, Predicate<T> done) throws Exception {
        long deadline = System.currentTimeMillis() + 30_000;
        T found = read.call();
        while (!done.test(found) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            found = read.call();
        }
        return found;
    }

    /** Every selected value of the query's rows, row after row, the query run as the host's persistence runs it. */
    static List<Object> values(SelectQuery query) throws Exception {
        List<Object> values = new ArrayList<>();
        try (Connection conn = connection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                for (int i = 1; i <= query.getSelectColumns().size(); i++) {
                    values.add(ds.getValue(i));
                }
            }
            ds.close();
        }
        return values;
    }

    private static Connection connection() throws Exception {
        RunningHost.start();
        return RelationalAPI.getInstance().getConnection();
    }

    private static void bind(PreparedStatement st, Object... params) throws Exception {
        for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
        }
    }
}
