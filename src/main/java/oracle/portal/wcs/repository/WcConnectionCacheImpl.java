/*
 * A JDBC connection cache set up from a WcDataSourceInfo. It attaches a pool data source built
 * from the same info, limits the cache to ten connections with a dynamic scheme and a statement
 * cache of ten, and hands out connections with auto-commit off, so callers must commit or roll
 * back.
 */
package oracle.portal.wcs.repository;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class WcConnectionCacheImpl extends OracleConnectionCacheImpl implements WcDataSource
{
    private static final int MIN_CONN_SIZE = 0;
    private static final int MAX_CONN_SIZE = 10;
    private static final int STMT_CACHE_SIZE = 10;
    
    public WcConnectionCacheImpl(WcDataSourceInfo info) throws SQLException
    {
        WcConnectionPoolDataSource wcpds = new WcConnectionPoolDataSource();
        // The pool data source and this cache both receive the URL and credentials before the pool
        // is attached.
        wcpds.init(info);
        
        init(info);
        
        setConnectionPoolDataSource(wcpds);
        // A minimum of 0 means no connections are opened in advance.
        setMinLimit(MIN_CONN_SIZE);
        setMaxLimit(MAX_CONN_SIZE);
        setCacheScheme(DYNAMIC_SCHEME);
        setStmtCacheSize(STMT_CACHE_SIZE);
    }
    
  /**
   * Returns a pooled connection with auto commit turned off.
   */
  public Connection getConnection() throws SQLException {
    Connection conn = super.getConnection();
    conn.setAutoCommit(false);
    return conn;
  }
    
  private void init(WcDataSourceInfo info) throws SQLException
  {
    // With a null info the URL and credentials stay unset, a message goes to standard error, and
    // the constructor still finishes setting up the cache.
    if (info != null) {
      setURL(info.getUrl());
      setUser(info.getUsername());
      setPassword(info.getPassword());
    }
    else System.err.println("Cannot get Datasource Info");
  }
}
