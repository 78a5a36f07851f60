/*
 * Holds the four strings of a clipping key as a value. equals compares them field by field against
 * any ClippingKey, and two null fields count as equal. hashCode and toString both derive from the
 * colon-joined text, so two instances of this class with equal fields also hash alike.
 */
package oracle.portal.wcs;

/**
 * Value key of four strings. toString() joins them with ':' in the SQL column order
 * (provider, portlet, instance, user), the same form as the bridge-data key.
 */
public class DefaultClippingKey implements ClippingKey
{
  protected String m_szProviderId;
  protected String m_szPortletId;
  protected String m_szPortletInstanceName;
  protected String m_szPortalUserId;

  public DefaultClippingKey(String szProviderId, String szPortletId,
                            String szPortletInstanceName, String szPortalUserId)
  {
    m_szProviderId = szProviderId;
    m_szPortletId = szPortletId;
    m_szPortletInstanceName = szPortletInstanceName;
    m_szPortalUserId = szPortalUserId;
  }

  public String getProviderId() { return m_szProviderId; }
  public String getPortletId() { return m_szPortletId; }
  public String getPortletInstanceName() { return m_szPortletInstanceName; }
  public String getPortalUserId() { return m_szPortalUserId; }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    // Any ClippingKey implementation can match, not only this class, so the other side is read
    // through its getters.
    if (!(o instanceof ClippingKey))
      return false;
    ClippingKey ck = (ClippingKey)o;
    return same(m_szProviderId, ck.getProviderId()) && same(m_szPortletId, ck.getPortletId())
      && same(m_szPortletInstanceName, ck.getPortletInstanceName())
      && same(m_szPortalUserId, ck.getPortalUserId());
  }

  public int hashCode()
  {
    // Hashing the joined text keeps hashCode in step with equals, since equal fields give equal
    // text; for example, the fields p, 1, i, u hash as "p:1:i:u".
    return toString().hashCode();
  }

  public String toString()
  {
    // A null field is appended as the text null, and ':' inside a field is not escaped.
    return new StringBuffer().append(m_szProviderId).append(':').append(m_szPortletId).append(':')
      .append(m_szPortletInstanceName).append(':').append(m_szPortalUserId).toString();
  }

  private static boolean same(String sz1, String sz2)
  {
    // Two nulls match; a null and a non-null never match.
    return (sz1 == null) ? sz2 == null : sz1.equals(sz2);
  }
}
