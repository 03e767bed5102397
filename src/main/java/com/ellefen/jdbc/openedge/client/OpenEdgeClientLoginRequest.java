/*
 * Performs the two-step login to the database server on a fresh connection. preSubmitRequest sends
 * a short connect request with the client and protocol versions, requires the SQL_SERVER_AVAIL
 * status, and reads a port number from the reply into portNum. submitRequest then sends the attach
 * request, which carries the database, user, encoded password and an options string built from the
 * connection properties. The attach reply supplies the transaction handle, the server's byte
 * order, protocol version, and product name and version, which the getters expose afterwards. The
 * two calls must run in that order, and attach overwrites the password and options fields.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.base.BaseConnectionProperties;
import com.ellefen.jdbc.base.BaseExceptions;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.util.UtilException;

import java.sql.SQLException;

public class OpenEdgeClientLoginRequest extends OpenEdgeClientRequest
{
	private static   String footprint = "$Revision:   1.15.2.1  $";

	/**
	 * Placed in the header's body-size field of the connect request.
	 */
	public static final int CONNECT_REQUEST_SIZE 	= 24;	
	/**
	 * Connect-reply statuses that preOpenConnection maps to their own messages.
	 */
	public static final int ERR_EXCEED_MAX_CONNECTIONS = -20225;
	public static final int ERR_SQLSRV_NOT_STARTED = -20055;	
	
	/**
	 * Starts with the two UTF-8 code page settings; setOEOptions appends ";key=value" pairs to it.
	 */
	private String OEOptions;

	public int portNum = 0;
	
	private String				username;		/** Database user name   */
	private String 				password;		/** Database user password */
	private String				server;			/** Server host name */
	private String				database;		/** Database name*/
	private boolean				isXa;

	private String 				dbDateFormat;	/**Date format for database */

	/** Transaction information returned by the server*/
	private long   			thisTransactionHandle  = 0;
	/**
	 * Byte-order flag from the attach reply, compared with OpenEdgeClientDefine.ENDIAN_LITTLE.
	 */
	private byte   			thisServerEndianState  = 0;
	
	private BaseConnectionProperties connectionProperties;
	private boolean ssl;

	private short serverProtocolVersion;
	
	private String databaseProductName;
	private String databaseProductVersion;
	private boolean isAnsiDatabase;

	/*
	 * Seed used in encryption of password 
	 */
	private static int[] seed = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0 };
	
    /**
     * Property names copied into the attach options when set; their order in the options string
     * follows this array.
     */
    private  String[] connectionStringsToCheck = {	"clientLanguage",
    												"connectionLog",
    												"cursorHoldability",
    												"dateFormat",
    												"defaultSchema",
    												"idleConnectionTimeout",
    												"isolationLevel",
    												"lockWaitTimeout",	
    												"maxOpenCursors",
    												"maxXids",
    												"numericFormat",
    												"privateBuffers",
    												"promsgsCharSet",
    												"queryTimeout",
    												"serverLog",
    												"sqlDebug",
    												"statementCacheSize",
    												"tempStoreDisk",
    												"threadStackSize",
    												"userType",
    												"W",
    												"Z",
    												"future1",
    												"future2",
    												"future3",
    												"future4",
    												"future5",
    												"future6"
    												};


    public OpenEdgeClientLoginRequest(OpenEdgeClientCommunication comm, boolean isXa, BaseConnectionProperties connectionProperties)
    {
        super(comm, null);
        // Both code pages are fixed to UTF-8, and setOEOptions rejects any property that asks for
        // another.
        OEOptions = "codePage=UTF-8;clobCodePage=UTF-8";
        
        server   = connectionProperties.get("openedgeServer");
        database = connectionProperties.get("databaseName");
        username = connectionProperties.get("user");
        password = connectionProperties.get("password");

        dbDateFormat = connectionProperties.get("dbdate");
        this.isXa = isXa;

        this.connectionProperties = connectionProperties;
        ssl = false;
        String encryptionMethod = connectionProperties.get("encryptionMethod");
        // SSL is chosen only when encryptionMethod equals "SSL", ignoring case; any other or
        // absent value keeps the plain connect action.
        if (encryptionMethod != null)
        {
        	if (encryptionMethod.equalsIgnoreCase("SSL"))
        		ssl = true;
        } 
    }		

	public void allocateBodyForReq(int length) throws SQLException
	{
		// Replaces the body buffer with a new zero-filled array of the given length.
		bodyBytes = new byte[length];
	}
		
	public void allocateBodyForRes(byte[] bodyBytes) throws SQLException
	{
		// Adopts the caller's array as the body by reference.
		this.bodyBytes = bodyBytes;
	}	

	public void preSubmitRequest() throws SQLException
	{
		preOpenConnection(); //ConnectRequest 
	}

	public void submitRequest() throws SQLException 
	{
		attachToServer(); //Attach request
	}

	public int getRedirectPortNum() throws SQLException
	{
		/* We need to skip reading 8 bytes and to read the port number*/
		
		try 
		{
			// Reply body layout: 8 bytes not used here, then the 32-bit port number, which is also
			// kept in portNum.
			reader.readAndDiscardBytes(8);
			portNum = reader.readInt32();         
		}
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);
        }	
        	
		return portNum;
	}
	
	private void preOpenConnection() throws SQLException
	{
		setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
		
		if (ssl)
			setActionType(OpenEdgeClientDefine.SQLM_CONNECT_SSL);
		else
			setActionType(OpenEdgeClientDefine.SQLM_CONNECT);

		setHeaderStatus(0);
		// The connect body is just two 32-bit values, 8 bytes in total.
		bodyBytes = new byte[8];
		setBodySize(CONNECT_REQUEST_SIZE);
		
		try 
		{
			headerSwapIn();

			writer.writeInt32(OpenEdgeClientDefine.OE_SQL_CLIENT_VERSION);
			writer.writeInt32(OpenEdgeClientDefine.OE_PROTOCOL_VERSION_101A1);
			// send flushes the request directly rather than going through submitRequest, and the
			// reply header is read right after.
			writer.send();

			headerSwapOut();

			int headerStatus = getHeaderStatus();
			// Only SQL_SERVER_AVAIL lets the login continue; the two server codes and the SSL
			// mismatch get their own messages, and any other status is reported as a broker
			// rejection.
			if (headerStatus != OpenEdgeClientDefine.SQL_SERVER_AVAIL)
			{
				BaseExceptions exceptions = new BaseExceptions("OpenEdge");
				
	      		if (headerStatus == ERR_EXCEED_MAX_CONNECTIONS)
	      			throw exceptions.getException(OpenEdgeLocalMessages.NO_SERVER_AVAILABLE_FOR_CONNECTION);
	      		else if(headerStatus == ERR_SQLSRV_NOT_STARTED) 
	      			throw exceptions.getException(OpenEdgeLocalMessages.SQLSRV_NOT_STARTED);
	      		else if (headerStatus == OpenEdgeClientDefine.SQL_SERVER_SSL_MISMATCH)
	      			throw exceptions.getException(OpenEdgeLocalMessages.SSL_MISMATCH);
	      		else
	      			throw exceptions.getException(OpenEdgeLocalMessages.BROKER_REJECTS_CONNECTION);
			}
			getRedirectPortNum();

		}
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);
        }			
	}
	
	private void attachToServer() throws SQLException
	{
		byte	 empty = 0;
		// Overwrites the password field with the encoded form, and both the body size and
		// bodySwapIn use that form.
		password = encryptPassword();
		
		// Called for its effect on OEOptions; the returned string is not used.
		setOEOptions();

		// 2*4+4 = 12 fixed bytes, made up of the four single bytes and two 32-bit versions written
		// by bodySwapIn; the four strings add their marshalled sizes.
		int bodySize =  2*OpenEdgeClientDefine.JAVA_INT_BYTE_SIZE+4
		     	  		+ getMshSize( database, true)
		      	  		+ getMshSize( username, true)
		      			+ getMshSize( password, true)
						+ getMshSize(OEOptions, true);

		allocateBody(bodySize);
		
		setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
		setHeaderStatus(0);
		setActionType(OpenEdgeClientDefine.SQLM_ATTACH);
		setBodySize(bodySize);

		bodySwapIn();
		
		// Sends through the inherited submitRequest, because this class's own submitRequest calls
		// attachToServer.
		super.submitRequest();
		
		try
		{
			headerSwapOut();

			int retVal = getHeaderStatus();
			// The handle, flags, protocol version and product strings are all read before the
			// status check, so sqlcaProcessReply starts after them in the reply.
			long transactionHandle = reader.readInt64();      
			thisServerEndianState = reader.readInt8();
			if (thisServerEndianState == OpenEdgeClientDefine.ENDIAN_LITTLE)
				thisTransactionHandle = swapLong(transactionHandle);
			else
				thisTransactionHandle = transactionHandle;		
			
			// This byte is read only to move past it; its value is not used.
			empty = reader.readInt8();
			serverProtocolVersion = reader.readInt16();
			databaseProductVersion = getMshString(true);
			databaseProductName = getMshString(true);

			if (retVal != OpenEdgeClientDefine.SQL_STATUS_OK )
			{
				sqlcaProcessReply();
				throw new SQLException(sqlErrm, sqlState, retVal);
			}
		}		
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);
        }			
	}
	
	private String encryptPassword()
	{
		String password = this.password;
		int length = password.length();
		
		String encryptedPassword = new String();
		for (int i = 0; i < length; i++) {

			int seedNum;
	
			if ((i % 2) == 0) {
				// Even positions subtract seed[length - 1] and odd positions subtract seed[length
				// + 1], so the entries used depend only on the password's length; an empty
				// password yields an empty string.
				seedNum = seed[length - 1];
			} else {
				seedNum = seed[length + 1];
			}
			// The subtraction is done on the char's int value and cast back to char, so a result
			// below zero wraps within the 16-bit char range.
			encryptedPassword = new StringBuffer().append(encryptedPassword).append((char) (password.charAt(i) - seedNum)).toString();
		}
		
		return encryptedPassword;
	}
		
	public long getTransactionHandle()
	{
		return thisTransactionHandle;
	}

	public byte getServerEndianState()
	{
		return thisServerEndianState;
	}

	public void bodySwapIn() throws SQLException
	{
		try 
		{
			headerSwapIn();
			// The four leading bytes (marshal type, 0, 1, 1) and the two 32-bit versions make up
			// the 12 fixed bytes counted in attachToServer.
			writer.writeInt8 (marshalType);

			writer.writeInt8(0);
			writer.writeInt8(1);
			writer.writeInt8(1);
			writer.writeInt32(OpenEdgeClientDefine.OE_PROTOCOL_VERSION_101A1);
			writer.writeInt32(OpenEdgeClientDefine.OE_SQL_CLIENT_VERSION);
			

			putMshString(database, true);
			putMshString(username, true);
			putMshString(password, true);
			putMshString(OEOptions, true);


		}
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);
        }			
	}

	public String getDatabaseName() {
		return database;
	}
	
	public String getUsername() {
		return username;
	}
	public String getDatabaseProductName() {
		return databaseProductName;
	}
	public String getDatabaseProductVersion() {
		return databaseProductVersion;
	}
	public boolean getIsAnsiDatabase() {
		return isAnsiDatabase;
	}
	/**
	 * Checks the code pages and appends the set connection options to OEOptions
	 * @throws SQLException
	 */
	private String setOEOptions() throws SQLException 
	{
		/**
		  * Check code page 
		  */
		 String codePage = connectionProperties.get("codePage");
		 // A codePage property passes only when it is absent or exactly "UTF-8" (case-sensitive);
		 // anything else throws before the attach request is built.
		 if(codePage != null)
		 {
			 if(codePage.equals("UTF-8"))
			 {
			 }
			 else
			 {
				 BaseExceptions exceptions = new BaseExceptions("OpenEdge");
     			throw exceptions.getException(OpenEdgeLocalMessages.CODEPAGE_MUST_BE_UTF8);
			 }
		 }
		 
		 /**
		  * Check clob codepage
		  */
		 codePage = connectionProperties.get("clobCodePage");
		 // The same rule applies to clobCodePage, with its own message.
		 if(codePage != null)
		 {
			 if(codePage.equals("UTF-8"))
			 {		 
			 }
			 else
			 {
				 BaseExceptions exceptions = new BaseExceptions("OpenEdge");
     			throw exceptions.getException(OpenEdgeLocalMessages.CLOBCODEPAGE_MUST_BE_UTF8);
			 }
		 }
		 
		 /*
		  * Options are appended if they are not null or zero
		  */
		 for(int i=0; i<connectionStringsToCheck.length; i++)
		 {
			 String value = connectionProperties.get(connectionStringsToCheck[i]);
			 // Absent values and the exact value "0" are left out; for example, isolationLevel=1
			 // with lockWaitTimeout=0 turns the options into
			 // codePage=UTF-8;clobCodePage=UTF-8;isolationLevel=1.
			 if(value != null)
			 {
				 if(!value.equals("0"))
				 {
					 OEOptions = new StringBuffer().append(OEOptions).append(";").append(connectionStringsToCheck[i]).append("=").append(value).toString();
				 }
			 }
		 }
		 
		 return OEOptions;
	}
}
