package OPUS.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the pipeline library's Sybase connection factory. Sybase can't be had here, so it
 * opens a connection to PostgreSQL instead: the server is the host and the database is the
 * database. Strings are sent untyped (stringtype=unspecified), so that PostgreSQL converts them
 * into the column's type as Sybase does.
 */
public class SybaseConnection
{
	private static final SybaseConnection instance = new SybaseConnection();

	public static SybaseConnection getInstance()
	{
		return instance;
	}

	/**
	 * Connects as the driver's default user, the operating-system user.
	 */
	public Connection createConnection(String server, String database) throws SQLException
	{
		return DriverManager.getConnection(url(server, database));
	}

	public Connection createConnection(String server, String database, String user,
		String password) throws SQLException
	{
		return DriverManager.getConnection(url(server, database), user, password);
	}

	private static String url(String server, String database)
	{
		return "jdbc:postgresql://" + server + "/" + database + "?stringtype=unspecified";
	}
}
