/*
 * Keeps the four connection settings in protected fields that the WcDataSourceInfo getters return
 * unchanged.
 */
package oracle.portal.wcs.repository;

/**
 * Connection settings given directly (the wcr.db.* settings of the application context).
 */
public class WcDefaultDataSourceInfo implements WcDataSourceInfo
{
  protected String  m_szDbUrl;
  protected String  m_szUsername;
  protected String  m_szPassword;
  protected boolean m_bUseAso;

  /**
   * Leaves every field null or false so that a subclass such as WcRaaDataSourceInfo can assign the
   * protected fields itself.
   */
  protected WcDefaultDataSourceInfo()
  {
  }

  /**
   * The arguments come in the order username, password, URL, which differs from the field order.
   */
  public WcDefaultDataSourceInfo(String szUsername, String szPassword, String szDbUrl, boolean bUseAso)
  {
    m_szUsername = szUsername;
    m_szPassword = szPassword;
    m_szDbUrl    = szDbUrl;
    m_bUseAso    = bUseAso;
  }

  public String getUrl()
  {
    return m_szDbUrl;
  }

  public String getUsername()
  {
    return m_szUsername;
  }

  public String getPassword()
  {
    return m_szPassword;
  }

  public boolean isUseAso()
  {
    return m_bUseAso;
  }
}
