package brivavo;

/**
 * Checked exception. AsnMembersRelation throws it when a connection, a query or a close fails.
 */
public class InvalidValueException extends Exception
{
	
	public InvalidValueException(String msg)
	{
		super(msg);
	}
}
