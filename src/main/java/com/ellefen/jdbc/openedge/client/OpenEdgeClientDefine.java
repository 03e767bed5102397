/*
 * Holds the numeric codes shared by the client request classes. These cover the client identity
 * and protocol version sent during login, the action codes placed in each request header, reply
 * status codes and byte-order flags. They also cover commit behaviors, isolation levels, column
 * data types, value indicators and parameter directions. Every public field is a static final
 * constant, and the class holds no per-instance state.
 */
package com.ellefen.jdbc.openedge.client;

public class OpenEdgeClientDefine 
{
	private static   String footprint = "$Revision:   1.12.2.1  $";

	/**
	 * Passed to setClientType in every request shown, including both login steps.
	 */
	public static final byte OE_SQL_CLIENT 						=	1;
	/**
	 * Sent as a 32-bit value in both login requests: before the protocol version in the connect
	 * body and after it in the attach body.
	 */
	public static final int	 OE_SQL_CLIENT_VERSION				=	10;
	public static final byte OE_MSH_TO_SERVER_BYTE_ORDER    	=   2;

    public static final int  OE_PROTOCOL_VERSION_100A   		= 	3;
    public static final int  OE_PROTOCOL_VERSION_100A01 		= 	4;
    public static final int  OE_PROTOCOL_VERSION_100B   		= 	5;
    public static final int  OE_PROTOCOL_VERSION_100B01 		= 	6;
    /**
     * The protocol version both login requests send.
     */
    public static final int  OE_PROTOCOL_VERSION_101A1  		= 	16;

	/* SQL actions supported by the sql server */
    public static final int  SQLM_PREPARE         	= 0; 
    /**
     * Each value is copied into a request header by setActionType, so the numbers are fixed wire
     * codes, and the list is not in value order (ATTACH 32 follows CONNECT_SSL 34).
     */
    public static final int  SQLM_EXECUTE         	= 1; 
    public static final int  SQLM_OPEN_CURSOR     	= 2; 
    public static final int  SQLM_DESCRIBE        	= 3; 
    public static final int  SQLM_DESCRIBE_PARAM  	= 4; 
    public static final int  SQLM_FETCH           	= 5; 
    public static final int  SQLM_CLOSE_CURSOR    	= 6; 
    public static final int  SQLM_GETDATA         	= 8; 
    public static final int  SQLM_COMMIT_TRANS    	= 11; 
    public static final int  SQLM_ABORT_TRANS     	= 12; 
    public static final int  SQLM_MARK_ABORT      	= 13; 
    public static final int  SQLM_PUTDATA         	= 18; 
    public static final int  SQLM_EXECUTE_DIRECT  	= 20; 
    public static final int  SQLM_JTASTART        	= 22; 
    public static final int  SQLM_JTAEND          	= 23; 
    public static final int  SQLM_JTAPREPARE      	= 24; 
    public static final int  SQLM_JTACOMMIT       	= 25; 
    public static final int  SQLM_JTAROLLBACK     	= 26; 
    public static final int  SQLM_JTARECOVER      	= 27; 
    public static final int  SQLM_SETCURSOR       	= 28; 
    public static final int  SQLM_FREECURSOR      	= 29; 
    public static final int  SQLM_CONNECT         	= 30; 
    public static final int  SQLM_CONNECT_SSL     	= 34; 
    public static final int  SQLM_ATTACH          	= 32; 
    public static final int  SQLM_CANCEL          	= 35;

    /**
     * The connect reply must carry this status before the redirect port is read; any other status
     * ends the login with an error.
     */
    public static final int SQL_SERVER_AVAIL        	= -30065;
    /**
     * Login maps this connect-reply status to the SSL mismatch message.
     */
    public static final int SQL_SERVER_SSL_MISMATCH	= -30068;
    /**
     * Every reply handler shown compares the header status with this value and treats anything
     * else as an error.
     */
    public static final int SQL_STATUS_OK          	= 	0;
    public static final int SQL_NOT_FOUND           	= 	100;
    
    public static final byte ENDIAN_BIG    				=   0;   
    /**
     * When the attach reply reports this value, login swaps the 64-bit transaction handle before
     * storing it.
     */
    public static final byte ENDIAN_LITTLE 			=   1; 
    
