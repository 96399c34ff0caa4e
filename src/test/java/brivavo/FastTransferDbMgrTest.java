package brivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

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
		assertEquals("100", mgr.getValue("file_size", "A1"));
		assertEquals("D1", mgr.getValue("data_id", "A1"));
		assertEquals(2, mgr.getColumn("file_name").size());
		assertEquals(Timestamp.valueOf("2025-01-02 03:04:05"),
			mgr.getColumn("transfer_start_time").get("A1"));
		assertEquals("1.5", mgr.get("transfer_rate", "A1").get("A1"));
	}
}
