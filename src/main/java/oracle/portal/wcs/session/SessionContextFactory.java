/*
 * Builds studio session contexts: either an HttpSessionContext from the given HTTP session, or a
 * DefaultSessionContext holding its own attributes.
 */
package oracle.portal.wcs.session;

import javax.servlet.http.HttpSession;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.session.http.HttpSessionContext;

public class SessionContextFactory
{
  public static SessionContext createSessionContext(ClippingKey key, HttpSession httpSession,
                                                    TransportSessionContext tsc)
  {
    return new HttpSessionContext(key, httpSession, tsc);
  }

  public static SessionContext createDefaultSessionContext(ClippingKey key)
  {
    // The default context gets a fresh transport session for the same key.
    return new DefaultSessionContext(key, TransportSessionContextFactory.createTransportSessionContext(key));
  }
}
