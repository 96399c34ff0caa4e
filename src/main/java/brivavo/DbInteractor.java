/*
 * Base class that gives database classes a JMsg logger and helpers to open, query and close JDBC
 * connections. connect picks SybaseConnection or MSSQLConnection from the type string and hands
 * the server and database on, with optional user and password. select runs raw SQL on a given
 * connection, and close closes one. Every helper logs an exception at fatal/severe level and then
 * rethrows it unchanged, so callers still get the original exception.
 */
package brivavo;

import OPUS.DB.MSSQLConnection;
import OPUS.DB.SybaseConnection;
import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public abstract class DbInteractor
{
	protected JMsg msgObj = null;
	
	public DbInteractor()
	{
		// Shared JMsg instance that subclasses log through.
		msgObj = JMsg.getInstance();
	}

	public Connection connect(String dbType, String dbServer, String dbName) throws Exception
	{		
		Connection con = null;
		try
		{
			// The type match ignores case, so "sybase" and "SYBASE" both pick the Sybase factory.
			if(dbType.compareToIgnoreCase("SYBASE") == 0)
			{
			  SybaseConnection scon = SybaseConnection.getInstance();
			  con = scon.createConnection(dbServer, dbName);
			}
			else
			{
				if(dbType.compareToIgnoreCase("MSSQL") == 0)
				{
				  MSSQLConnection scon = MSSQLConnection.getInstance();
			      con = scon.createConnection(dbServer, dbName);
				}
				else
				  throw(new Exception());
			}
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw ex;
		}
		return con;
	}
	/**
	 * Same dispatch as the three-argument connect, but it passes the user name and password to the
	 * chosen factory.
	 */
	public Connection connect(String dbType, String dbServer, String dbName,
			String dbUsr, String dbPwd) throws Exception
	{		
		Connection con = null;
		try
		{
			if(dbType.compareToIgnoreCase("SYBASE") == 0)
			{
			  SybaseConnection scon = SybaseConnection.getInstance();
			  con = scon.createConnection(dbServer, dbName, dbUsr, dbPwd);
			}
			else
			{
				if(dbType.compareToIgnoreCase("MSSQL") == 0)
				{
				  MSSQLConnection scon = MSSQLConnection.getInstance();
			      con = scon.createConnection(dbServer, dbName, dbUsr, dbPwd);
				}
				else
				  throw(new Exception());
			}
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw ex;
		}
		return con;		
	}
	
	/**
	 * The caller owns the returned ResultSet; closing it also closes its statement.
	 */
	public ResultSet select(Connection con, String sql)
		throws Exception 
	{
		try
		{
			Statement stmt = con.createStatement();
			stmt.closeOnCompletion();
			return stmt.executeQuery(sql);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw ex;
		}
	}
	public void close(Connection con) throws Exception
	{
		try
		{
			// Logs and rethrows any failure from closing, so the caller still sees it.
			con.close();
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw ex;
		}
	}
}
