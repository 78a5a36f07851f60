// Stand-in for Oracle JDBC's pooled connection (oracle.jdbc.pool.OraclePooledConnection): one
// physical connection handing out logical ones whose close() rolls back what is not committed,
// restores auto-commit and tells the listeners (the pool), leaving the physical connection open.
package oracle.jdbc.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class OraclePooledConnection implements PooledConnection
{
  private Connection m_conn;
  private Vector m_vListeners = new Vector();
  private Vector m_vStmtListeners = new Vector();

  public OraclePooledConnection(Connection conn)
  {
    m_conn = conn;
  }

  public Connection getConnection() throws SQLException
  {
    if (m_conn == null)
    {
      throw new SQLException("The pooled connection is closed");
    }
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
                                               new LogicalConnection());
  }

  public void close() throws SQLException
  {
    if (m_conn != null)
    {
      m_conn.close();
      m_conn = null;
    }
  }

  public void addConnectionEventListener(ConnectionEventListener l)
  {
    m_vListeners.addElement(l);
  }

  public void removeConnectionEventListener(ConnectionEventListener l)
  {
    m_vListeners.removeElement(l);
  }

  /**
   * Statement listeners are only kept and never called in this stub. The JDBC PooledConnection
   * contract provides them so they can be told when a prepared statement is closed or fails.
   */
  public void addStatementEventListener(StatementEventListener l)
  {
    m_vStmtListeners.addElement(l);
  }

  public void removeStatementEventListener(StatementEventListener l)
  {
    m_vStmtListeners.removeElement(l);
  }

  private class LogicalConnection implements InvocationHandler
  {
    private boolean m_bClosed = false;

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      String szName = method.getName();
      if (szName.equals("isClosed"))
      {
        return Boolean.valueOf(m_bClosed);
      }
      if (szName.equals("close"))
      {
        if (!m_bClosed)
        {
          m_bClosed = true;
          closeLogical();
        }
        return null;
      }
      if (m_bClosed)
      {
        throw new SQLException("The connection is closed");
      }
      if (szName.equals("equals"))
      {
        return Boolean.valueOf(proxy == args[0]);
      }
      if (szName.equals("hashCode"))
      {
        return Integer.valueOf(System.identityHashCode(proxy));
      }
      try
      {
        return method.invoke(m_conn, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
  }

  private void closeLogical() throws SQLException
  {
    ConnectionEvent event = new ConnectionEvent(this);
    try
    {
      if (!m_conn.getAutoCommit())
      {
        m_conn.rollback();
        m_conn.setAutoCommit(true);
      }
    }
    catch (SQLException e)
    {
      event = new ConnectionEvent(this, e);
      Vector vListeners = (Vector) m_vListeners.clone();
      for (int i = 0; i < vListeners.size(); i++)
      {
        ((ConnectionEventListener) vListeners.elementAt(i)).connectionErrorOccurred(event);
      }
      throw e;
    }
    Vector vListeners = (Vector) m_vListeners.clone();
    for (int i = 0; i < vListeners.size(); i++)
    {
      ((ConnectionEventListener) vListeners.elementAt(i)).connectionClosed(event);
    }
  }
}
