package oracle.portal.wcs.session;

import java.util.Hashtable;

import oracle.portal.wcs.ClippingKey;

/**
 * Session context holding its attributes itself, so they stay readable while the context is
 * being unbound from its HTTP session.
 */
public class DefaultSessionContext implements SessionContext
{
  protected ClippingKey m_key;
  protected TransportSessionContext m_tsc;
  /**
   * Hashtable takes no null values, hence setAttribute turns a null value into a removal. Values
   * travel with the context when it is serialized.
   */
  protected Hashtable m_htAttributes = new Hashtable();

  public DefaultSessionContext(ClippingKey key, TransportSessionContext tsc)
  {
    m_key = key;
    m_tsc = tsc;
  }

  public ClippingKey getClippingKey()
  {
    return m_key;
  }

  public TransportSessionContext getTransportSessionContext()
  {
    return m_tsc;
  }

  /**
   * A null name throws NullPointerException, as Hashtable does.
   */
  public Object getAttribute(String szName)
  {
    return m_htAttributes.get(szName);
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(String szName, Object oValue)
  {
    if (oValue == null)
      m_htAttributes.remove(szName);
    else
      m_htAttributes.put(szName, oValue);
  }
}
