package oracle.portal.wcs.provider.info;

/**
 * The repository settings of provider.xml (&lt;repositoryInfo&gt;): whether RAA gives the
 * connection, else the database host, port, SID, user and encrypted password, and whether ASO is used.
 */
public class DatabaseInformation
{
  private boolean m_bUsingRAA = false;
  private String m_szHost;
  /**
   * The port is 0 until set, and the URL is then built with ":0:".
   */
  private int m_iPort;
  private String m_szSid;
  private String m_szUsername;
  private String m_szPassword;
  private boolean m_bUsingASO = false;

  public void setUsingRAA(boolean bUsingRAA)
  {
    m_bUsingRAA = bUsingRAA;
  }

  public boolean isUsingRAA()
  {
    return m_bUsingRAA;
  }

  public void setDatabaseHost(String szHost)
  {
    m_szHost = szHost;
  }

  public void setDatabasePort(int iPort)
  {
    m_iPort = iPort;
  }

  public void setDatabaseSid(String szSid)
  {
    m_szSid = szSid;
  }

  /**
   * @param bWithUsername whether the user name goes into the URL (thin driver's user@ form)
   * @return jdbc:oracle:thin:[user]@host:port:sid, or null when host or SID is not set
   */
  public String getConnectionUrl(boolean bWithUsername)
  {
    // The port is not checked; only host and SID are required.
    if ((m_szHost == null) || (m_szSid == null))
    {
      return null;
    }
    StringBuffer sb = new StringBuffer("jdbc:oracle:thin:");
    // The user name is added only when asked for and set; the password never goes into the URL.
    if (bWithUsername && (m_szUsername != null))
    {
      sb.append(m_szUsername);
    }
    // Host h, port 1521, SID s, user u give "jdbc:oracle:thin:u@h:1521:s".
    return sb.append('@').append(m_szHost).append(':').append(m_iPort).append(':').append(m_szSid).toString();
  }

  public void setDatabaseUsername(String szUsername)
  {
    m_szUsername = szUsername;
  }

  public String getDatabaseUsername()
  {
    return m_szUsername;
  }

  /** @param szPassword the password as SecurityUtil.decrypt reads it */
  public void setDatabasePassword(String szPassword)
  {
    m_szPassword = szPassword;
  }

  /** @return the encrypted password */
  public String getDatabasePassword()
  {
    return m_szPassword;
  }

  public void setUsingASO(boolean bUsingASO)
  {
    m_bUsingASO = bUsingASO;
  }

  public boolean isUsingASO()
  {
    return m_bUsingASO;
  }
}
