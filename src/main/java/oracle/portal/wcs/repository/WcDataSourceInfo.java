package oracle.portal.wcs.repository;

/**
 * Where and as whom the repository connects.
 */
public interface WcDataSourceInfo
{
  /**
   * Database address the data source connects to, used with the username and password below.
   */
  public String getUrl();

  public String getUsername();

  public String getPassword();

  public boolean isUseAso();
}
