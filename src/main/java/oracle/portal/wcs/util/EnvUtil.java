package oracle.portal.wcs.util;

import java.io.File;

/**
 * Defaults taken from the installation home when running standalone.
 */
public class EnvUtil
{
  /**
   * The system property "oracle.home", else the environment variable ORACLE_HOME; null if neither.
   */
  public static String getOracleHome()
  {
    String szHome = System.getProperty("oracle.home");
    if (szHome == null || szHome.length() == 0)
    {
      szHome = System.getenv("ORACLE_HOME");
    }
    // An empty value counts as unset, for both the property and the variable.
    return (szHome == null || szHome.length() == 0) ? null : szHome;
  }

  /**
   * The wallet directory under the home, null if there is none.
   */
  public static String getTrustedCertPath(String szOracleHome)
  {
    // A null home is accepted; the path then resolves against the current directory.
    File f = new File(szOracleHome, "wallet");
    return f.isDirectory() ? f.getPath() : null;
  }

  /**
   * cache.xml in the home, null if there is none.
   */
  public static String getCacheXmlPath(String szOracleHome)
  {
    File f = new File(szOracleHome, "cache.xml");
    return f.isFile() ? f.getPath() : null;
  }
}
