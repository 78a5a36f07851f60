package oracle.portal.wcs.provider;

import oracle.portal.wcs.util.UrlUtil;

/**
 * Helpers of the provider render.
 */
public class WcProviderUtils
{
  /**
   * The base the page markup after a clip resolves against: the directory of
   * the given URI ("http://host/a/b.jsp?x" gives "http://host/a/"); null if
   * the URI is not absolute.
   */
  public static String getPortalBase(String szRemoteUri)
  {
    // A URI without a host name gives null.
    if (szRemoteUri == null || UrlUtil.getHostname(szRemoteUri) == null)
      return null;
    return UrlUtil.resolveBaseUri(szRemoteUri, ".");
  }
}
