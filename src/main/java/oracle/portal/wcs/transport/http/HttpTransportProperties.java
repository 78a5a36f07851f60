package oracle.portal.wcs.transport.http;

import java.io.Serializable;
import java.util.StringTokenizer;

import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.HttpHeaderConstants;

/**
 * Proxy and wallet settings of the HTTP transport. The values are read from
 * the ApplicationContext on each call, since provider.xml sets them after the
 * context is cleared.
 */
public class HttpTransportProperties implements Serializable
{
  /**
   * One shared instance. It holds no state, since every getter reads the ApplicationContext again.
   */
  private static HttpTransportProperties ms_self = new HttpTransportProperties();

  public static HttpTransportProperties getInstance()
  {
    return ms_self;
  }

  private HttpTransportProperties()
  {
  }

  private static String get(String szName)
  {
    ApplicationContext ac = ApplicationContext.getInstance();
    // Without an application context every property reads as null, so the proxy port falls back to
    // the default.
    return (ac == null) ? null : ac.getProperty(szName);
  }

  public String getProxyHost()
  {
    String szHost = get(ApplicationContext.WC_HTTP_PROXY_HOST);
    // A blank host counts as none; otherwise surrounding spaces are dropped.
    return (szHost == null || szHost.trim().length() == 0) ? null : szHost.trim();
  }

  /** The configured proxy port, 80 when none or not a number. */
  public int getProxyPort()
  {
    String szPort = get(ApplicationContext.WC_HTTP_PROXY_PORT);
    try
    {
      // A missing value throws NullPointerException here and is caught like a bad number, so both
      // give the default port.
      return Integer.parseInt(szPort.trim());
    }
    catch (Exception e)
    {
      return HttpHeaderConstants.DEFAULT_HTTP_PORT;
    }
  }

  public String getProxyUsername()
  {
    return get(ApplicationContext.WC_HTTP_PROXY_USERNAME);
  }

  public String getProxyPassword()
  {
    return get(ApplicationContext.WC_HTTP_PROXY_PASSWORD);
  }

  public String getProxyAuthType()
  {
    return get(ApplicationContext.WC_HTTP_PROXY_AUTH_TYPE);
  }

  public String getProxyAuthRealm()
  {
    return get(ApplicationContext.WC_HTTP_PROXY_AUTH_REALM);
  }

  public String getWalletLocation()
  {
    return get(ApplicationContext.WC_WALLET_LOCATION);
  }

  public String getWalletPassword()
  {
    return get(ApplicationContext.WC_WALLET_PASSWORD);
  }

  /**
   * Whether the (lower-case) host is on the no-proxy list. An entry matches
   * the host itself and its sub-domains; a leading "*" or "." stands for any
   * prefix, as in "*.example.com".
   */
  public boolean matchNonProxy(String szHost)
  {
    String szList = get(ApplicationContext.WC_HTTP_NO_PROXY_LIST);
    if (szHost == null || szList == null)
      return false;

    StringTokenizer st = new StringTokenizer(szList, ApplicationContext.WC_HTTP_NO_PROXY_DELIMITER);
    while (st.hasMoreTokens())
    {
      // Entries are lower-cased but the host is not, so callers must pass the host in lower case.
      String szEntry = st.nextToken().trim().toLowerCase();
      if (szEntry.startsWith("*"))
        szEntry = szEntry.substring(1);
      if (szEntry.startsWith("."))
        szEntry = szEntry.substring(1);
      // An entry of just "*" or "." is empty after stripping and matches nothing.
      if (szEntry.length() == 0)
        continue;
      // The added dot keeps "example.com" from matching "myexample.com", while "a.example.com"
      // matches.
      if (szHost.equals(szEntry) || szHost.endsWith("." + szEntry))
        return true;
    }
    return false;
  }
}
