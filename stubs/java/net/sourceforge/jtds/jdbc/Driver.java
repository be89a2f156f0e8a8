/*
 * Stand-in for the jTDS SQL Server driver, for runs on this machine (tests and the README's start).
 * No SQL Server can be had here: each jdbc:jtds:sqlserver: connection is handed on to PostgreSQL
 * (stubs/sqlserver.sh makes the database), with the database named in the URL and the user and
 * password given. The host in the URL is not dialled; the system property movmag.sqlserver
 * (host:port) says where PostgreSQL is, this machine's 127.0.0.1:5432 unless told otherwise.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Driver extends org.postgresql.Driver {
    static final String PREFIX = "jdbc:jtds:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // jdbc:jtds:sqlserver://host[:port][/database][;property=value...]
        String rest = url.substring(PREFIX.length()).split(";")[0];
        int slash = rest.indexOf('/');
        String database = slash < 0 ? "" : rest.substring(slash + 1);
        String address = System.getProperty("movmag.sqlserver", "127.0.0.1:5432");
        Properties login = new Properties(info);
        // the server reads the dates that the app sends day first, as Rdtserver does in psql;
        // the PostgreSQL driver's own DateStyle would otherwise put the month first
        login.setProperty("options", "-c DateStyle=ISO,DMY");
        return super.connect("jdbc:postgresql://" + address + "/" + database, login);
    }
}
