package oracle.portal.wcs.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.portal.wcs.util.log.Logger;

/**
 *  WC extensions to Oracle JDBC DataSource
 *   Includes ASO support, if specified in WcDataSourceInfo
 *   Specifies ASO params when creating DriverManager for pooled connections
 */
public class WcConnectionPoolDataSource extends OracleConnectionPoolDataSource
{


  private boolean m_bUseAso = false;

  public WcConnectionPoolDataSource() throws SQLException
  {
    super();
  }

  /**
   * A null info leaves URL, user and password unset and only prints to stderr, so the failure
   * shows up later when connecting, not here.
   */
  protected void init(WcDataSourceInfo info)
  {
    if (info != null)
    {
      setURL(info.getUrl());
      setUser(info.getUsername());
      setPassword(info.getPassword());
      
      setUseAso(info.isUseAso());
    }

    // allow graceful failure
    else
    {
      System.err.println("Cannot get Datasource Info");
    }
  }

  public void setUseAso(boolean bUseAso)
  {
    m_bUseAso = bUseAso;
  }

  /**
   * allow the use of the URL passed into this call
   */
  protected Connection getPhysicalConnection(String url, 
                                             String user, 
                                             String passwd) 
    throws SQLException
  {
    // Stores the URL on the inherited field, so every later connection from this data source also
    // uses it.
    m_url = url;
    return getConnection(user, passwd);
  }

  /**
   * allow the use of the user and password passed into this call
   */
  protected Connection getPhysicalConnection(String user, 
                                             String passwd)
    throws SQLException
  {
    return getConnection(user,passwd);
  }

  /**
   * use current data source URL, user, and password
   */
  protected Connection getPhysicalConnection()
    throws SQLException
  {
    return getConnection(m_user, m_password);
  } 

  /**
   * Uses DriverManager directly to ensure that the actual database Url
   * is used when creating the database connection.
   */
   public Connection getConnection(String user, String passwd)
    throws SQLException
  {
    // A null user or password is left out rather than put, since Properties rejects null values.
    Properties props = new Properties();
    if (user != null) props.put("user", user);
    if (passwd != null) props.put("password", passwd);

    if (m_bUseAso)
    {
      WcRepositoryUtils.setAso(props);
    }
  
    try
    {
      // Connects through DriverManager with m_url instead of the superclass path, so the ASO
      // properties built above reach the driver.
      return DriverManager.getConnection(m_url, props);
    }
    catch (SQLException e)
    {
      String szMessage = e.getMessage();
      // Only a message containing ORA-12645 triggers one retry with the ASO keys removed. A
      // failure of that retry propagates, and every other SQLException is rethrown unchanged.
      if (szMessage != null && szMessage.indexOf("ORA-12645") >= 0)
      {
        // ASO is not enabled on the server side
        Logger.instance.warn("ASO_NOT_ENABLED");
        
        // reset encryption properties
        WcRepositoryUtils.resetAso(props);
        
        // re-try without ASO
        return DriverManager.getConnection(m_url,props);
      }
      else
      {
        throw e;
      }
    }
  }
  
}
