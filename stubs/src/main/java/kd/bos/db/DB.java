// Stand-in for the host platform's DB: SQL with parameters on one in-memory H2 database.
package kd.bos.db;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {

    private static Connection connection;

    /**
     * The algoKey and route arguments are ignored here, while the platform uses the route to
     * choose the database to query.
     */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    values.put(result.getMetaData().getColumnLabel(i), result.getObject(i));
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new DataSet(rows);
    }

    public static synchronized void execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Drops every table, then creates them again from each db/schema.sql resource. */
    public static synchronized void reset() {
        try (Statement statement = connection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            Enumeration<URL> schemas = DB.class.getClassLoader().getResources("db/schema.sql");
            while (schemas.hasMoreElements()) {
                try (Scanner in = new Scanner(schemas.nextElement().openStream(), "UTF-8")) {
                    for (String ddl : in.useDelimiter("\\A").next().split(";")) {
                        if (!ddl.trim().isEmpty()) {
                            statement.execute(ddl);
                        }
                    }
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
        }
        return connection;
    }
}
