// Stand-in for the Oracle JDBC thin driver (oracle.jdbc.driver.OracleDriver): registers itself with
// DriverManager and maps jdbc:oracle:thin:[user[/password]]@HOST:PORT:SID to an H2 database in
// Oracle mode, a file per SID under the directory of system property wcs.stub.db.dir (default
// target/oracle-db). Host and port are not used. It drops the oracle.net.* properties and offers
// the dictionary view TAB(TNAME) listing the user's tables.
package oracle.jdbc.driver;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
  /**
   * Only the thin form ending in HOST:PORT:SID matches. For other URLs, such as the
   * @//host:port/service form that the Oracle thin driver also accepts, connect returns null in
   * this stub.
   */
  private static final Pattern MS_URL =
    Pattern.compile("jdbc:oracle:thin:(?:([^/@]+)(?:/([^@]*))?)?@([^:/]+):(\\d+):(\\w+)");

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String szUrl, Properties info) throws SQLException
  {
    Matcher m = (szUrl == null) ? null : MS_URL.matcher(szUrl);
    if ((m == null) || !m.matches())
    {
      return null;
    }
    Properties props = new Properties();
    if (m.group(1) != null)
    {
      props.setProperty("user", m.group(1));
      props.setProperty("password", (m.group(2) == null) ? "" : m.group(2));
    }
    for (Enumeration e = info.propertyNames(); e.hasMoreElements(); )
    {
      String szName = (String) e.nextElement();
      if (!szName.startsWith("oracle.net."))
      {
        props.setProperty(szName, info.getProperty(szName));
      }
    }
    File fDb = new File(System.getProperty("wcs.stub.db.dir", "target/oracle-db"), m.group(5));
    Connection conn = new org.h2.Driver().connect("jdbc:h2:file:" + fDb.getAbsolutePath()
                                                  + ";MODE=Oracle;AUTO_SERVER=TRUE", props);
    Statement stmt = conn.createStatement();
    try
    {
      stmt.execute("CREATE VIEW IF NOT EXISTS TAB(TNAME) AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                   + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA");
    }
    finally
    {
      stmt.close();
    }
    return conn;
  }

  public boolean acceptsURL(String szUrl)
  {
    return (szUrl != null) && MS_URL.matcher(szUrl).matches();
  }

  public DriverPropertyInfo[] getPropertyInfo(String szUrl, Properties info)
  {
    return new DriverPropertyInfo[] {
      new DriverPropertyInfo("user", info.getProperty("user")),
      new DriverPropertyInfo("password", info.getProperty("password")) };
  }

  public int getMajorVersion()
  {
    // The stub reports a fixed 1.0, whereas the Oracle driver reports the numbers of its own
    // release.
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
