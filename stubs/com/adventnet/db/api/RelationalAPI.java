// Stand-in for the host server: the database. An embedded H2 file database under the server home
// (AUTO_SERVER, so a second client can open it); on first open it runs the classpath schema scripts.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.QuerySql;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class RelationalAPI {

    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final String[] SCRIPTS = {"schema/host-schema.sql", "schema/host-internal.sql", "schema/dcm-schema.sql"};
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    private String url;
    /** Stays open so the database is not closed and reopened between calls. */
    private Connection keeper;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** Inside a transaction begun on this thread (HostTransactionManager), its connection. */
    public Connection getConnection() throws SQLException {
        Connection joined = HostTransactionManager.INSTANCE.joined();
        if (joined != null) {
            return joined;
        }
        synchronized (this) {
            if (url == null) {
                String dbUrl = "jdbc:h2:file:" + new File(HostSettings.serverHome(), "db/dcm").getAbsolutePath()
                        + ";AUTO_SERVER=TRUE";
                Connection con = DriverManager.getConnection(dbUrl, "sa", "");
                try {
                    for (String script : SCRIPTS) {
                        runScript(con, script);
                    }
                } catch (SQLException | RuntimeException e) {
                    con.close();
                    throw e;
                }
                keeper = con;
                url = dbUrl;
                LOGGER.info("Database open: " + url);
            }
        }
        return DriverManager.getConnection(url, "sa", "");
    }

    /** Runs a classpath script if present; statements end with ';' at the end of a line. */
    private static void runScript(Connection con, String name) throws SQLException {
        InputStream in = RelationalAPI.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return;
        }
        List<String> lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            lines = reader.lines().collect(Collectors.toList());
        } catch (IOException e) {
            throw new SQLException("Cannot read " + name, e);
        }
        try (Statement st = con.createStatement()) {
            StringBuilder statement = new StringBuilder();
            boolean hasCode = false;
            for (int i = 0; i < lines.size(); i++) {
                String trimmed = lines.get(i).trim();
                hasCode |= !trimmed.isEmpty() && !trimmed.startsWith("--");
                statement.append(lines.get(i)).append('\n');
                if (trimmed.endsWith(";") || i == lines.size() - 1) {
                    if (hasCode) {
                        try {
                            st.execute(statement.toString().trim().replaceAll(";$", ""));
                        } catch (SQLException e) {
                            throw new SQLException(name + ": " + e.getMessage() + " in\n" + statement, e);
                        }
                    }
                    statement.setLength(0);
                    hasCode = false;
                }
            }
        }
    }

    public String getSelectSQL(SelectQuery query) throws QueryConstructionException {
        return QuerySql.select(query).toString();
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws QueryConstructionException, SQLException {
        PreparedStatement ps = QuerySql.select(query).prepare(connection);
        try {
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }
}
