// Stand-in for Oracle JDBC's pooled-connection data source (oracle.jdbc.pool.OracleConnectionPoolDataSource):
// physical connections through DriverManager (the stand-in OracleDriver) from m_url, m_user and
// m_password; getPooledConnection goes through the overridable getPhysicalConnection().
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class OracleConnectionPoolDataSource implements ConnectionPoolDataSource
{
  static
  {
    try
    {
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch (ClassNotFoundException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  protected String m_url;
  protected String m_user;
  protected String m_password;
  private PrintWriter m_pwLog;
  private int m_iLoginTimeout;

  public OracleConnectionPoolDataSource() throws SQLException
  {
  }

  public void setURL(String szUrl)
  {
    m_url = szUrl;
  }

  public void setUser(String szUser)
  {
    m_user = szUser;
  }

  public void setPassword(String szPassword)
  {
    m_password = szPassword;
  }

  protected Connection getPhysicalConnection(String szUrl, String szUser, String szPassword) throws SQLException
  {
    Properties props = new Properties();
    if (szUser != null)
    {
      props.put("user", szUser);
    }
    if (szPassword != null)
    {
      props.put("password", szPassword);
    }
    return DriverManager.getConnection(szUrl, props);
  }

  protected Connection getPhysicalConnection(String szUser, String szPassword) throws SQLException
  {
    return getPhysicalConnection(m_url, szUser, szPassword);
  }

  protected Connection getPhysicalConnection() throws SQLException
  {
    return getPhysicalConnection(m_user, m_password);
  }

  public Connection getConnection(String szUser, String szPassword) throws SQLException
  {
    return getPhysicalConnection(m_url, szUser, szPassword);
  }

  public PooledConnection getPooledConnection() throws SQLException
  {
    return new OraclePooledConnection(getPhysicalConnection());
  }

  public PooledConnection getPooledConnection(String szUser, String szPassword) throws SQLException
  {
    return new OraclePooledConnection(getPhysicalConnection(szUser, szPassword));
  }

  public PrintWriter getLogWriter()
  {
    return m_pwLog;
  }

  public void setLogWriter(PrintWriter pw)
  {
    m_pwLog = pw;
  }

  /**
   * The timeout and the log writer are only stored in this stub and never passed to DriverManager,
   * whereas Oracle's data source applies them when it connects.
   */
  public void setLoginTimeout(int iSeconds)
  {
    m_iLoginTimeout = iSeconds;
  }

  public int getLoginTimeout()
  {
    return m_iLoginTimeout;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
