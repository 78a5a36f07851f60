package oracle.portal.wcs.client;

/**
 * Request parameters of the portal-to-studio bridge that carry the clipping key.
 */
public interface BridgeConstants
{
  /**
   * Changing a value changes the parameter name the pages send and read.
   */
  public static final String PROVIDER_ID_PARAM = "_orawcs_providerId";
  public static final String PORTLET_ID_PARAM = "_orawcs_portletId";
  public static final String INSTANCE_NAME_PARAM = "_orawcs_instanceName";
  public static final String USER_ID_PARAM = "_orawcs_userId";
}
