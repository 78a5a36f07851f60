package oracle.portal.wcs.transport.http;

import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.transport.TransportException;

/**
 * Sends the request of an HttpInputContext and gives its response.
 */
public interface HttpTransportLiaison
{
  public void open() throws TransportException;

  public void close() throws TransportException;

  public InputStream getInputStream() throws TransportException;

  /**
   * The URI finally fetched, which can differ from the one requested after redirects.
   */
  public String getEffectiveUri() throws TransportException;

  public String getContentType() throws TransportException;

  /** The response headers kept (WWW-Authenticate, Expires). */
  public Hashtable getHeaders() throws TransportException;

  /**
   * The HTTP status code of the response.
   */
  public int getStatus() throws TransportException;

  /** Milliseconds the request took. */
  public int getTimeConsumed();

  /** The cookies of the transport session. */
  public Cookie[] getResponseCookies();
}
