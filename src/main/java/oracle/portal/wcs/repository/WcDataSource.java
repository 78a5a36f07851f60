package oracle.portal.wcs.repository;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Source of the repository's database connections; close releases them all.
 */
public interface WcDataSource
{
  public Connection getConnection() throws SQLException;

  /**
   * Failures surface as SQLException, the same type getConnection throws.
   */
  public void close() throws SQLException;
}
