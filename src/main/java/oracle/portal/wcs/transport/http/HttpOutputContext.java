package oracle.portal.wcs.transport.http;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.transport.OutputContext;

/**
 * Output context of an HTTP response.
 */
public interface HttpOutputContext extends OutputContext
{
  /**
   * @param iExpires lifetime in minutes
   */
  public void writeCookie(Cookie c, int iExpires) throws IOException;

  /**
   * An HTTP status code for the response, such as 200 or 302.
   */
  public void setStatus(int iStatusCode);

  public void setHeaders(Hashtable htHeaders);
}
