package oracle.portal.wcs.session;

import oracle.portal.wcs.DefaultClippingKey;

/**
 * The clipping key the studio takes from the request parameters the portal's edit page passes.
 */
public class StudioClippingKey extends DefaultClippingKey
{
  public StudioClippingKey(String szProviderId, String szPortletId,
                           String szPortletInstanceName, String szPortalUserId)
  {
    // Same four parts in the same order as DefaultClippingKey; the studio adds nothing to the key.
    super(szProviderId, szPortletId, szPortletInstanceName, szPortalUserId);
  }
}
