package oracle.portal.wcs;

import java.io.Serializable;

/**
 * Identifies one clipping: provider id, portlet id, portlet instance and portal user.
 * Implementations compare by value; toString() is the stable name of the key.
 */
public interface ClippingKey extends Serializable
{
  /**
   * Any part may be null; DefaultClippingKey counts two null parts as equal.
   */
  public String getProviderId();
  public String getPortletId();
  public String getPortletInstanceName();
  public String getPortalUserId();
}