	/* Commit behaviors */
	public static final int SQL_CB_INVALID        		= -1;  /* an invalid commit behavior   */
	public static final int SQL_CB_DELETE         		= 0;
	public static final int SQL_CB_CLOSE          		= 1;
	public static final int SQL_CB_PRESERVED      		= 2;

	/* Isolation levels supported by the server */
	public static final int SQLSRV_READ_UNCOMMITTED	= 	0;
	public static final int SQLSRV_READ_COMMITTED	= 	1;
	public static final int SQLSRV_REPEATABLE_READ	= 	2;
	public static final int SQLSRV_SERIALIZABLE		= 	3;
	
	public static final int SQLSRV_SERVER_CHECKS_ISOLATION	= 100; // Must be different from SQLSRV levels above. 

	/**
	 * setCursor writes four of these single zero bytes between the transaction handle and the
	 * cursor name.
	 */
	public static final byte C_STRING_NULL 				= '\0';   /* NULL byte for strings */
	public static final int INVALID_HANDLE 			= 0;
	public static final int SERVER_FALSE   			= 0;
	/**
	 * Used as the size of a 32-bit field when the attach body is sized.
	 */
	public static final int JAVA_INT_BYTE_SIZE 	= 4;

	/* define for the DATA TYPE field for each parameter */
	public static final int DT_ERR       		=  0; /* DT_ERR, DT_VAR_DATA */
	public static final int DT_CHAR      			=  1; /* Fixed length character string */
	public static final int DT_NUMERIC   		=  2;
	public static final int DT_INTEGER      	=  4; /* DT_INTEGER, DT_LONG */
	public static final int DT_SMALLINT   		=  5; /* DT_SMALLINT, DT_SHORT */
	public static final int DT_REAL      			=  7; /* DT_FLOAT, DT_SINGLE */
	public static final int DT_FLOAT      		=  8; /* DT_DOUBLE, DT_FLOAT */
	public static final int DT_VARCHAR    		= 12; /* Variable length character string */
	public static final int DT_DATE       		= 91;
	public static final int DT_TIME       		= 92;
	public static final int DT_TIMESTAMP  		= 93; /* DT_TIMESTAMP (millisec) date_time*/
	public static final int DT_TIMEZONE  			= 94; /* Time Zone Time and Date */

	/**
	 * The negative codes share one code space with the positive ones, and all data type values in
	 * this class are distinct.
	 */
	public static final int DT_LVC        		= -1;   /* DT_LVC, DT_VAR_DATA_RAW */
	public static final int DT_BINARY     		= -2;   /* Fixed length data-type */
	public static final int DT_VARBINARY  	= -3;   /* Variable length data-type */
	public static final int DT_LVB        		= -4;   /* DT_LVB, DT_VAR_DATA_RAW */
	public static final int DT_BIGINT     		= -8;   /* 64 bit int */
	public static final int DT_TINYINT    		= -6;   /* 1 byte int  */
	public static final int DT_BIT        		= -7;   /* Boolean */

	public static final int DT_NCHAR      		= -65;   /* Unicode Character String */
	public static final int DT_NVARCHAR   		= -66;   /* Unicode Variable length character string */


	/**
	 * Value indicator: 0 when a value is present, -1 when there is none.
	 */
	public static final int INDICATOR_HAS_DATA     =	0;
	public static final int INDICATOR_HAS_NO_DATA  = -1;

	/**
	 * Parameter direction codes 0 through 3.
	 */
	public static final int EXE_INPUT_PARAMTER        =0;
	public static final int EXE_INPUT_OUTPUT_PARAMETER=1;
	public static final int EXE_OUTPUT_PARAMETER      =2;
	public static final int EXE_NONE_PARAMTER         =3;


	public static final int CHUNKSIZE = 32000;
	public static final int LOBHANDLESIZE = 32;

	public static final int PROGRESS_SQL_VERSION=1;

	/**
	 * Returns PROGRESS_SQL_VERSION, which is 1.
	 */
	public static int getVersion()
	{
		return PROGRESS_SQL_VERSION;
	}
}
