import brivavo.AsnMembersRelation;
import brivavo.FastTransferDbMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

/**
 * Example: runs the library against the local PostgreSQL server, on the database named by the
 * first argument, which holds the schema, and prints what comes back. It first clears what an
 * earlier run of it left there.
 */
public class TransferExample
{
	public static void main(String[] args) throws Exception
	{
		String db = args[0];
		FastTransferDbMgr mgr = new FastTransferDbMgr("SYBASE", "localhost", db);
		Connection con = mgr.connect("SYBASE", "localhost", db);
		PreparedStatement pstmt = con.prepareStatement(
			"DELETE FROM brivavo_transfer WHERE file_name LIKE ?");
		pstmt.setString(1, "EXAMPLE%");
		pstmt.executeUpdate();
		pstmt = con.prepareStatement("DELETE FROM asn_members WHERE association_id = ?");
		pstmt.setString(1, "EXASN");
		pstmt.executeUpdate();
		pstmt = con.prepareStatement("INSERT INTO asn_members VALUES (?, ?, ?, ?)");
		for(int i = 1; i <= 2; i++)
		{
			pstmt.setString(1, "EXASN");
			pstmt.setString(2, "EX1");
			pstmt.setString(3, "0" + i);
			pstmt.setString(4, "Q");
			pstmt.executeUpdate();
		}
		mgr.close(con);

		Date now = new Date();
		mgr.insertRecord("example1", now, now, 1024, 10.5, "D1", "S1", "Y");
		mgr.insertRecord("example2", now, now, 2048, 20.5, "D2", "S2", "Y");
		mgr = new FastTransferDbMgr("SYBASE", "localhost", db);
		System.out.println("cached file sizes: " + mgr.getColumn("file_size"));

		mgr.insertRecord("example3", now, now, 4096, 40.5, "D3", "S3", "N");
		mgr.updateRecord("'EXAMPLE3'", "2026-12-17 10:00:00", "2026-12-17 10:01:00", " 8192 ",
			" 81.5 ", "D3", "S3", "Y");
		System.out.println("EXAMPLE3 row: " + mgr.getRow("EXAMPLE3"));

		AsnMembersRelation members = new AsnMembersRelation("MSSQL", "localhost", db);
		System.out.println("members of exasn: " + members.allMemberNames("exasn"));
	}
}
