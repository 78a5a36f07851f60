// Stand-in for Oracle JDBC's connection cache (oracle.jdbc.pool.OracleConnectionCacheImpl): caching is
// handed to H2's JdbcConnectionPool over the connection pool data source (by default one built from
// setURL/setUser/setPassword). The pool keeps at most the max limit of connections, on first use opens the min
// limit; with cache scheme 1 (dynamic) a request beyond the max limit gets a connection of
// its own, closed when it is closed; other schemes wait for a free one. The statement cache is left
// to H2, which keeps one per session.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcConnectionPool;

public class OracleConnectionCacheImpl
{
  public static final int DYNAMIC_SCHEME = 1;

  private ConnectionPoolDataSource m_cpds;
  private String m_szUrl;
  private String m_szUser;
  private String m_szPassword;
  private int m_iMinLimit = 0;
  private int m_iMaxLimit = 1;
  private int m_iCacheScheme = DYNAMIC_SCHEME;
  private int m_iStmtCacheSize = 0;
  private JdbcConnectionPool m_pool;

  public OracleConnectionCacheImpl() throws SQLException
  {
  }

  public void setConnectionPoolDataSource(ConnectionPoolDataSource cpds) throws SQLException
  {
    m_cpds = cpds;
  }

  public void setURL(String szUrl)
  {
    m_szUrl = szUrl;
  }

  public void setUser(String szUser)
  {
    m_szUser = szUser;
  }

  public void setPassword(String szPassword)
  {
    m_szPassword = szPassword;
  }

  public synchronized void setMinLimit(int iMin) throws SQLException
  {
    m_iMinLimit = iMin;
  }

  public synchronized void setMaxLimit(int iMax) throws SQLException
  {
    m_iMaxLimit = iMax;
    if (m_pool != null)
    {
      m_pool.setMaxConnections(iMax);
    }
  }

  public void setCacheScheme(int iScheme) throws SQLException
  {
    m_iCacheScheme = iScheme;
  }

  public void setStmtCacheSize(int iSize) throws SQLException
  {
    m_iStmtCacheSize = iSize;
  }

  public synchronized Connection getConnection() throws SQLException
  {
    if (m_pool == null)
    {
      openPool();
    }
    if ((m_iCacheScheme == DYNAMIC_SCHEME) && (m_pool.getActiveConnections() >= m_iMaxLimit))
    {
      final PooledConnection pc = m_cpds.getPooledConnection();
      pc.addConnectionEventListener(new ConnectionEventListener()
        {
          public void connectionClosed(ConnectionEvent event)
          {
            closeQuietly(pc);
          }

          public void connectionErrorOccurred(ConnectionEvent event)
          {
            closeQuietly(pc);
          }
        });
      return pc.getConnection();
    }
    return m_pool.getConnection();
  }

  /** Closes the cached connections. */
  public synchronized void close() throws SQLException
  {
    if (m_pool != null)
    {
      m_pool.dispose();
      m_pool = null;
    }
  }

  private void openPool() throws SQLException
  {
    if (m_cpds == null)
    {
      OracleConnectionPoolDataSource ocpds = new OracleConnectionPoolDataSource();
      ocpds.setURL(m_szUrl);
      ocpds.setUser(m_szUser);
      ocpds.setPassword(m_szPassword);
      m_cpds = ocpds;
    }
    m_pool = JdbcConnectionPool.create(m_cpds);
    m_pool.setMaxConnections(m_iMaxLimit);
    Connection[] aConns = new Connection[m_iMinLimit];
    try
    {
      for (int i = 0; i < aConns.length; i++)
      {
        aConns[i] = m_pool.getConnection();
      }
    }
    finally
    {
      for (int i = 0; i < aConns.length; i++)
      {
        if (aConns[i] != null)
        {
          aConns[i].close();
        }
      }
    }
  }

  private static void closeQuietly(PooledConnection pc)
  {
    try
    {
      pc.close();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }
}
