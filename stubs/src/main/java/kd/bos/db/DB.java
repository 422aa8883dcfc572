// Stand-in for the host platform: runs raw SQL over JDBC on an H2 in-memory database (MySQL mode), one per route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {

    public static int update(DBRoute route, String sql) {
        try (Connection connection = connect(route); Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw new IllegalStateException("sql failed: " + sql, e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        try (Connection connection = connect(route); Statement statement = connection.createStatement()) {
            return statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException("sql failed: " + sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Connection connection = connect(route); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new IllegalStateException("sql failed: " + sql, e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
    }
}
