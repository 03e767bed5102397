package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseImplConnection;
import com.ellefen.jdbc.base.BaseImplStatement;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientLoginRequest;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;
import com.ellefen.util.UtilException;
import com.ellefen.util.UtilSocketCreator;
import com.ellefen.util.UtilTransliterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Driver implementation of java.sql.Connection for the OpenEdge JDBC driver.
 *
 */
public class OpenEdgeImplConnection extends BaseImplConnection {

	private static String footprint = "$Revision:   1.25.1.3  $";
    
    /** The connection. */
    public OpenEdgeConnection connection;

    /** The comm. */
    OpenEdgeClientCommunication comm;

    /**
     * The JDBC controlled auto commit mode.
     * Turned off when manual transaction mode starts, turned back on when it stops.
     */
    public  boolean isAutoCommit = true;

    /** The cursor number. */
    private static int cursorNumber = 1;	// Used to Generate unique cursor names 

    /** The static request. */
    private OpenEdgeClientRequest staticRequest = null;

    // =============================== instance data ===============================    

    /** The host. */
    private String host;         // socket host name

    /** The catalog. */
    private String catalog;      // catalog name

    /** The port. */
    private int port;            // socket port

    /**
     * returns the current server transaction handle for this connection.
     *
     * @return the server transaction handle
     */
    public long getServerTransactionHandle() {
        return serverTransactionHandle;
    }

    /**
     * returns true if driver supports the select * , column syntax.
     *
     * @return false, the construct is not supported
     */
    public boolean supportsSelectStarCommaColumn() {
            return false;
    }
    
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#supportsQueryTimeout()
     */
    public boolean supportsQueryTimeout() {
 	return false;
    }
        
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#getQueryTimeoutSocket()
     */
    public java.net.Socket getQueryTimeoutSocket() {
    	return comm.getSocket();
    }
    
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#supportsCancel()
     */
    public boolean supportsCancel() {
    	return true;
    }

    /** The server transaction handle. */
    private long serverTransactionHandle = 0;

    /** The server endian state. */
    private byte serverEndianState;

    /** The server. */
    private String server;       // socket service 
    public String database;     // login database name
    public String username;     // login username
    // TODO: Probably should make private...
    public int lastServerErrorCode = 0;
    String password;     // login password
    String databaseProductName = "";
    String databaseProductVersion = "";
    public boolean isAnsiDatabase;
    public int versionMajor;
    public int versionMinor;
    public int versionNumber;	// major * 10000 plus the packed minor version, e.g. 45000 for 4.5
    String codePageOverride;
    
    // use these isServerFeatureXXX routines to determine Server Behaviour  
    
    /** The server feature wide tables implemented. */
    private boolean serverFeatureWideTables = false;	// Indicates if wide tables are supported by the server.

    /** The server feature catalogs implemented. */
    private boolean serverFeatureCatalogs = false;	// Indicates if catalogs are supported by the server.

    /** The server feature transaction isolation implemented. */
    private boolean serverFeatureIsolation = false;	// Indicates if transaction isolation levels are implemented by the server

