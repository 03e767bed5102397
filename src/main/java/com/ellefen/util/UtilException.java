package com.ellefen.util;

/**
 * Checked failure of the util layer; getReason() tells the kind:
 * 1001 I/O error on the socket or a stream, 1002 the peer closed the connection (end of stream),
 * 1003 unknown character set name.
 */
public class UtilException extends Exception
{
	public static final int IO_ERROR = 1001;
	public static final int END_OF_STREAM = 1002;
	public static final int UNKNOWN_CHARSET = 1003;

	/**
	 * Normally one of the codes above, though the constructors accept any int.
	 */
	private final int reason;

	public UtilException(int reason, String message)
	{
		super(message);
		this.reason = reason;
	}

	/** Wraps cause; the message is the cause's class and message. */
	public UtilException(int reason, Throwable cause)
	{
		// The cause must not be null, since its toString() becomes the message.
		super(cause.toString(), cause);
		this.reason = reason;
	}

	public int getReason()
	{
		return reason;
	}
}
