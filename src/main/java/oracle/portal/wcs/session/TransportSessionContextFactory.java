/*
 * Creates the transport session for a clipping key; each one built here is an
 * HttpClientTransportSessionContext.
 */
package oracle.portal.wcs.session;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.session.http.HttpClientTransportSessionContext;

public class TransportSessionContextFactory
{
  public static TransportSessionContext createTransportSessionContext(ClippingKey key)
  {
    return new HttpClientTransportSessionContext(key);
  }
}
