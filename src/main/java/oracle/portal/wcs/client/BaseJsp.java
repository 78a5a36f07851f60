package oracle.portal.wcs.client;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.request.DefaultRequestContext;

/**
 * Common part of the studio page classes.
 */
public class BaseJsp implements BridgeConstants
{
  /**
   * Sets the URL of the given JSP beside the requested one.
   */
  public static void setJsUrl(DefaultRequestContext reqCtx, HttpServletRequest request, String szJspName)
  {
    String szUrl = request.getRequestURL().toString();
    // getRequestURL carries no query string. For example, ".../studio/page.jsp" with "help.jsp"
    // gives ".../studio/help.jsp".
    int index = szUrl.lastIndexOf('/');
    reqCtx.setJsUrl((index >= 0) ? szUrl.substring(0, index + 1) + szJspName : szJspName);
  }

  /**
   * A fresh table of the request parameters that carry the context's clipping key.
   */
  public Hashtable getClippingKeyValues(DefaultRequestContext reqCtx)
  {
    ClippingKey key = reqCtx.getClippingKey();
    // Hashtable refuses null values, so all four parts of the key must be set.
    Hashtable ht = new Hashtable();
    ht.put(PROVIDER_ID_PARAM, key.getProviderId());
    ht.put(PORTLET_ID_PARAM, key.getPortletId());
    ht.put(INSTANCE_NAME_PARAM, key.getPortletInstanceName());
    ht.put(USER_ID_PARAM, key.getPortalUserId());
    return ht;
  }
}
