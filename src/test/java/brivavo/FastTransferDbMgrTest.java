/*
 * Checks FastTransferDbMgr, which loads brivavo_transfer into a cache keyed by column and file
 * name when it is built, and which reads, inserts and updates rows. Each test creates the schema
 * again, inserts A1 and B2, and then builds the manager, so its cache holds exactly those two
 * files. Later writes show only through getRow, which reads the database, or through a newly built
 * manager.
 */
package brivavo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FastTransferDbMgrTest
{
	private FastTransferDbMgr mgr;

	/**
	 * A1 has every cell set; B2 has only its file name, the other cells NULL.
	 */
	@BeforeEach
	void fillTable() throws Exception
	{
		TestDb.reset();
		TestDb.insert("INSERT INTO brivavo_transfer VALUES (?, ?, ?, ?, ?, ?, ?, ?)", "A1",
			Timestamp.valueOf("2025-01-02 03:04:05"), Timestamp.valueOf("2025-01-02 03:05:05"),
			100L, 1.5, "D1", "S1", "Y");
		TestDb.insert("INSERT INTO brivavo_transfer (file_name) VALUES (?)", "B2");
		mgr = new FastTransferDbMgr("SYBASE", "localhost", TestDb.NAME);
	}

	@Test
	void loadsTheTableIntoTheCache()
	{
		// getValue gives cached values as strings ("100", "1.5"), while getColumn keeps the cell's
		// own type, such as the Timestamp. get(column, file) returns a table keyed by file name.
		assertEquals("100", mgr.getValue("file_size", "A1"));
		assertEquals("D1", mgr.getValue("data_id", "A1"));
		assertEquals(2, mgr.getColumn("file_name").size());
		assertEquals(Timestamp.valueOf("2025-01-02 03:04:05"),
			mgr.getColumn("transfer_start_time").get("A1"));
		assertEquals("1.5", mgr.get("transfer_rate", "A1").get("A1"));
	}

	@Test
	void nullCellsAndUncachedFilesGiveDefaults() throws Exception
	{
		// The column is added before this manager is built, so its cache includes it, and B2's
		// NULL date reads as Date(0).
		TestDb.insert("ALTER TABLE brivavo_transfer ADD COLUMN checked_on date");
		FastTransferDbMgr mssql = new FastTransferDbMgr("MSSQL", "localhost", TestDb.NAME);
		assertEquals(new Date(0), mssql.getColumn("checked_on").get("B2"));
		// NULL text reads as " ", NULL numbers as "0" and NULL timestamps as Timestamp(0). C3,
		// which is not cached, also gives " ".
		assertEquals(" ", mssql.getValue("data_id", "B2"));
		assertEquals("0", mssql.getValue("file_size", "B2"));
		assertEquals(new Timestamp(0), mssql.getColumn("transfer_end_time").get("B2"));
		assertEquals(" ", mssql.getValue("data_id", "C3"));
	}

	@Test
	void readsARowByItsQuotedName() throws Exception
	{
		// The name is taken with or without single quotes. getRow returns database types (Long for
		// file_size) and leaves NULL cells as null, not as defaults.
		Hashtable row = mgr.getRow("'A1'");
		assertEquals(100L, row.get("file_size"));
		assertEquals("S1", row.get("sms_id"));
		row = mgr.getRow("B2");
		assertEquals("B2", row.get("file_name"));
		assertNull(row.get("data_id"));
	}

	@Test
	void insertsARecord() throws Exception
	{
		Timestamp start = Timestamp.valueOf("2026-12-17 10:11:12");
		// The name is given as new1 and read back as NEW1.
		assertTrue(mgr.insertRecord("new1", start, start, 2048, 2.5, "D2", "S2", "N"));
		Hashtable row = mgr.getRow("NEW1");
		assertEquals(start, row.get("transfer_start_time"));
		assertEquals(2048L, row.get("file_size"));
		assertEquals("D2", row.get("data_id"));
	}

	@Test
	void updatesARecordFromStrings() throws Exception
	{
		// Every value is a string: a quoted name, timestamps in Timestamp.valueOf form, and
		// numbers with spaces around them that still parse to 4096 and 3.5.
		assertTrue(mgr.updateRecord("'A1'", "2026-12-17 10:11:12", "2026-12-17 10:12:12", " 4096 ",
			" 3.5 ", "D3", "S3", "N"));
		Hashtable row = mgr.getRow("A1");
		assertEquals(Timestamp.valueOf("2026-12-17 10:12:12"), row.get("transfer_end_time"));
		assertEquals(4096L, row.get("file_size"));
		assertEquals(3.5, row.get("transfer_rate"));
		assertEquals("N", row.get("transfer_flag"));
	}

	@Test
	void updateRecordRefusesASizeThatIsNotANumber()
	{
		// "big" is not a number, so NumberFormatException comes out of updateRecord instead of a
		// false return.
		assertThrows(NumberFormatException.class, () -> mgr.updateRecord("A1",
			"2026-12-17 10:11:12", "2026-12-17 10:12:12", "big", "3.5", "D3", "S3", "N"));
	}

	@Test
	void setsOneValueOfACachedFile() throws Exception
	{
		// The array holds update counts, here one row for A1.
		assertArrayEquals(new int[] { 1 }, mgr.setValue("file_size", "A1", "512"));
		assertEquals(512L, mgr.getRow("A1").get("file_size"));
	}

	@Test
	void setsAColumnForEveryCachedFileOrForTheFilesGiven() throws Exception
	{
		// setColumn writes every cached file, so 2 rows. set writes only the files in the table it
		// is given, so 1, and A1's sms_id stays S1.
		assertArrayEquals(new int[] { 2 }, mgr.setColumn("transfer_flag", "F"));
		Hashtable values = new Hashtable();
		values.put("B2", "S9");
		assertArrayEquals(new int[] { 1 }, mgr.set("sms_id", values));
		FastTransferDbMgr reloaded = new FastTransferDbMgr("SYBASE", "localhost", TestDb.NAME);
		assertEquals("F", reloaded.getValue("transfer_flag", "A1"));
		assertEquals("F", reloaded.getValue("transfer_flag", "B2"));
		assertEquals("S9", reloaded.getValue("sms_id", "B2"));
		assertEquals("S1", reloaded.getValue("sms_id", "A1"));
	}

	@Test
	void setRefusesAnUnknownColumn()
	{
		Hashtable values = new Hashtable();
		values.put("A1", "x");
		// A column that is not in the table gives NotInFastTransferException.
		assertThrows(FastTransferDbMgr.NotInFastTransferException.class,
			() -> mgr.set("no_such_column", values));
	}

	@Test
	void tracesTheSqlWhenDebugIsOn() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Standard output is captured for the trace and restored in finally, so later tests print
		// normally.
		System.setOut(new PrintStream(trace, true));
		try
		{
			mgr.setDebug(true);
			mgr.getRow("A1");
		}
		finally
		{
			System.setOut(out);
		}
		// The trace shows the parameterised SQL and the database type.
		assertTrue(trace.toString().contains("where file_name = ?"));
		assertTrue(trace.toString().contains("SYBASE"));
	}

	@Test
	void refusesAnUnknownDatabaseType()
	{
		assertThrows(Exception.class, () -> new FastTransferDbMgr("ORACLE", "localhost",
			TestDb.NAME));
	}
}
