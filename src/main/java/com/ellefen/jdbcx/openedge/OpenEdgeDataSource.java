/*
 * Holds the OpenEdge-specific settings of an XA data source built on BaseXADataSource. Every value
 * is kept as text: int properties are converted on set and parsed on get. This lets
 * implAddProperties copy the same strings into a JNDI Reference, and lets
 * implGetPropertyNameValuePairs join them into one semicolon-separated name=value string. Most
 * string setters turn null into "" (the two code pages fall back to UTF-8), while the encryption
 * and certificate setters store what they are given. setServiceName works with the base class's
 * port number through savedPortNumber, and createImplXAResource supplies the OpenEdge XA resource
 * for a connection.
 */
package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.base.BaseConnection;
import com.ellefen.jdbcx.base.BaseImplXAResource;
import com.ellefen.jdbcx.base.BaseXADataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class OpenEdgeDataSource extends BaseXADataSource
{
	private static String footprint = "$Revision:   1.2.3.1  $";

	/**
	 * Serves both as the starting value of the two code-page fields and as what their setters
	 * store when handed null.
	 */
	private static final String OE_DEFAULT_CODEPAGE = "UTF-8";
	String clientLanguage = "";
	String promsgsCharSet = "";
	String clobCodePage = OE_DEFAULT_CODEPAGE;
	String codePage = OE_DEFAULT_CODEPAGE;
	String defaultSchema = "";
	/**
	 * Fields that start at "0" hold int properties as decimal text: their setters store Integer's
	 * string form and their getters parse it back, so the text is what the Reference and the
	 * name-value string carry.
	 */
	String statementCacheSize = "0";
	String W = "0";
	String Z = "0";

	String serviceName = "";
	String connectionLog = "";
	String cursorHoldability = "0";
	String dateFormat = "";
	String idleConnectionTimeout = "0";
	String isolationLevel = "";
	String lockWaitTimeout = "0";
	String maxOpenCursors = "0";
	String maxXids = "0";
	String numericFormat = "";
	String privateBuffers = "0";
	String queryTimeout = "0";
	String serverLog = "";
	String sqlDebug = "";
	String tempStoreDisk = "";
	String threadStackSize = "0";
	String userType = "0";
	String future1 = "0";
	String future2 = "0";
	String future3 = "0";
	String future4 = "";
	String future5 = "";
	String future6 = "";
	/**
	 * The setters for encryptionMethod, trustStore, trustStorePassword and hostNameInCertificate
	 * store null as given, unlike the other string properties, which replace null with "".
	 */
	String encryptionMethod = "";
	String trustStore = "";
	String trustStorePassword = "";
	/**
	 * This is the only boolean property; implAddProperties writes it unconditionally as the text
	 * true or false.
	 */
	boolean validateServerCertificate = true;
	String hostNameInCertificate = "";
	
	/**
	 * Port number held back while serviceName is set. It starts at -1, nothing held, so clearing
	 * serviceName before ever setting one keeps the port.
	 */
	int savedPortNumber = -1;
	
	
	public final String getClobCodePage()
	{
		return clobCodePage;
	}
	
	/**
	 * A null argument restores the UTF-8 default rather than the empty string the other text
	 * setters use; setCodePage below follows the same rule.
	 */
	public final void setClobCodePage(String clobCodePage)
	{
		if (clobCodePage == null)
		{
			this.clobCodePage = OE_DEFAULT_CODEPAGE;
		}
		else
		{
			this.clobCodePage = clobCodePage;
		}
	}

	public final String getCodePage()
	{
		return codePage;
	}
	
	public final void setCodePage(String codePage)
	{
		if (codePage == null)
		{
			this.codePage = OE_DEFAULT_CODEPAGE;
		}
		else
		{
			this.codePage = codePage;
		}
	}

	public final String getClientLanguage()
	{
		return clientLanguage;
	}
	/**
	 * Null is replaced by "", so a null argument reads back as the empty string and is still
	 * written out by the serializers, whose null tests skip only null fields.
	 */
	public final void setClientLanguage(String clientLanguage)
	{
		if (clientLanguage == null)
		{
			this.clientLanguage = "";
		}
		else
		{
			this.clientLanguage = clientLanguage;
		}
	}

	public final String getConnectionLog()
	{
		return connectionLog;
	}
	public final void setConnectionLog(String connectionLog)
	{
		if (connectionLog == null)
		{
			this.connectionLog = "";
		}
		else
		{
			this.connectionLog = connectionLog;
		}
	}
	/**
	 * Parses the stored text on every call; Integer.valueOf throws NumberFormatException if the
	 * field holds non-decimal text, which the int setters cannot produce but a direct field write,
	 * such as the factory's, can.
	 */
	public final int getCursorHoldability()
	{
		return Integer.valueOf(cursorHoldability).intValue();
	}
	/**
	 * For example, setCursorHoldability(2) stores "2", and getCursorHoldability then parses it
	 * back to 2; the same round trip holds for every int property below.
	 */
	public final void setCursorHoldability(int value)
	{
		cursorHoldability = new Integer(value).toString();
	}

	public final String getDateFormat()
	{
		return dateFormat;
	}
	public final void setDateFormat(String dateFormat)
	{
		if (dateFormat == null)
		{
			this.dateFormat = "";
		}
		else
		{
			this.dateFormat = dateFormat;
		}
	}

	public final String getDefaultSchema()
	{
		return defaultSchema;
	}
	public final void setDefaultSchema(String defaultSchema)
	{
		if (defaultSchema == null)
		{
			this.defaultSchema = "";
		}
		else
		{
			this.defaultSchema = defaultSchema;
		}
	}

	public final int getIdleConnectionTimeout()
	{
		return Integer.valueOf(idleConnectionTimeout).intValue();
	}

	public final void setIdleConnectionTimeout(int value)
	{
		idleConnectionTimeout = new Integer(value).toString();
	}

	public final String getIsolationLevel()
	{
		return isolationLevel;
	}

	public final void setIsolationLevel(String isolationLevel)
	{
		if (isolationLevel == null)
		{
			this.isolationLevel = "";
		}
		else
		{
			this.isolationLevel = isolationLevel;
		}
	}

	public final int getLockWaitTimeout()
	{
		return Integer.valueOf(lockWaitTimeout).intValue();
	}

	public final void setLockWaitTimeout(int value)
	{
		lockWaitTimeout = new Integer(value).toString();
	}

	public final int getMaxOpenCursors()
	{
		return Integer.valueOf(maxOpenCursors).intValue();
	}

	public final void setMaxOpenCursors(int value)
	{
		maxOpenCursors = new Integer(value).toString();
	}

	public final int getMaxXids()
	{
		return Integer.valueOf(maxXids).intValue();
	}

	public final void setMaxXids(int value)
	{
		maxXids = new Integer(value).toString();
	}

	public final String getNumericFormat()
	{
		return numericFormat;
	}

	public final void setNumericFormat(String numericFormat)
	{
		if (numericFormat == null)
		{
			this.numericFormat = "";
		}
		else
		{
			this.numericFormat = numericFormat;
		}
	}

	public final int getPrivateBuffers()
	{
		return Integer.valueOf(privateBuffers).intValue();
	}

	public final void setPrivateBuffers(int value)
	{
		privateBuffers = new Integer(value).toString();
	}

	public final String getPromsgsCharSet()
	{
		return promsgsCharSet;
	}

	public final void setPromsgsCharSet(String promsgsCharSet)
	{
		if((promsgsCharSet == null))
		{
			this.promsgsCharSet = "";
		}
		else
		{
			this.promsgsCharSet = promsgsCharSet;
		}
	}

	public final int getQueryTimeout()
	{
		return Integer.valueOf(queryTimeout).intValue();
	}

	public final void setQueryTimeout(int value)
	{
		queryTimeout = new Integer(value).toString();
	}

	public final String getServerLog()
	{
		return serverLog;
	}
	public final void setServerLog(String serverLog)
	{
		if (serverLog == null)
		{
			this.serverLog = "";
		}
		else
		{
			this.serverLog = serverLog;
		}
	}

	public final String getServiceName()
	{
		return serviceName;
	}
	
	/**
	 * A non-empty name parks the base port in savedPortNumber and sets the port to -1; a null or
	 * empty name restores the parked port. Trace: with port 5000, setServiceName("svc") saves 5000
	 * and sets the port to -1, and setServiceName("") then sets it back to 5000. The saved value
	 * is not cleared on restore, so a second clear restores 5000 again.
	 */
	public final void setServiceName(String serviceName)
	{
		if( (serviceName == null) || (serviceName.length() == 0) )
		{
			// they are trying to unset the servicename property 
			this.serviceName = "";
			// A negative saved value, nothing held back, is never restored: only ports >= 0 are
			// stored below.
			if( savedPortNumber >= 0 )
			{
				// we had a saved port number, so lets restore it
				super.setPortNumber(savedPortNumber);
			}
		}
		else
		{
			// we have a servicename, so save the port number
			int currentPort = super.getPortNumber();
			// When a service name is already set, the port is already -1 and is not saved, so
			// switching from one service name to another keeps the port first held back (5000 in
			// the trace above).
			if( currentPort >= 0 )
			{
				this.savedPortNumber = currentPort;
			}
			// now clear the port number
			super.setPortNumber(-1);
			// The name is stored only after the port has been parked and cleared, so both changes
			// take effect in the same call.
			this.serviceName = serviceName;
		}			
	}

	public final String getSqlDebug()
	{
		return sqlDebug;
	}

	public final void setSqlDebug(String sqlDebug)
	{
		if (sqlDebug == null)
		{
			this.sqlDebug = "";
		}
		else
		{
			this.sqlDebug = sqlDebug;
		}
	}

	public final int getStatementCacheSize()
	{
		return Integer.valueOf(statementCacheSize).intValue();
	}

	public final void setStatementCacheSize(int value)
	{
		statementCacheSize = new Integer(value).toString();
	}

	public final String getTempStoreDisk()
	{
		return tempStoreDisk;
	}
	public final void setTempStoreDisk(String tempStoreDisk)
	{
		if (tempStoreDisk == null)
		{
			this.tempStoreDisk = "";
		}
		else
		{
			this.tempStoreDisk = tempStoreDisk;
		}
	}

	public final int getThreadStackSize()
	{
		return Integer.valueOf(threadStackSize).intValue();
	}
	public final void setThreadStackSize(int value)
	{
		threadStackSize = new Integer(value).toString();
	}

	public final int getUserType()
	{
		return Integer.valueOf(userType).intValue();
	}

	public final void setUserType(int value)
	{
		userType = new Integer(value).toString();
	}

	public final int getW()
	{
		return Integer.valueOf(W).intValue();
	}

	public final void setW(int value)
	{
		W = new Integer(value).toString();
	}
	public final int getZ()
	{
		return Integer.valueOf(Z).intValue();
	}
	public final void setZ(int value)
	{
		Z = new Integer(value).toString();
	}
	public final int getFuture1()
	{
		return Integer.valueOf(future1).intValue();
	}
	public final void setFuture1(int value)
	{
		future1 = new Integer(value).toString();
	}
	public final int getFuture2()
	{
		return Integer.valueOf(future2).intValue();
	}
	public final void setFuture2(int value)
	{
		future2 = new Integer(value).toString();
	}
	public final int getFuture3()
	{
		return Integer.valueOf(future3).intValue();
	}
	public final void setFuture3(int value)
	{
		future3 = new Integer(value).toString();
	}
	public final String getFuture4()
	{
		return future4;
	}
	public final void setFuture4(String future4)
	{
		if (future4 == null)
		{
			this.future4 = "";
		}
		else
		{
			this.future4 = future4;
		}
	}
	public final String getFuture5()
	{
		return future5;
	}
	public final void setFuture5(String future5)
	{
		if (future5 == null)
		{
			this.future5 = "";
		}
		else
		{
			this.future5 = future5;
		}
	}
	public final String getFuture6()
	{
		return future6;
	}
	public final void setFuture6(String future6)
	{
		if (future6 == null)
		{
			this.future6 = "";
		}
		else
		{
			this.future6 = future6;
		}
	}
	public final String getEncryptionMethod()
	{
		return encryptionMethod;
	}
	/**
	 * The value is stored as given, null included; the name-value string appends it without a null
	 * test.
	 */
	public final void setEncryptionMethod(String encryptionMethod)
	{
		this.encryptionMethod = encryptionMethod;
	}
	public final String getTrustStore()
	{
		return trustStore;
	}
	public final void setTrustStore(String trustStore)
	{
		this.trustStore = trustStore;
	}

	public final String getTrustStorePassword()
	{
		return trustStorePassword;
	}

	public final void setTrustStorePassword(String trustStorePassword)
	{
		this.trustStorePassword = trustStorePassword;
	}
	
	public final boolean getValidateServerCertificate()
	{
		return validateServerCertificate;
	}
	
	public final void setValidateServerCertificate(boolean validateServerCertificate)
	{
		 this.validateServerCertificate = validateServerCertificate;
	}

	public String getHostNameInCertificate() 
	{
		return hostNameInCertificate;
	}

	public void setHostNameInCertificate(String hostNameInCertificate) 
	{
		this.hostNameInCertificate = hostNameInCertificate;
	}

	/**
	 * Adds one StringRefAddr per non-null field. Each address is named after its field, and the
	 * factory looks up those same names, so a renamed key here must be renamed there too. A null
	 * field gets no address, and the factory then leaves that field at its default.
	 */
	protected void implAddProperties(Reference ref) {
		if (clientLanguage != null) {
			ref.add(new StringRefAddr("clientLanguage", clientLanguage));
		}
		if (clobCodePage != null) {
			ref.add(new StringRefAddr("clobCodePage", clobCodePage));
		}
		if (codePage != null) {
			ref.add(new StringRefAddr("codePage", codePage));
		}
		if (connectionLog != null) {
			ref.add(new StringRefAddr("connectionLog", connectionLog));
		}
		if (cursorHoldability != null) {
			ref.add(new StringRefAddr("cursorHoldability", cursorHoldability));
		}
		if (dateFormat != null) {
			ref.add(new StringRefAddr("dateFormat", dateFormat));
		}
		if (defaultSchema != null) {
			ref.add(new StringRefAddr("defaultSchema", defaultSchema));
		}
		if (idleConnectionTimeout != null) {
			ref.add(new StringRefAddr("idleConnectionTimeout", idleConnectionTimeout));
		}
		if (isolationLevel != null) {
			ref.add(new StringRefAddr("isolationLevel", isolationLevel));
		}
		if (lockWaitTimeout != null) {
			ref.add(new StringRefAddr("lockWaitTimeout", lockWaitTimeout));
		}
		if (maxOpenCursors != null) {
			ref.add(new StringRefAddr("maxOpenCursors", maxOpenCursors));
		}
		if (maxXids != null) {
			ref.add(new StringRefAddr("maxXids", maxXids));
		}
		if (numericFormat != null) {
			ref.add(new StringRefAddr("numericFormat", numericFormat));
		}
		if (privateBuffers != null) {
			ref.add(new StringRefAddr("privateBuffers", privateBuffers));
		}
		if (promsgsCharSet != null) {
			ref.add(new StringRefAddr("promsgsCharSet", promsgsCharSet));
		}
		if (queryTimeout != null) {
			ref.add(new StringRefAddr("queryTimeout", queryTimeout));
		}
		if (serverLog != null) {
			ref.add(new StringRefAddr("serverLog", serverLog));
		}
		if (serviceName != null) {
			ref.add(new StringRefAddr("serviceName", serviceName));
		}
		if (sqlDebug != null) {
			ref.add(new StringRefAddr("sqlDebug", sqlDebug));
		}
		if (statementCacheSize != null) {
			ref.add(new StringRefAddr("statementCacheSize", statementCacheSize));
		}
		if (tempStoreDisk != null) {
			ref.add(new StringRefAddr("tempStoreDisk", tempStoreDisk));
		}
		if (threadStackSize != null) {
			ref.add(new StringRefAddr("threadStackSize", threadStackSize));
		}
		if (userType != null) {
			ref.add(new StringRefAddr("userType", userType));
		}
		if (W != null) {
			ref.add(new StringRefAddr("W", W));
		}
		if (Z != null) {
			ref.add(new StringRefAddr("Z", Z));
		}
		if (future1 != null) {
			ref.add(new StringRefAddr("future1", future1));
		}
		if (future2 != null) {
			ref.add(new StringRefAddr("future2", future2));
		}
		if (future3 != null) {
			ref.add(new StringRefAddr("future3", future3));
		}
		if (future4 != null) {
			ref.add(new StringRefAddr("future4", future4));
		}
		if (future5 != null) {
			ref.add(new StringRefAddr("future5", future5));
		}
		if (future6 != null) {
			ref.add(new StringRefAddr("future6", future6));
		}
		if (encryptionMethod != null) {
			ref.add(new StringRefAddr("encryptionMethod", encryptionMethod));
		}
		if (trustStore != null) {
			ref.add(new StringRefAddr("trustStore", trustStore));
		}
		if (trustStorePassword != null) {
			ref.add(new StringRefAddr("trustStorePassword", trustStorePassword));
		}
		if (hostNameInCertificate != null) {
			ref.add(new StringRefAddr("hostNameInCertificate",hostNameInCertificate));
		}
		// Written unconditionally via Boolean's string form, true or false, which is the text the
		// factory's Boolean parse turns back into the same value.
		ref.add(new StringRefAddr("validateServerCertificate", new Boolean(validateServerCertificate).toString()));
	}

	/**
	 * Each call wraps the given connection in a new OpenEdgeImplXAResource.
	 */
	protected BaseImplXAResource createImplXAResource(BaseConnection con) {
		return (new OpenEdgeImplXAResource(con));
	}

	/**
	 * Builds the property string in a fixed order. codePage comes first with no separator, and
	 * each later non-null field adds a leading ";name=value". With defaults the string begins
	 * "codePage=UTF-8;clientLanguage=;clobCodePage=UTF-8;connectionLog=;cursorHoldability=0".
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException {
		// codePage is appended without a null test because it opens the string; its setter and
		// initial value keep it as UTF-8 unless another code page is given.
		String result = "codePage=" + codePage;

		if (clientLanguage != null) {
			result += ";clientLanguage=" + clientLanguage;
		}
		if (clobCodePage != null) {
			result += ";clobCodePage=" + clobCodePage;
		}
		if (connectionLog != null) {
			result += ";connectionLog=" + connectionLog;
		}
		if (cursorHoldability != null) {
			result += ";cursorHoldability=" + cursorHoldability;
		}
		if (dateFormat != null) {
			result += ";dateFormat=" + dateFormat;
		}
		if (defaultSchema != null) {
			result += ";defaultSchema=" + defaultSchema;
		}
		if (idleConnectionTimeout != null) {
			result += ";idleConnectionTimeout=" + idleConnectionTimeout;
		}
		if (isolationLevel != null) {
			result += ";isolationLevel=" + isolationLevel;
		}
		if (lockWaitTimeout != null) {
			result += ";lockWaitTimeout=" + lockWaitTimeout;
		}
		if (maxOpenCursors != null) {
			result += ";maxOpenCursors=" + maxOpenCursors;
		}
		if (maxXids != null) {
			result += ";maxXids=" + maxXids;
		}
		if (numericFormat != null) {
			result += ";numericFormat=" + numericFormat;
		}
		if (privateBuffers != null) {
			result += ";privateBuffers=" + privateBuffers;
		}
		if (promsgsCharSet != null) {
			result += ";promsgsCharSet=" + promsgsCharSet;
		}
		if (queryTimeout != null) {
			result += ";queryTimeout=" + queryTimeout;
		}
		if (serverLog != null) {
			result += ";serverLog=" + serverLog;
		}
		if (serviceName != null) {
			result += ";serviceName=" + serviceName;
		}
		if (sqlDebug != null) {
			result += ";sqlDebug=" + sqlDebug;
		}
		if (statementCacheSize != null) {
			result += ";statementCacheSize=" + statementCacheSize;
		}
		if (tempStoreDisk != null) {
			result += ";tempStoreDisk=" + tempStoreDisk;
		}
		if (threadStackSize != null) {
			result += ";threadStackSize=" + threadStackSize;
		}
		if (userType != null) {
			result += ";userType=" + userType;
		}
		if (W != null) {
			result += ";W=" + W;
		}
		if (Z != null) {
			result += ";Z=" + Z;
		}
		if (future1 != null) {
			result += ";future1=" + future1;
		}
		if (future2 != null) {
			result += ";future2=" + future2;
		}
		if (future3 != null) {
			result += ";future3=" + future3;
		}
		if (future4 != null) {
			result += ";future4=" + future4;
		}
		if (future5 != null) {
			result += ";future5=" + future5;
		}
		if (future6 != null) {
			result += ";future6=" + future6;
		}
		// Appended without a null test, so a null encryptionMethod appears as the text null,
		// following Java's string concatenation rules.
		result += ";encryptionMethod=" + encryptionMethod;
		if (trustStore != null) {
			result += ";trustStore=" + trustStore + ";";
		}
		if (trustStorePassword != null) {
			result += ";trustStorePassword=" + trustStorePassword + ";";
		}
		if (hostNameInCertificate != null) {
			result += ";hostNameInCertificate=" + hostNameInCertificate + ";";
		}

		if (result == null)
		{
			result = "validateServerCertificate=" + validateServerCertificate;
		}
		else
		{
			// validateServerCertificate closes the string as ";validateServerCertificate=true" or
			// "=false".
			result += ";" + "validateServerCertificate=" + validateServerCertificate;
		}
		return result;
	}


}
