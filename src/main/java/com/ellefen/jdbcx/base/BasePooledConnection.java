package com.ellefen.jdbcx.base;

import com.ellefen.jdbc.base.BaseConnection;
import com.ellefen.jdbc.base.BaseDatabaseMetaData;
import com.ellefen.jdbc.base.BaseLocalMessages;
import com.ellefen.jdbc.base.BaseStatement;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection handed out as logical connections. Each logical connection is a proxy over
 * java.sql.Connection: its close() only marks it closed and tells the listeners connectionClosed,
 * later calls on it give NO_LONGER_VALID, and an SQLException with a SQLState of class 08 from the
 * physical connection tells them connectionErrorOccurred. A new getConnection() closes the previous
 * logical connection. close() closes the physical connection.
 */
public class BasePooledConnection implements PooledConnection
{
	protected BaseConnection physicalConnection;
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
	private Handle handle;

	public BasePooledConnection(BaseConnection physicalConnection)
	{
		this.physicalConnection = physicalConnection;
	}

	public synchronized Connection getConnection() throws SQLException
	{
		physicalConnection.checkClosed();
		if (handle != null)
			handle.closed = true;
		handle = new Handle();
		return (Connection) Proxy.newProxyInstance(BasePooledConnection.class.getClassLoader(), new Class<?>[] { Connection.class }, handle);
	}

	public void close() throws SQLException
	{
		physicalConnection.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.add(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.remove(listener);
	}

	/** Keeps nothing: no statement events are raised, so there is no listener to tell. */
	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	/** Nothing to remove: addStatementEventListener keeps no listener. */
	public void removeStatementEventListener(StatementEventListener listener)
	{
	}

	private void notifyListeners(SQLException error)
	{
		ConnectionEvent event = new ConnectionEvent(this, error);
		for (ConnectionEventListener listener : listeners) {
			if (error == null)
				listener.connectionClosed(event);
			else
				listener.connectionErrorOccurred(event);
		}
	}

	/** One logical connection. */
	private class Handle implements InvocationHandler
	{
		volatile boolean closed;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			switch (method.getName()) {
			case "close":
				if (!closed) {
					closed = true;
					notifyListeners(null);
				}
				return null;
			case "isClosed":
				return closed || physicalConnection.isClosed();
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "Logical connection on " + physicalConnection;
			}
			if (closed)
				throw physicalConnection.exceptions.getException(BaseLocalMessages.NO_LONGER_VALID);
			Object result;
			try {
				result = method.invoke(physicalConnection, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException) {
					String state = ((SQLException) cause).getSQLState();
					if (state != null && state.startsWith("08"))
						notifyListeners((SQLException) cause);
				}
				throw cause;
			}
			// What the logical connection makes answers getConnection with it, so that closing
			// that stays the pool's event.
			if (result instanceof BaseStatement)
				((BaseStatement) result).logicalConnection = (Connection) proxy;
			else if (result instanceof BaseDatabaseMetaData)
				((BaseDatabaseMetaData) result).logicalConnection = (Connection) proxy;
			return result;
		}
	}
}
