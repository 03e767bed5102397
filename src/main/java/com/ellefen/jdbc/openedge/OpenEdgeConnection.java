/*
 * Connection subclass that describes its configuration properties to the driver framework and
 * creates the objects that talk to the server. createImplConnection must run before
 * createEscapeTranslator or getCommunication, because both read the implConnection field it sets.
 * The translator and metadata factory hand on the databaseMetaData field as it stands.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseConnection;
import com.ellefen.jdbc.base.BaseConnectionProperties;
import com.ellefen.jdbc.base.BaseDriverPropertyInfos;
import com.ellefen.jdbc.base.BaseEscapeTranslator;
import com.ellefen.jdbc.base.BaseImplConnection;
import com.ellefen.jdbc.base.BaseImplDatabaseMetaData;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;

import java.sql.SQLException;

public class OpenEdgeConnection extends BaseConnection {
    private static String footprint = "$Revision:   1.2.3.2  $";
	
	
	OpenEdgeImplConnection implConnection = null;
	OpenEdgeImplDatabaseMetaData databaseMetaData = null;

	
	/**
	 * Each entry gives a property name, a description, a default value, an optional list of
	 * allowed values and a final flag. The flag is true for host, port, user and database name and
	 * false for the rest. Only encryptionMethod restricts its values, to NoEncryption or SSL.
	 */
	protected void getImplPropertyInfo(BaseDriverPropertyInfos pi) {
		// Common properties
		pi.put("serverName", "Database Server Host Name", "", null, true);
		pi.put("portNumber", "Database Server Port Number", "", null, true);
		pi.put("user", "Login ID", "", null, true);
		pi.put("password", "Login Password", "", null, false);
		pi.put("databaseName", "Database Name", "", null, true);
		// Code page override defaults to UTF8 when not supplied.
		pi.put("codePageOverride", "Code Page Override", "UTF8", null, false);

		// Encryption properties
		pi.put("encryptionMethod", "Specifies the driver encryption method. The encryption " +
				"method determines whether the driver encrypts and decrypts the data sent between " +
				"the driver and the database server.",
				"NoEncryption",
				new String[] {
				"NoEncryption",
				"SSL"},
				false);

		// The trust store, certificate validation and host-name properties are described as
		// applying to the SSL session.
		pi.put("trustStore", "The location of the trust store used for SSL server authentication",
				"", null, false);

		pi.put("trustStorePassword", "The password needed to access the contents of the trust store",
				"", null, false);

		pi.put("validateServerCertificate", "Specifies whether the driver will validate the " +
				"server certificate returned by the database server.", "true",
				null, false);
		
		pi.put("hostNameInCertificate", "Specifies the name the driver will use to compare with " +
				"the Common Name in the certificate returned by the database server during the " +
				"SSL session establishment.","", null, false);
	}

	
	protected BaseImplConnection createImplConnection(BaseConnectionProperties connProps) {
		// Keeps the new implementation connection so that getCommunication and the escape
		// translator use it. Each call replaces the previous one.
		implConnection = new OpenEdgeImplConnection(this);

		return implConnection;
	}

	public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
		// The translator receives whatever the two fields hold at this moment.
		return new OpenEdgeEscapeTranslator(implConnection, databaseMetaData);
	}

	public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties connProps)
		throws SQLException {
		return databaseMetaData;
	}	

	
	public OpenEdgeClientCommunication getCommunication() {
		// Throws NullPointerException if createImplConnection has not yet run.
		return implConnection.comm;
	}
}
