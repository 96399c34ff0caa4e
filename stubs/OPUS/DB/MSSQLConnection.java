package OPUS.DB;

/**
 * Stand-in for the pipeline library's SQL Server connection factory. SQL Server can't be had
 * here, so it reaches PostgreSQL in the same way as the SybaseConnection stand-in.
 */
public class MSSQLConnection extends SybaseConnection
{
	private static final MSSQLConnection instance = new MSSQLConnection();

	public static MSSQLConnection getInstance()
	{
		return instance;
	}
}
