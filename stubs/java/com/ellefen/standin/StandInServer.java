// Stand-in for the OpenEdge SQL server, for tests only: written from what the driver's client code
// sends and reads, with all SQL handed to an in-memory HSQLDB engine.
package com.ellefen.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.jdbc.JDBCDriver;
import org.hsqldb.jdbc.pool.JDBCXADataSource;

/**
 * A small TCP server that answers the driver as the OpenEdge SQL server would, handing all SQL,
 * transactions and XA to HSQLDB in memory: one database per login databaseName
 * (jdbc:hsqldb:mem:NAME), opened with the login's user and password. The first login creates
 * the database with its user as administrator (in MVCC mode; its one catalog is named after the
 * database in upper case, as the driver reports it); later logins are checked by the engine.
 * <p>
 * Two listeners on 127.0.0.1: plain, and SSL with the self-signed certificate in standin.p12
 * (password "standin", CN=localhost, SAN localhost and 127.0.0.1). The pre-login request is
 * answered with the port of the listener it asks for. Each accepted socket is a session served
 * by its own daemon thread. close() stops the listeners and the sessions and shuts down the
 * databases that this server created.
 */
public class StandInServer {
	private static final String KEYSTORE = "standin.p12";
	private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
	/** The engine's code for "database does not exist" (asked with ifexists=true). */
	private static final int NO_DATABASE = -465;

	private final ServerSocket plain;
	private final ServerSocket ssl;
	private final Set<Session> sessions = new HashSet<>();
	private final Map<String, JDBCXADataSource> xaSources = new HashMap<>();
	/** Databases created by this server, with the user and password of their administrator. */
	private final Map<String, String[]> created = new HashMap<>();
	private volatile String productVersion = "11.7";
	private volatile boolean littleEndian;
	private volatile boolean closed;

	private StandInServer(int port) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		plain = new ServerSocket(port, 50, loopback);
		ServerSocket s = null;
		try {
			s = sslContext().getServerSocketFactory().createServerSocket(0, 50, loopback);
		} catch (IOException | GeneralSecurityException e) {
			// no keystore: pre-login requests for SSL are answered with the SSL mismatch status
		}
		ssl = s;
	}

	/** Starts the listeners on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port) {
		StandInServer server;
		try {
			server = new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.listen(server.plain, "plain");
		if (server.ssl != null)
			server.listen(server.ssl, "ssl");
		return server;
	}

	/** Runs until killed: args[0] is the port to listen on. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StandInServer PORT");
			System.exit(2);
		}
		StandInServer server = start(Integer.parseInt(args[0]));
		System.out.println("OpenEdge stand-in server listening on 127.0.0.1:" + server.getPort()
				+ (server.getSslPort() < 0 ? " (no SSL)" : " (SSL on port " + server.getSslPort() + ")"));
		Thread.currentThread().join();
	}

	public int getPort() {
		return plain.getLocalPort();
	}

	/** The SSL listener's port, -1 when its keystore could not be loaded. */
	public int getSslPort() {
		return ssl == null ? -1 : ssl.getLocalPort();
	}

	/** The version sent at attach of later logins (default "11.7"). */
	public void setProductVersion(String version) {
		productVersion = version;
	}

	String getProductVersion() {
		return productVersion;
	}

	/** Whether later logins are answered little-endian (the attach reply says so). */
	public void setLittleEndian(boolean little) {
		littleEndian = little;
	}

	boolean isLittleEndian() {
		return littleEndian;
	}

	public void close() {
		closed = true;
		try {
			plain.close();
			if (ssl != null)
				ssl.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<Session> open;
		synchronized (sessions) {
			open = new ArrayList<>(sessions);
		}
		for (Session s : open)
			s.close();
		synchronized (this) {
			for (Map.Entry<String, String[]> db : created.entrySet()) {
				try (JDBCConnection c = open(db.getKey(), db.getValue()[0], db.getValue()[1], true);
						Statement st = c.createStatement()) {
					st.execute("SHUTDOWN");
				} catch (SQLException e) {
					// gone already, or its administrator's password changed
				}
			}
			created.clear();
			xaSources.clear();
		}
	}

	private void listen(ServerSocket listener, String name) {
		Thread t = new Thread(() -> {
			while (!closed) {
				try {
					Socket socket = listener.accept();
					socket.setTcpNoDelay(true);
					Session s = new Session(this, socket);
					synchronized (sessions) {
						sessions.add(s);
					}
					Thread st = new Thread(s, "standin-session");
					st.setDaemon(true);
					st.start();
				} catch (IOException e) {
					if (listener.isClosed())
						return;
				}
			}
		}, "standin-" + name + "-listener");
		t.setDaemon(true);
		t.start();
	}

	void ended(Session s) {
		synchronized (sessions) {
			sessions.remove(s);
		}
	}

	/** Opens an engine connection for a login; the first login to a database creates it. */
	synchronized JDBCConnection connect(String database, String user, String password) throws SQLException {
		try {
			return open(database, user, password, true);
		} catch (SQLException e) {
			if (e.getErrorCode() != NO_DATABASE)
				throw e;
		}
		// A login to a database that does not exist yet creates it, with this login's user as
		// administrator. A real OpenEdge SQL server refuses a login to a database it does not
		// serve.
		JDBCConnection c = open(database, user, password, false);
		created.put(database, new String[] { user, password });
		try {
			nameCatalog(c, database);
		} catch (SQLException refused) {
			c.close();
			throw refused;
		}
		return c;
	}

	/**
	 * Renames the engine's one catalog, PUBLIC, after the database in upper case: the driver
	 * reports that name as the catalog after login, so setting it again must find it. The name
	 * comes from the login, so it goes in as a quoted identifier, with its quotes doubled.
	 */
	private static void nameCatalog(JDBCConnection connection, String database) throws SQLException {
		String catalog = database.toUpperCase(Locale.ROOT);
		try (Statement statement = connection.createStatement()) {
			statement.execute("ALTER CATALOG PUBLIC RENAME TO \"" + catalog.replace("\"", "\"\"") + "\"");
		}
	}

	private static JDBCConnection open(String database, String user, String password, boolean ifExists) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("password", password);
		if (ifExists)
			p.setProperty("ifexists", "true");
		else
			p.setProperty("hsqldb.tx", "mvcc");
		return (JDBCConnection) JDBCDriver.getConnection("jdbc:hsqldb:mem:" + database, p);
	}

	/** One XA data source per database, so a prepared branch can be finished from any session. */
	synchronized JDBCXADataSource xaDataSource(String database) throws SQLException {
		JDBCXADataSource ds = xaSources.get(database);
		if (ds == null) {
			ds = new JDBCXADataSource();
			ds.setUrl("jdbc:hsqldb:mem:" + database);
			xaSources.put(database, ds);
		}
		return ds;
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(KEYSTORE);
		if (in == null)
			in = new FileInputStream("stubs/resources/" + KEYSTORE);
		try (InputStream s = in) {
			ks.load(s, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
