/*
 * Holds the login for one host and port: scheme, realm, user name and password. All values are
 * fixed by the constructor and read back through getters, since there are no setters. The class is
 * serializable, so it can be stored with other serialized state.
 */
package oracle.portal.wcs.transport.http;

import java.io.Serializable;

/**
 * Credentials for one host and port.
 */
public class HttpAuthorizationInfo implements Serializable
{
  private String m_szHost;
  private int m_iPort;
  private String m_szScheme;
  private String m_szRealm;
  private String m_szUsername;
  private String m_szPassword;

  public HttpAuthorizationInfo(String szHost, int iPort, String szScheme, String szRealm,
                               String szUsername, String szPassword)
  {
    m_szHost = szHost;
    m_iPort = iPort;
    m_szScheme = szScheme;
    m_szRealm = szRealm;
    m_szUsername = szUsername;
    m_szPassword = szPassword;
  }

  public String getHost()
  {
    return m_szHost;
  }

  public int getPort()
  {
    return m_iPort;
  }

  public String getScheme()
  {
    return m_szScheme;
  }

  public String getRealm()
  {
    return m_szRealm;
  }

  public String getUsername()
  {
    return m_szUsername;
  }

  public String getPassword()
  {
    return m_szPassword;
  }

  /** The password is never shown. */
  public String toString()
  {
    // The host and port are joined by a colon, so host h and port 8080 print as h:8080, followed
    // by the scheme, realm and user.
    return "HttpAuthorizationInfo[" + m_szHost + ":" + m_iPort + ", " + m_szScheme
      + ", realm=" + m_szRealm + ", user=" + m_szUsername + "]";
  }
}
