package oracle.portal.wcs.repository;

import oracle.ias.repository.SchemaManager;

/**
 * Connection settings of the web clipping schema as the application server's repository access
 * (RAA) gives them. Fails with the schema manager's exception when RAA is not set up.
 */
public class WcRaaDataSourceInfo extends WcDefaultDataSourceInfo
{
  public WcRaaDataSourceInfo(boolean bUseAso)
  {
    // The settings are copied into fields once; later changes to the RAA setup do not reach this
    // instance.
    SchemaManager sm = new SchemaManager();
    m_szDbUrl    = sm.getUrl();
    m_szUsername = sm.getUser();
    m_szPassword = sm.getPassword();
    m_bUseAso    = bUseAso;
  }
}
