/*
 * Copies an OpenEdgeDataSource's settings back from a JNDI Reference, reading each address under
 * the same name that OpenEdgeDataSource.implAddProperties uses when writing it. Every field except
 * validateServerCertificate is assigned directly, so the setters' null handling and
 * setServiceName's port bookkeeping do not run here. A name missing from the Reference leaves that
 * field at its current value.
 */
package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbcx.base.BaseDataSource;
import com.ellefen.jdbcx.base.BaseDataSourceFactory;

import javax.naming.Reference;

public class OpenEdgeDataSourceFactory extends BaseDataSourceFactory {
	private static String footprint = "$Revision:   1.2.3.1  $";

	/**
	 * The cast requires ds to be an OpenEdgeDataSource and throws ClassCastException otherwise.
	 * Each lookup sits in its own try block: Reference.get returns null for an absent name,
	 * calling getContent on that null throws NullPointerException, and the catch lets the
	 * remaining properties still load.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource ds) {
		OpenEdgeDataSource oeds = (OpenEdgeDataSource) ds;

		try {
			// The text is copied as is. For int properties such as cursorHoldability, a
			// non-numeric value surfaces only later, when its int getter parses it.
			oeds.codePage = (String) ref.get("codePage").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.clientLanguage = (String) ref.get("clientLanguage")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.clobCodePage = (String) ref.get("clobCodePage").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.connectionLog = (String) ref.get("connectionLog").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.cursorHoldability = (String) ref.get("cursorHoldability")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.dateFormat = (String) ref.get("dateFormat").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.defaultSchema = (String) ref.get("defaultSchema").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.idleConnectionTimeout = (String) ref.get("idleConnectionTimeout")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.isolationLevel = (String) ref.get("isolationLevel")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.lockWaitTimeout = (String) ref.get("lockWaitTimeout")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.maxOpenCursors = (String) ref.get("maxOpenCursors")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.maxXids = (String) ref.get("maxXids")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.numericFormat = (String) ref.get("numericFormat")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.privateBuffers = (String) ref.get("privateBuffers")
					.getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.promsgsCharSet = (String) ref.get("promsgsCharSet").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.queryTimeout = (String) ref.get("queryTimeout").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.serverLog = (String) ref.get("serverLog").getContent();
		} catch (NullPointerException e) {
		}
		try {
			// Assigned straight to the field, so the base port is neither parked in
			// savedPortNumber nor set to -1 as setServiceName would do.
			oeds.serviceName = (String) ref.get("serviceName").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.sqlDebug = (String) ref.get("sqlDebug").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.statementCacheSize  = (String) ref.get("statementCacheSize").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.tempStoreDisk  = (String) ref.get("tempStoreDisk").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.threadStackSize = (String) ref.get("threadStackSize").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.userType = (String) ref.get("userType").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.W = (String) ref.get("W").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.Z = (String) ref.get("Z").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future1 = (String) ref.get("future1").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future2 = (String) ref.get("future2").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future3 = (String) ref.get("future3").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future4 = (String) ref.get("future4").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future5 = (String) ref.get("future5").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.future6 = (String) ref.get("future6").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.encryptionMethod = (String) ref.get("encryptionMethod").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.trustStore = (String) ref.get("trustStore").getContent();
		} catch (NullPointerException e) {
		}
		try {
			oeds.trustStorePassword = (String) ref.get("trustStorePassword").getContent();
		} catch (NullPointerException e) {
		}
		try {
			// This is the only property set through its setter. new Boolean(String) gives true
			// only for "true" in any letter case; "false", other text or null content give false.
			// An absent address throws NullPointerException in ref.get(...).getContent() and keeps
			// the current value, which starts as true.
			oeds.setValidateServerCertificate (new Boolean((String) ref.get("validateServerCertificate").getContent()).booleanValue());
		} catch (NullPointerException e) {
		}
		try {
			oeds.hostNameInCertificate = (String) ref.get("hostNameInCertificate").getContent();
		} catch (NullPointerException e) {
		}
	}
}
