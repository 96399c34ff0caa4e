/*
 * Checks AsnMembersRelation and the DbInteractor calls it inherits against the local PostgreSQL
 * test database. Before each test the schema is created again with two asn_members rows, ASN1 and
 * ASN2. Tests then list members, refuse an unknown database type, and report a failed query or
 * connection as an exception.
 */
package brivavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AsnMembersRelationTest
{
	@BeforeEach
	void fillTable() throws Exception
	{
		TestDb.reset();
		TestDb.insert("INSERT INTO asn_members VALUES (?, ?, ?, ?)", "ASN1", "AB1", "02", "X");
		TestDb.insert("INSERT INTO asn_members VALUES (?, ?, ?, ?)", "ASN2", "CD3", "04", "Y");
	}

	@Test
	void listsTheMembersOfAnAssociation() throws Exception
	{
		// The association id is passed in lower case, yet it still matches the row stored as ASN1.
		Vector names = new AsnMembersRelation("MSSQL", "localhost", TestDb.NAME)
			.allMemberNames("asn1");
		assertEquals(1, names.size());
		// The member name is the other three cells joined: AB1 + 02 + X gives AB102X.
		assertEquals("AB102X", names.get(0));
	}

	@Test
	void anAssociationWithNoMembersGivesAnEmptyList() throws Exception
	{
		// ASN9 has no rows, so the result is an empty vector rather than an exception.
		assertTrue(new AsnMembersRelation("SYBASE", "localhost", TestDb.NAME)
			.allMemberNames("ASN9").isEmpty());
	}

	@Test
	void refusesAnUnknownDatabaseType()
	{
		assertThrows(InvalidValueException.class,
			() -> new AsnMembersRelation("ORACLE", "localhost", TestDb.NAME));
	}

	@Test
	void reportsAFailedQueryAsSuch() throws Exception
	{
		AsnMembersRelation asn = new AsnMembersRelation("SYBASE", "localhost", TestDb.NAME);
		// The table is dropped after the constructor has run, so the failure comes from
		// allMemberNames and its message must name the select step.
		TestDb.insert("DROP TABLE asn_members");
		InvalidValueException ex = assertThrows(InvalidValueException.class,
			() -> asn.allMemberNames("ASN1"));
		assertTrue(ex.getMessage().contains("selecting data"));
	}

	/**
	 * DbInteractor's own calls, through a subclass as a caller reaches them.
	 */
	@Test
	void connectsWithEitherTypeRunsAQueryAndCloses() throws Exception
	{
		DbInteractor db = new AsnMembersRelation("SYBASE", "localhost", TestDb.NAME);
		Connection con = db.connect("SYBASE", "localhost", TestDb.NAME);
		ResultSet rs = db.select(con, "select count(*) from asn_members");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		db.close(con);
		assertTrue(con.isClosed());
		// The five-argument form takes a user and password: here the operating-system user with an
		// empty password.
		con = db.connect("MSSQL", "localhost", TestDb.NAME, System.getProperty("user.name"), "");
		rs = db.select(con, "select program_id from asn_members order by program_id");
		assertTrue(rs.next());
		assertEquals("AB1", rs.getString(1));
		db.close(con);
		// An unknown type fails in connect as well as in the constructor.
		assertThrows(Exception.class, () -> db.connect("ORACLE", "localhost", TestDb.NAME));
	}
}
