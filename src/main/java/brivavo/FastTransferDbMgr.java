/*
 * Keeps an in-memory copy of the brivavo_transfer table and writes changes back to it. The
 * constructor loads the whole table into column_names through createFastTrans. getColumn, getValue
 * and get read from that copy. setColumn, setValue and set build a file-name to new-value table
 * and pass it to updateFastTrans, which runs one UPDATE per file. getRow, insertRecord and
 * updateRecord go straight to the database. Every database method opens the shared con field
 * through dbConnect and closes it before returning. Writes are not copied back into column_names,
 * so the cache keeps the values read at construction.
 */
package brivavo;

import OPUS.JOPUS.JMsg;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches brivavo_transfer in column_names as column name -> (trimmed first-column value -> cell
 * value). Each database method opens its own connection through dbConnect and closes it at the
 * end.
 */
public class FastTransferDbMgr extends DbInteractor
{

	public boolean is_updatable = false;
	/**
	 * Replaced only by createFastTrans, which builds a new table; nothing else here changes its
	 * contents.
	 */
	public Hashtable column_names;

	String url;
	String dbType = null;
	String dbServer = null;
	String dbName = null;
	String dbUsr = null;
	String dbPwd = null;
	boolean deBug = false;
	
	/**
	 * Overwritten by each dbConnect call; it holds an open connection only while one database
	 * method runs.
	 */
	private Connection con;
	
	/**
	 * Thrown by updateFastTrans when the requested column is not a key of column_names.
	 */
	public class NotInFastTransferException extends Exception
	{
		public NotInFastTransferException (String msg)
		{
			super(msg);
		}
	}

	public FastTransferDbMgr(String dbType, String dbServer, String dbName)
			throws SQLException,
			   IOException, Exception
	{
		// Type and server are upper-cased and the database name lower-cased once; every later
		// dbConnect uses these stored values.
		this.dbType = dbType.toUpperCase();
		this.dbServer = dbServer.toUpperCase();
		this.dbName = dbName.toLowerCase();
		// A blank where clause makes createFastTrans load every row of the table.
		String whereClause = " ";
		createFastTrans(whereClause);
	}
	
