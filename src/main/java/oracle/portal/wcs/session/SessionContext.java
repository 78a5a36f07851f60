package oracle.portal.wcs.session;

import java.io.Serializable;

import oracle.portal.wcs.ClippingKey;

/**
 * The studio's state for one clipping key, kept in the HTTP session under the key's string form.
 */
public interface SessionContext extends Serializable
{
  public ClippingKey getClippingKey();
  public TransportSessionContext getTransportSessionContext();
  public Object getAttribute(String szName);
  /**
   * Values may be serialized with the HTTP session; DefaultSessionContext treats null as removal.
   */
  public void setAttribute(String szName, Object oValue);
}
