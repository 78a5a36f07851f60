/*
 * Builds thin-driver JDBC connection settings from three layers: built-in defaults, overridden by
 * JVM system properties, overridden again by the application context under the same keys. It
 * assembles the URL from host, port and SID, stores the user name and password in the inherited
 * fields, and reports ASO as off.
 */
package oracle.portal.wcs.repository;

import java.util.Properties;

import oracle.portal.wcs.common.ApplicationContext;

public class WcBackDoorDataSourceInfo extends WcDefaultDataSourceInfo {
  
  /**
   * Keys looked up first in the system properties and then in the application context.
   */
  private static final String BD_DB_HOST = "wcs.db.host";
  private static final String BD_DB_PORT = "wcs.db.port";
  private static final String BD_DB_SID  = "wcs.db.sid";
  private static final String BD_DB_USER = "wcs.db.username";
  private static final String BD_DB_PASS = "wcs.db.password";

  /**
   * Fallbacks used only when neither source defines the matching key.
   */
  private static final String BD_DV_DB_HOST = "db-host.example";
  private static final String BD_DV_DB_PORT = "1521";
  private static final String BD_DV_DB_SID  = "iasdb";
  private static final String BD_DV_DB_USER = "wcrsys";
  private static final String BD_DV_DB_PASS = "CHANGE_ME";
  
  public WcBackDoorDataSourceInfo() {

    Properties propsSys = System.getProperties();

    String szWcrHost = 
      propsSys.getProperty(BD_DB_HOST, BD_DV_DB_HOST);
    
    String szWcrPort = 
      propsSys.getProperty(BD_DB_PORT, BD_DV_DB_PORT);
    
    String szWcrSid  = 
      propsSys.getProperty(BD_DB_SID, BD_DV_DB_SID);
    
    String szUsername  = 
      propsSys .getProperty(BD_DB_USER, BD_DV_DB_USER);

    String szPassword  = 
      propsSys .getProperty(BD_DB_PASS, BD_DV_DB_PASS);

    // Application values take priority because each system-level result is passed in as the
    // default.
    Properties propsApp = ApplicationContext.getInstance();

    szWcrHost = 
      propsApp.getProperty(BD_DB_HOST, szWcrHost);
    
    szWcrPort = 
      propsApp.getProperty(BD_DB_PORT, szWcrPort);
    
    szWcrSid  = 
      propsApp.getProperty(BD_DB_SID, szWcrSid);
    
    // For example host h, port 1521 and SID s give "jdbc:oracle:thin:@h:1521:s".
    m_szDbUrl = new StringBuffer("jdbc:oracle:thin:@")
      .append(szWcrHost).append(":").append(szWcrPort).append(":")
      .append(szWcrSid).toString();
    
    m_szUsername = propsApp.getProperty(BD_DB_USER, szUsername);
    m_szPassword = propsApp.getProperty(BD_DB_PASS, szPassword);
  }

  public boolean isUseAso() {
    return false;
  }
}
