/*
 * Reads the members of one association from the asn_members table. The constructor opens a
 * database connection through DbInteractor.connect, and allMemberNames runs a parameterized query
 * on it. Each row's program_id, obset_id and member_num are joined into one name string.
 * allMemberNames closes that connection when it finishes. Any database failure is logged through
 * JMsg and rethrown as an InvalidValueException.
 */
package brivavo;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class AsnMembersRelation extends DbInteractor
{
	/**
	 * Table name, used both in the SELECT text and in error messages.
	 */
	static final String ASN_MEMBERS_RELATION = "asn_members";
	private Connection con;
	
	public AsnMembersRelation(String dbType, String dbServer, String dbName)  throws InvalidValueException, ExitSuccessException
	{
		con = null;
		try
		{
			con = connect(dbType, dbServer, dbName);
		}
		catch (ExitSuccessException ee)
		{
			// ExitSuccessException and InvalidValueException are rethrown unchanged; without these
			// earlier catches the general Exception catch below would wrap them.
			throw ee;
		}
		catch (InvalidValueException ive)
		{
			throw ive;
		}
		catch (Exception ex)
		{
			// Other failures are logged first, then replaced by an InvalidValueException that
			// names the type/server/database used.
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw(new InvalidValueException("ERROR getting DB connection in " +
				"AsnMembersRelation class using: " +
				dbType + "/" + dbServer + "/" + dbName));
		}
	}
	
	public Vector allMemberNames(String associationID) throws InvalidValueException
	{
		// The ID is upper-cased before binding, so the lookup matches only stored IDs in that
		// case.
		associationID = associationID.toUpperCase();
		ResultSet aResultSet = null;
		Vector memberNames = new Vector(20);
		String query = "SELECT program_id,obset_id,member_num FROM " +
			ASN_MEMBERS_RELATION + " WHERE association_id = ?";
		try
		{
			PreparedStatement pstmt = con.prepareStatement(query);
			pstmt.setString(1, associationID);
			aResultSet = pstmt.executeQuery();
			while(aResultSet.next())
			{
			  // The three columns are concatenated with no separator, for example "P1" + "O2" +
			  // "03" gives "P1O203".
			  String memberNameStr = aResultSet.getString(1) +
				aResultSet.getString(2) + aResultSet.getString(3);
			  memberNames.add(memberNameStr);
			}
		}
		catch (Exception ex)
		{
			msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
			throw(new InvalidValueException("Database ERROR encountered" +
				" selecting data from relation: " +
				ASN_MEMBERS_RELATION));
		}
		finally
		{
			// If closing fails, its own InvalidValueException replaces any exception already
			// thrown from the try block.
			try
			{
				// The result set is null when the query failed; the connection is closed either way.
				try
				{
					if(aResultSet != null)
						aResultSet.close();
				}
				finally
				{
					close(con);
				}
			}
			catch (Exception ex)
			{
				msgObj.printMessage(JMsg.Severity.F, JMsg.Type.SEVERE, ex.toString());
				throw(new InvalidValueException("ERROR closing DB connecion in " +
					"AsnMembersRelation class"));
			}
		}
		// Gives an empty Vector when no row matches the association.
		return memberNames;
	}

}
