package brivavo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * The test database on the local PostgreSQL server: puts the schema and rows into it.
 */
class TestDb
{
	static final String NAME = "brivavo_test";

	/**
	 * Drops the tables and creates them again from the schema shipped with the main code.
	 */
	static void reset() throws Exception
	{
		String schema = new String(TestDb.class.getResourceAsStream("schema.sql").readAllBytes(),
			"UTF-8");
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost/" + NAME))
		{
			con.createStatement().execute("DROP TABLE IF EXISTS brivavo_transfer, asn_members; " +
				schema);
		}
	}

	static void insert(String sql, Object... values) throws Exception
	{
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost/" + NAME))
		{
			PreparedStatement pstmt = con.prepareStatement(sql);
			for(int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			pstmt.executeUpdate();
		}
	}
}
