/*
 * Checked exception that only passes an optional message to Exception.
 */
package brivavo;

public class ExitSuccessException extends Exception
{
	
	/**
     * Constructor for ExitSuccessException.
     */
	public ExitSuccessException()
	{
	   super();	
	}
	
	public ExitSuccessException(String msg)
	{
		super(msg);
	}
}
