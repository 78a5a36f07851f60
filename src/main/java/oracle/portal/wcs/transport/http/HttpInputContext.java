package oracle.portal.wcs.transport.http;

import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.TransportException;

/**
 * An HTTP request to fetch and its response. Header names are lower case.
 */
public interface HttpInputContext extends InputContext
{
  public String getMethod();

  /** The request parameters, name to String[]. */
  public Hashtable getParams();

  /** The request headers (not the response's). */
  public Hashtable getHeaders();

  public String getQueryString();

  /**
   * HttpInputContextFactory sets this on every context it builds.
   */
  public TransportSessionContext getSessionContext();

  public int getTimeout();

  /**
   * Unlike the other auth getters, this may fail with HttpTransportException.
   */
  public String getAuthType() throws HttpTransportException;

  /**
   * Credentials can be changed on the context; proxy and wallet settings below have no setters.
   */
  public void setAuthType(String szType);

  public String getAuthRealm();

  public void setAuthRealm(String szRealm);

  public String getAuthUsername();

  public void setAuthUsername(String szUsername);

  public String getAuthPassword();

  public void setAuthPassword(String szPassword);

  public String getProxyHost();

  public int getProxyPort();

  public String getProxyUsername();

  public String getProxyPassword();

  public String getProxyAuthType();

  public String getProxyAuthRealm();

  public String getWalletLocation();

  public String getWalletPassword();

  /** True until the first response is received. */
  public boolean isNew();

  public void setOld();

  public void setNonStateChanged();

  public Cookie[] getResponseCookies();

  /** The response's status code. */
  public int getResponseStatus() throws TransportException;

  /** The response headers the liaison keeps (WWW-Authenticate, Expires). */
  public Hashtable getResponseHeaders() throws TransportException;
}