	public Connection dbConnect(String dbType, String dbServer, String dbName)
								throws SQLException,
								IOException,
								Exception
	{
		
		try
		{
			// Stores the connection in the shared field as well as returning it.
			con = connect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		return con;
	}

	public Hashtable getColumn(String column_name)
	{
		// Returns the cached table itself, not a copy, so changes a caller makes to it show up in
		// getValue and get; gives null for an unknown column.
		return (Hashtable) column_names.get(column_name);
	}

	public int[] setColumn(String column_name, String new_value)
	throws SQLException,
	IOException, Exception, NotInFastTransferException
	{
		Hashtable new_values = new Hashtable();
		// column_name must be a cached column; each file cached for it gets new_value, so the
		// database update touches every cached file.
		Hashtable tmp_hash = ((Hashtable) column_names.get(column_name));
		for(Enumeration keyE = tmp_hash.keys(); keyE.hasMoreElements();)
		{
			String key = (String) keyE.nextElement();
			new_values.put(key, new_value);
		}
		return updateFastTrans(column_name, new_values);
	}

	public String getValue(String column_name, String file_name)
	{
		String ret_value = null;
		// column_name must be a cached column; a file not in the cache gives " " instead of null.
		if(((Hashtable) column_names.get(column_name)).get(file_name) != null)
		  ret_value = ((Hashtable) column_names.get(column_name)).get(file_name).toString();
		else
			ret_value = " ";
	  return ret_value;
	}

	/**
	 * Reads straight from the database, not the cache. No match gives an empty table. With several
	 * matches, later rows overwrite earlier ones. A NULL cell has no entry.
	 */
	public Hashtable getRow(String file_name)
	throws SQLException,
	IOException, Exception
	{
		String query = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Hashtable table = new Hashtable();
		StringBuffer qBuf = new StringBuffer("select * from brivavo_transfer ");
		qBuf.append(" where file_name = ?");
		query = qBuf.toString();
		if(deBug)
		{
			System.out.println("FastTransferDbMgr.getRow: \n" + query);
			System.out.println(dbType);
			System.out.println(dbServer);
			System.out.println(dbName);
		}
		try
		{
			con = dbConnect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		stmt = con.prepareStatement(query);
		// A quoted file name such as 'A.FITS' is unwrapped by literalValue before binding.
		stmt.setString(1, literalValue(file_name));
		rs = stmt.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		int number = rsmd.getColumnCount();
		while (rs.next())
		{
			for(int i = 1; i <= number; i++)
			{
				String column_name = rsmd.getColumnName(i);
				Object value = rs.getObject(column_name);
				if(value != null)
					table.put(column_name, value);
				else
					table.remove(column_name);
			}
		}
		rs.close();
		stmt.close();
		con.close();
		return table;
	}

	public int[] setValue(String column_name, String file_name, String new_value)
	throws SQLException,
	IOException, Exception,
	NotInFastTransferException
	{
		Hashtable new_values = new Hashtable();
		// The file must already be cached under this column, since toString is called on the
		// cached value.
		Object value = ((Hashtable) column_names.get(column_name)).get(file_name);
		String cls = value.toString();
		// Only this one file is sent to updateFastTrans, so one UPDATE statement is run.
		new_values.put(file_name, new_value);
		return updateFastTrans(column_name, new_values);
	}

	public void setDebug(boolean deb)
	{
		deBug = deb;
	}

	public Hashtable get(String column_name, String file_name)

	{
		// Builds a new table holding the toString form of every cached value in the column, so
		// changing it leaves the cache untouched.
		Hashtable new_values = new Hashtable();
		Hashtable tmp_hash = ((Hashtable) column_names.get(column_name));
		for(Enumeration keyE = tmp_hash.keys(); keyE.hasMoreElements();)
		{
			String key = (String) keyE.nextElement();
			new_values.put(key, tmp_hash.get(key).toString());
		}
	  	return new_values;
	}

	public int[] set(String column_name, Hashtable new_values)
		throws SQLException,
		IOException, Exception,
		NotInFastTransferException
	{
	 	// Each key of new_values is taken as a file_name and each value is written after toString.
	 	return updateFastTrans(column_name, new_values);
	}
	
	public boolean insertRecord(String file_name, Date start_time,
			   Date end_time, long file_size, double transfer_rate,
			   String data_id, String sms_id, String flag)
			   throws SQLException,
			   IOException, Exception
	{
		String query = null;
		PreparedStatement pstmt = null;
		// build SQL INSERT statement
		SimpleDateFormat aDateFormat = new SimpleDateFormat(
			"MMM dd yyyy HH:mm:ss");
		StringBuffer qBuf = new StringBuffer("INSERT INTO " +
			"brivavo_transfer ");	
		qBuf.append(" (file_name,transfer_start_time,transfer_end_time,");
		qBuf.append("file_size,transfer_rate,data_id,sms_id,transfer_flag)");
		qBuf.append(" VALUES (?,?,?,?,?,?,?,?)");
		query = qBuf.toString();
		if(deBug)
		{
			System.out.println("FastTransferDbMgr.insertRecord: \n" + query);
			System.out.println("type: " + dbType);
			System.out.println("server: " + dbServer);
			System.out.println("db: " + dbName);
			System.out.println("user: " + dbUsr);
		}
		try
		{
			con = dbConnect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		pstmt = con.prepareStatement(query);
		// File names are stored upper-cased; updateRecord and getRow do not upper-case, so their
		// callers must pass the stored case.
		pstmt.setString(1, file_name.toUpperCase());
		pstmt.setString(2, aDateFormat.format(start_time));
		pstmt.setString(3, aDateFormat.format(end_time));
		pstmt.setLong(4, file_size);
		pstmt.setDouble(5, transfer_rate);
		pstmt.setString(6, data_id);
		pstmt.setString(7, sms_id);
		pstmt.setString(8, flag);
		pstmt.executeUpdate();
		pstmt.close();
		con.close();
		// Gives true whenever no exception is thrown; failures reach the caller as exceptions.
		return true;		
	}

	
	public boolean updateRecord(String file_name, String start_time,
		String end_time, String file_size, String transfer_rate,
		String data_id, String sms_id, String flag)
		throws SQLException,
		IOException, Exception
	{
		String query = null;
		PreparedStatement pstmt = null;
		// build SQL UPDATE statement
		StringBuffer qBuf = new StringBuffer("UPDATE " +
			"brivavo_transfer SET ");
		qBuf.append("transfer_start_time = ?");
		qBuf.append(", transfer_end_time = ?");
		qBuf.append(", file_size = ?");
		qBuf.append(", transfer_rate = ?");
		qBuf.append(", data_id = ?");
		qBuf.append(", sms_id = ?");
		qBuf.append(", transfer_flag = ?");
		qBuf.append(" WHERE file_name = ?");
		query = qBuf.toString();
		if(deBug)
		{
			System.out.println("FastTransferDbMgr.updateRecord: \n" + query);
			System.out.println(dbType);
			System.out.println(dbServer);
			System.out.println(dbName);
			System.out.println(dbUsr);
		}
		try
		{
			con = dbConnect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		pstmt = con.prepareStatement(query);
		pstmt.setString(1, start_time);
		pstmt.setString(2, end_time);
		// Size and rate arrive as text and are trimmed before parsing, so " 1024 " becomes 1024;
		// non-numeric text throws NumberFormatException.
		pstmt.setLong(3, Long.parseLong(file_size.trim()));
		pstmt.setDouble(4, Double.parseDouble(transfer_rate.trim()));
		pstmt.setString(5, data_id);
		pstmt.setString(6, sms_id);
		pstmt.setString(7, flag);
		// The WHERE value goes through literalValue, unlike the SET values, which are bound as
		// given.
		pstmt.setString(8, literalValue(file_name));
		pstmt.executeUpdate();
		pstmt.close();
		con.close();
		return true;
	}

	private static String literalValue(String value)
	{
		// Only a trimmed value wrapped in single quotes is changed: "'O''B.FITS'" becomes
		// "O'B.FITS". Other values come back as passed, including any surrounding spaces.
		String v = value.trim();
		if(v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
			return v.substring(1, v.length() - 1).replace("''", "'");
		return value;
	}

	private void createFastTrans()
	throws SQLException,
	IOException, Exception
	{
		String whereClause = " ";
		createFastTrans(whereClause);
	}

	private void createFastTrans(String whereClause)
	throws SQLException,
	IOException, Exception
	{
		String query = null;
		Statement stmt = null;
		ResultSet rs = null;
		// A fresh table is built on each call, so a reload drops columns and files that are no
		// longer present.
		column_names = new Hashtable();
		StringBuffer qBuf = new StringBuffer("select *");
		qBuf.append(" from brivavo_transfer  ");
		qBuf.append(whereClause);
		query = qBuf.toString();
		if(deBug)
		{
			System.out.println("FastTransferDbMgr.createFastTrans: \n" + query);
			System.out.println(dbType);
			System.out.println(dbServer);
			System.out.println(dbName);
			System.out.println(dbUsr);
		}
		try
		{
			con = dbConnect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		stmt = con.createStatement();
		rs = stmt.executeQuery(query);
		ResultSetMetaData rsmd = rs.getMetaData();
		int number = rsmd.getColumnCount();
		// Every column gets its inner table before any row is read, so all column names are known
		// even when the table is empty.
		for(int i = 1; i <= number; i++)
		{
			String column_name = rsmd.getColumnName(i);
			column_names.put(column_name, new Hashtable());
		}
		while (rs.next())
		{
			// The first column's value, trimmed, keys each row in every inner table; a later row
			// with the same key overwrites an earlier one.
			String key = rs.getString(1);
			for(int i = 1; i <= number; i++)
			{
				String column_name = rsmd.getColumnName(i);
				String cls = rsmd.getColumnClassName(i);
				Object value = rs.getObject(column_name);
				// NULL cells are replaced so that the cache never holds null. String columns get "
				// " and all others get "0", or zero time for Timestamp, Date and Time.
				if(value == null)
				{
					String dfltStr;
					if(cls.indexOf("String") >= 0)
						dfltStr = " ";
					else
						dfltStr = "0";
					
					value = createObject(cls, dfltStr);
				}
				((Hashtable) column_names.get(column_name)).put(key.trim(), value);
			}
		}

		rs.close();
		stmt.close();
		con.close();
	}

	/**
	 * Builds a default value by reflection. Timestamp, Date and Time use their long constructor with
	 * 0. Other classes use their String constructor, for example BigDecimal("0"). On any failure
	 * the trace is printed and null is returned.
	 */
	private Object createObject(String className, String arg)
	{
		Constructor ctor;
		Class[] longSig = { long.class };
		Class[] argTypes = { String.class };
		Object result = null;
		Object[] longArg = { 0L };
		Object[] argList = { arg };
		try
		{
			Class cls = Class.forName(className);
			// Date here is java.util.Date, which java.sql.Timestamp, Date and Time extend, so this
			// test picks out the classes built from a long.
			if(Date.class.isAssignableFrom(cls))
				ctor = cls.getConstructor(longSig);
			else
				ctor = cls.getConstructor(argTypes);
			if(Date.class.isAssignableFrom(cls))
				result = ctor.newInstance(longArg);
			else
				result = ctor.newInstance(argList);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs one UPDATE per file and returns a one-element array with the total rows changed. Three
	 * files matching one row each give {3}, and no files give {0}.
	 */
	private int[] updateFastTrans(String column_name, Hashtable new_values)
			   throws SQLException,
			   IOException, Exception
	{
		String query = null;
		PreparedStatement pstmt = null;
		int ret_val = 0;
		int[] rows_changed;
		// Only column names read from the table's metadata can be placed into the SQL text below;
		// anything else is rejected before connecting.
		if(column_name == null || !column_names.containsKey(column_name))
			throw new NotInFastTransferException("Unknown column in " +
				"brivavo_transfer: " + column_name);
		try
		{
			con = dbConnect(dbType, dbServer, dbName);
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE,
				"ERROR getting DB connection in FastTransferDbMgr using: " +
				dbType + "/" + dbServer + "/" + dbName);
			throw ex;
		}
		// The column name is fixed for the whole call, but a new statement is prepared for each
		// file in new_values.
		for(Enumeration keyE = new_values.keys(); keyE.hasMoreElements();)
		{
			String file_name = (String) keyE.nextElement();
			StringBuffer qBuf = new StringBuffer("UPDATE " +
				"brivavo_transfer SET ");
			qBuf.append(column_name);
			qBuf.append(" = ?");
			qBuf.append(" WHERE file_name = ?");
			query = qBuf.toString();
			// The previous file's statement is closed before the next one is prepared, so at most
			// one is open at a time.
			if(pstmt != null)
				pstmt.close();
			pstmt = con.prepareStatement(query);
			if(deBug)
				System.out.println("BrivavoDbMgr.updateFastTrans: \n" + query);
			pstmt.setString(1, new_values.get(file_name).toString());
			pstmt.setString(2, file_name);
			
			// Counts are summed over files: a file that matches no row adds 0.
			ret_val += pstmt.executeUpdate();
		}
		rows_changed = new int[1];
		rows_changed[0] = ret_val;
		if(pstmt != null)
			pstmt.close();
		con.close();
		return rows_changed;
	}
}
