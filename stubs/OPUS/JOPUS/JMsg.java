package OPUS.JOPUS;

/**
 * Stand-in for the pipeline library's JMsg logger, which can't be had here. It prints each
 * message as one line on standard error, with its severity and type.
 */
public class JMsg
{
	public enum Severity { F }

	public enum Type { SEVERE }

	private static final JMsg instance = new JMsg();

	public static JMsg getInstance()
	{
		return instance;
	}

	public void printMessage(Severity severity, Type type, String message)
	{
		System.err.println(severity + " " + type + ": " + message);
	}
}