    /** The level setTransactionIsolation last sent; the server starts at READ_COMMITTED. */
    private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;

    
    // ============================= constructor ===============================
    /**
     * Instantiates a new open edge impl connection.
     *
     * @param connection the connection
     */
    OpenEdgeImplConnection(OpenEdgeConnection connection) {
        this.connection = connection;
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#open()
     */
    public void open() throws SQLException {
	host = connectProps.get("serverName");
	server = connectProps.get("openedgeServer");
	database = connectProps.get("databaseName");
	username = connectProps.get("user");
	password = connectProps.get("password");

	String sPort = connectProps.get("portNumber");

	// --------------------------------------------------------------
	// Sanity checks based on Connect Property Values
	// --------------------------------------------------------------
	if ((null == sPort) || (sPort.length() == 0))	{
	    // generate an sql exception if we don't have a port to work with
	    throw exceptions.getException(OpenEdgeLocalMessages.MUST_PROVIDE_PORTNUMBER);
	}
	// A non-numeric portNumber throws NumberFormatException from here, not an SQLException.
	this.port = Integer.parseInt(sPort) ;

	// A port of -1 asks for the port to be looked up by serviceName in the services file or NIS.
	// If the lookup also gives -1, open fails with CANNOT_FIND_PORTNUMBER.
	if (this.port == -1) {
	    String serviceName = connectProps.get("serviceName") ;
	    this.port = serviceNameToPortNumber(serviceName) ;
	    // If we couldn't get the port from the service name, then...
	    if (this.port == -1) {
		String[] args = new String [1];
		args[0] = serviceName;
		throw exceptions.getException(OpenEdgeLocalMessages.CANNOT_FIND_PORTNUMBER, args);
	    }
	    // sPort is rewritten because the first socket below parses sPort, not this.port.
	    sPort = Integer.toString(this.port);
	}

	codePageOverride = connectProps.get("codePageOverride");
	
	if (username.length() == 0)	{
	    // generate an sql exception if we don't have a user name to work with
	    throw exceptions.getException(OpenEdgeLocalMessages.MUST_PROVIDE_USER);
	}

	// --------------------------------------------------------------
	// Open Socket and fork comm channel
	// --------------------------------------------------------------
	Socket socket = null;
	try {
	    // This first socket reaches only the listener on the configured port. The port that the
	    // session really uses comes back from the pre-login exchange.
	    socket = UtilSocketCreator.getSocket(host, Integer.parseInt(sPort), connectProps.getProperties());
	} catch (Exception e) {
	    String[] args = new String[1];
	    args[0] = e.getMessage();
	    throw exceptions.getException(6001, args, "08001");
	}
	comm = new OpenEdgeClientCommunication(socket, this);

	// --------------------------------------------------------------
	// Select if there is a Connection Manager on this port
	// --------------------------------------------------------------
	// NOTE: This is done using a dummy LoginRequest object 
	//		 The preLoginRequest will be discarded afterwards
	OpenEdgeClientLoginRequest preLoginRequest 
		= new OpenEdgeClientLoginRequest(comm, isXAConnection, connectProps);
	// The pre-login request fills preLoginRequest.portNum. That field must be set before the
	// second socket is opened below.
	preLoginRequest.preSubmitRequest();
	

	// --------------------------------------------------------------
	// reopen the connection on the port returned by the pre-login request
	// --------------------------------------------------------------
	boolean useSSL = false;
	String encryptionMethod = connectProps.get ("encryptionMethod");
	if (null != encryptionMethod) {
	    // Only the exact value "SSL" (any case) turns on SSL, and only for the second socket. The
	    // pre-login exchange always runs unencrypted.
	    if (encryptionMethod.equalsIgnoreCase ("SSL")) {
		useSSL = true;
	    }
	}

	try {
	    if (useSSL){
		socket = UtilSocketCreator.getSSLSocket(host, preLoginRequest.portNum, connectProps.getProperties());
	    } else {
		socket = UtilSocketCreator.getSocket(host, preLoginRequest.portNum, connectProps.getProperties());
	    }
	} catch (Exception e) {
	    String[] args = new String[1];
	    args[0] = e.getMessage();
	    throw exceptions.getException(6001, args, "08001");
	}

	// comm is replaced by a channel on the new socket. Everything created after this point (login,
	// staticRequest, statements) talks on the redirected port.
	comm = new OpenEdgeClientCommunication(socket, this);

	// --------------------------------------------------------------
	// Now Establish the Connection with the Server
	// --------------------------------------------------------------
	OpenEdgeClientLoginRequest loginRequest
		= new OpenEdgeClientLoginRequest(comm, isXAConnection, connectProps);
	loginRequest.submitRequest();

	// The server state is copied here, right after login. setupVersionedFeatures reads
	// databaseProductVersion, so this order must hold.
	serverTransactionHandle = loginRequest.getTransactionHandle();
	serverEndianState = loginRequest.getServerEndianState();
	databaseProductName = loginRequest.getDatabaseProductName();
	databaseProductVersion = loginRequest.getDatabaseProductVersion();
	isAnsiDatabase = loginRequest.getIsAnsiDatabase();

	// Feature flags and versionMajor/versionMinor must be set before the metadata object is built
	// below, because the metadata copies them.
	setupVersionedFeatures();

	// Transliteration is set on comm before staticRequest is created, so every request uses the
	// backend encoding.
	setupTransliteration();

	staticRequest = new OpenEdgeClientRequest(comm, null);
	// 1 means the server is little endian
	if (serverEndianState == OpenEdgeClientDefine.ENDIAN_LITTLE) 		{
	    staticRequest.writer.setToLittleEndian();
	    staticRequest.reader.setToLittleEndian();
	} else {
	    staticRequest.writer.setToBigEndian();
	    staticRequest.reader.setToBigEndian();
	}


	OpenEdgeImplDatabaseMetaData metaData = new OpenEdgeImplDatabaseMetaData();
	metaData.databaseName = loginRequest.getDatabaseName();
	metaData.userName = loginRequest.getUsername();
	// Normalize the Database version
	metaData.databaseMajorVersion = new Integer(versionMajor);
	metaData.databaseMinorVersion = new Integer(versionMinor);

	connection.databaseMetaData = metaData;

	// catalogs for DatabaseMetaData calls
	catalog = database.toUpperCase();
    }

    /**
     * Setup transliteration.
     *
     * @throws SQLException the SQL exception
     */
    public void setupTransliteration() throws SQLException {
        // Select Data Encoding
		// Check if we should override...
	    String transliteratorName = "";
	    try {
	        if ( null != codePageOverride && 0 < codePageOverride.length() ) {
	            transliteratorName = codePageOverride;
	        }
            comm.setBackendTransliterator(UtilTransliterator.GetNewTransliterator(transliteratorName));
	    } catch (UtilException ue) {
	        throw comm.exceptions.getException(ue, "08001");
	    }
    }
           
    // ===================== connection protocol implementation =====================

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#close()
     */
    public void close() {
	    // close() can be reached after a failed open, when staticRequest is still null. The
	    // resulting exception is swallowed along with any disconnect errors. staticRequest is
	    // cleared only when closeConnection() succeeds.
	    try {
            staticRequest.closeConnection();
            staticRequest = null;
	    }
	    catch (Exception e)	{
	        // errors on disconnect are ignored
	    }
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#createImplStatement()
     */
    protected  BaseImplStatement createImplStatement(int type, int concurrency)	throws SQLException	{

        	return new OpenEdgeImplStatement(this, comm, type, concurrency);

    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#startManualTransactionMode()
     */
    protected  void startManualTransactionMode() throws SQLException {
        // set the JDBC controlled auto commit mode	
        isAutoCommit = false;
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#commitTransaction()
     */
    protected  void commitTransaction()	throws SQLException {
	staticRequest.commitTransaction();			
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#rollbackTransaction()
     */
    protected  void rollbackTransaction() throws SQLException {
        staticRequest.rollbackTransaction();
    }
    
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#getEmptyRowInsertSyntax()
     */
    public int getEmptyRowInsertSyntax() {
        return 4;
    }
      

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#stopManualTransactionMode()
     */
    protected  void	stopManualTransactionMode() throws SQLException {
		// Manual mode is left only when at least one of the actual and requested auto-commit flags
		// is true. The pending work is committed first.
		boolean bothAutoCommitsFalse = !connection.getActualAutoCommit() && !connection.getAutoCommit();
        
        // commit and leave manual mode unless both auto commit flags are still off
        if ( !bothAutoCommitsFalse ) {
            staticRequest.commitTransaction();
            isAutoCommit = true;
        }
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#getCatalog()
     */
    protected String getCatalog() throws SQLException {
	return catalog;
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#setCatalog(java.lang.String)
     */
    protected void setCatalog(String catalog) throws SQLException {
	// The catalog name is sent as a double-quoted identifier, so it keeps its case and embedded
	// quotes are safe. The cached catalog changes only after the server accepts the statement.
	staticRequest.executeSQL ("set catalog " + quoteIdentifier(catalog));
	this.catalog = catalog;
    }

    private static String quoteIdentifier(String name) {
	if (name == null) {
	    return null;
	}
	// Embedded quotes are doubled, for example ab"c becomes "ab""c".
	return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // ===================== Transactions related routines ===============================
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#getTransactionIsolation()
     */
    public int getTransactionIsolation() throws SQLException {
        return transactionIsolation;
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#setTransactionIsolation(int)
     */
    protected void setTransactionIsolation(int level) throws SQLException {

    	// Any unsupported level throws, even on servers whose version does not support isolation.
    	// On those servers, valid levels are accepted but nothing is sent.
    	String sqlCode = new String ("set transaction isolation level ");

    	switch (level) {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            sqlCode = sqlCode + "READ UNCOMMITTED";
            break;
        case Connection.TRANSACTION_READ_COMMITTED:
            sqlCode = sqlCode + "READ COMMITTED";
            break;
        case Connection.TRANSACTION_REPEATABLE_READ:
            sqlCode = sqlCode + "REPEATABLE READ";
            break;
        case Connection.TRANSACTION_SERIALIZABLE:
            sqlCode = sqlCode + "SERIALIZABLE";
            break;
        default:
    	    throw exceptions.getException(OpenEdgeLocalMessages.INVALID_TRANSACTION_ISOLATION_LEVEL);
    	}
    	if ( isServerFeatureTransactionIsolationImplemented() ) {
            staticRequest.executeSQL (sqlCode);            
            transactionIsolation = level;
        }
    }

    /**
     * Gets the next cursor id.
     *
     * @return next cursor id
     */
    public int getNextCursorId() {
    	// The counter is static, so ids are unique across all connections in the JVM; the class
    	// lock keeps two threads from taking the same id.
    	synchronized (OpenEdgeImplConnection.class) {
    	    return cursorNumber++;
    	}
    }

    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#getAggregateFunctions()
     */
    protected  String[] getAggregateFunctions() {
		return new String[] { "avg", "min", "max", "sum", "unique", 
				               "range", "stdev", "variance", "count" };
    }
    
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#supportsRowId()
     */
    protected boolean supportsRowId() {
    	return true;
    }
    
    /**
     * If requested by the product, BaseImplConnection will throw exceptions generated
     * by trying to execute metadata calls.
     * 
     * For the server error -210065 the exception is not raised,
     * the empty resultset is exposed in return.
     */
    /* (non-Javadoc)
     * @see com.ellefen.jdbc.base.BaseImplConnection#exposeEmptyDBMDResultSetOnExecutionError()
     */
    protected boolean exposeEmptyDBMDResultSetOnExecutionError(){
	if ( this.lastServerErrorCode == -210065 ) {
	    return true;
	} else {
	    return false;
	}
    }


     private int serviceNameToPortNumber(String serviceName) throws SQLException
    {
	int portNumber;
	String protocol;
	String serviceFileName;

	// -------------------------------------------------------------------------------
	// Initialize Properties
	// -------------------------------------------------------------------------------
	portNumber = -1;
	protocol = "tcp";	// hardcoded for the time being
	serviceFileName = getServiceFileName();

	// -------------------------------------------------------------------------------
	// Use the appropriate Operating System mechanism to retrieve the port number
	// corresponding to the service name.
	// -------------------------------------------------------------------------------
	String os_name = System.getProperty("os.name");
	// os.name is matched exactly. Any OS not in this list, or in isUnix, gets -1, which makes open
	// fail.
	if ( os_name.equals("Windows XP") || os_name.equals("Windows 2000") || os_name.equals("Windows 2003"))
	{
	    portNumber = parseServiceFile(serviceName, serviceFileName, protocol);
	}
	else
	{
	    if ( isUnix() )
	    {
		// Try ypcat
		// If ypcat fails then parse the service file
		portNumber = spawnYpcat(serviceName, protocol);
		if ( portNumber == -1 )
		{
		    portNumber = parseServiceFile (serviceName, serviceFileName, protocol) ;
		}
	    }
	}

	return portNumber ;
    }

    private String getServiceFileName()	{
	String returnStr = null;
	String os_name = System.getProperty("os.name");

	// The services file path is null on unlisted systems. The caller never reaches the file parse
	// in that case.
	if (os_name.equals("Windows XP")|| os_name.equals("Windows 2003"))	{
	    returnStr = "C:/windows/system32/drivers/etc/services"; }
	else
	    if (os_name.equals("Windows 2000"))
	    {
		returnStr = "C:/winnt/system32/drivers/etc/services";
	    }
	    else
		if (isUnix())
		{
		    returnStr = "/etc/services";
		}
	return returnStr;
    }

    private boolean isUnix(){
	boolean isUnix = false;
	String os_name = System.getProperty("os.name");

	if (os_name.equals("SunOS") || os_name.equals("HP-UX") || os_name.equals("AIX") ||
		os_name.equals("OSF1") || os_name.equals("Linux") || os_name.equals("UnixWare") )
	{
	    isUnix = true;
	}

	return isUnix;
    }

    private int parseServiceFile (String serviceName, String serviceFileName, String defaultProtocol) throws SQLException
    {
	int portNumber;
	String currentFileLine;
	BufferedReader serviceFileReader ;
	portNumber = -1;

	try
	{
	    // Open the serviceFileName
	    serviceFileReader = new BufferedReader (new InputStreamReader(new FileInputStream(serviceFileName) ) ) ;
	    currentFileLine = serviceFileReader.readLine();

	    // Iterate through all Lines of serviceFileName
	    while ( currentFileLine != null )
	    {
		// Empty lines and lines starting with # are skipped. The first line that matches wins.
		if ( currentFileLine.length() != 0 && currentFileLine.charAt(0) != '#' )
		{
		    portNumber = parseServiceLine (currentFileLine, serviceName, defaultProtocol);
		    if ( portNumber != -1 )
		    {
			break;
		    }
		}
		currentFileLine = serviceFileReader.readLine();
	    }
	    serviceFileReader.close();
	}
	catch (IOException ex)
	{
	    String[] args = new String [1];
	    args[0] = serviceFileName;
	    // Any read error, including a missing file, becomes CANNOT_OPEN_SERVICES_FILE. The reader
	    // is not closed on that path.
	    throw exceptions.getException(OpenEdgeLocalMessages.CANNOT_OPEN_SERVICES_FILE, args);
	}

	return portNumber;
    }

    private int parseYpcatLine (String ypcatFileLine, String serviceName, String protocol ) {
	String [] lineTokens;
	String [] tokens;
	int portNumber = -1;

	// Parse ypcatFileLine
	// Tokenize the line
	lineTokens = ypcatFileLine.split("\\s");
	// Check if lineTokens[1] is equal to serviceName
	if (lineTokens[1].equalsIgnoreCase(serviceName))
	{
	    // lineTokens[0] = port/protocol
	    // tokens[0] = port#
	    // tokens[1] = protocol
	    tokens = lineTokens[0].split("/");
	    // Check if tokens[1] is equal to protocol
	    if (tokens[1].equals(protocol))
	    {
		portNumber = Integer.parseInt(tokens[0]);
	    }
	}
	return portNumber ;
    }

    private int parseServiceLine (String serviceFileLine, String serviceName, String protocol) {

	String [] lineTokens;
	String [] tokens;
	int i;
	int portNumber = -1;

	// Tokenize the line
	// and check if lineToken contains the <port>/<protocol> pair
	lineTokens = serviceFileLine.split("\\s");
	if (lineTokens[0].equalsIgnoreCase(serviceName))
	{
	    for (i = 1; i < lineTokens.length; i++)
	    {
		if (lineTokens[i].length() != 0)
		{
		    // tokens[0] = port#
		    // tokens[1] = protocol
		    // lineToken[i] = port/protocol
		    tokens = lineTokens[i].split("/");
		    // Check if tokens[1] is equal to protocol
		    if (tokens.length > 1 && tokens[1].equals(protocol))
		    {
			portNumber = Integer.parseInt(tokens[0]);
			break ;
		    }
		}
	    }
	}
	return portNumber;
    }

    private int spawnYpcat (String serviceName, String protocol) {

	int portNumber = -1;
	Process process;
	BufferedReader processOutputReader ;
	String processLine;

	try
	{
	    // Issue command: ypcat -k services
	    process = Runtime.getRuntime().exec("ypcat -k services");
	    processOutputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    processLine = processOutputReader.readLine();

	    // Parse Output Stream
	    while (processLine != null )
	    {
		portNumber = parseYpcatLine(processLine,serviceName, protocol ) ;
		if (portNumber != -1)
		{
		    break;
		}
		processLine = processOutputReader.readLine();
	    }
	    process.destroy();
	}
	catch (Throwable ex)
	{
	    // Catch Any Exception, the process call can barf.

	}

	return portNumber ;
    }
    
    /**
     * Computes the server version number and sets up the server features.
     * 
     * 
     * @throws SQLException 
     */
    private void setupVersionedFeatures() throws SQLException {
    	String[] args = null;
    	
        // extract the Major Version 
        int iDot = databaseProductVersion.indexOf('.');

        // check to see if there is another dot and return a client error if the name is invalid
        if ( iDot != databaseProductVersion.lastIndexOf('.') || databaseProductVersion.length() > 7 ) {
        	args = new String [1];
        	args[0] = databaseProductVersion;
        	throw exceptions.getException(OpenEdgeLocalMessages.CANNOT_CREATE_VERSION_NUMBER, args);
        }
        
        try {
        	versionMajor = Integer.parseInt(databaseProductVersion.substring(0, iDot));
        } catch (Exception e) {
        	versionMajor = 0;
        }
        
        try {
        	// versionMinor takes only the first digit after the dot, for example 2 from "10.2B".
        	versionMinor = Integer.parseInt(databaseProductVersion.substring(iDot+1, iDot+2));
    	} catch (Exception e) {
        	versionMinor = 0;
        }

        // extract everything after the dot
        String sMinorVersion = databaseProductVersion.substring(iDot+1);
        String sPackedMinorVersion = "";

        // convert the alpha minor version into a numeric value and append it to the final version
        for (int i=0; i < sMinorVersion.length();i++){
            if ( Character.isLetter(sMinorVersion.charAt(i)) ){
                // Letters map to numbers: A gives 1, B gives 2, and so on. Letters past J give
                // more than 10 and are rejected.
                int iVal = Character.getNumericValue(sMinorVersion.charAt(i)) - 9;
                // can not exceed 10 units
                if ( iVal > 10 ) {
                	args = new String [1];
                	args[0] = databaseProductVersion;
                	throw exceptions.getException(OpenEdgeLocalMessages.CANNOT_CREATE_VERSION_NUMBER, args);
	            }

                // concatenate with the final version number
                sPackedMinorVersion = sPackedMinorVersion + Integer.toString(iVal);
            }else{
                // concatenate with the final version number
                sPackedMinorVersion = sPackedMinorVersion + sMinorVersion.substring(i,i+1);
            }
        }
        
        // add missing zeroes if any for the minor version 
        for( int i=sPackedMinorVersion.length(); i<4; ++i ) {
        	sPackedMinorVersion = sPackedMinorVersion + "0";
        }
        
        // combine the major version with the packed minor version
        versionNumber = versionMajor * 10000 + Integer.parseInt(sPackedMinorVersion);
        
        // features available from version 101200
        if( 101200 <= versionNumber ) {
        	serverFeatureIsolation = true;
        	serverFeatureCatalogs = true;
        	serverFeatureWideTables = true;
        }
    }
    
    /**
     * Is Server Feature Catalogs Implemented test routine
     * 
     * @return boolean - If server supports catalogs, returns true or else false.
     */
    public boolean isServerFeatureCatalogsImplemented(){
    	return serverFeatureCatalogs;
    }
    
    /** isServerFeatureWideTablesImplented test routine.
     * 
     * Tells whether a large amount of columns can be selected during SELECT statement.
     * 
     * @return boolean - If wide tables supported in server, then returns true or 
     * else false.
     */
    public boolean isServerFeatureWideTablesImplemented(){
    	return serverFeatureWideTables; 
    }

    /** 
     * Is Server Feature Transaction Isolation Implemented test method.
     * 
     * @return boolean - Returns true if server supports isolation, else false.
     */
    public boolean isServerFeatureTransactionIsolationImplemented(){
    	 return serverFeatureIsolation;
    }
    
    /**
     * Tells whether the meta data call with the given code is served by a procedure
     * on the server.
     *  
     * @param fileCode
     * @return true if the meta data call is a procedure
     */
    public boolean isDatabaseMetaDataAProcedure(int fileCode){
        // Codes 5, 6 and 16 always go through a procedure. Codes 1, 2, 9, 13 and 14 do so only
        // from version 101200.
        boolean ret = false; 
        
        if ( 
        		( 5 == fileCode ) ||
        		( 6 == fileCode ) ||
        		( 16 == fileCode )
        ) {
            ret = true;
        } else {
            // more procedures from version 101200
            if (versionNumber >= 101200) {
                if ( 
                		( 9 == fileCode) ||
                		( 2 == fileCode) ||
                		( 13 == fileCode ) ||
                		( 14 == fileCode ) ||
                		( 1 == fileCode )
                ) {
    	            ret = true;
                } 
            }
        }
       
        return ret;
    }
  
}
