package oracle.portal.wcs.request;

/**
 * Request attributes of the studio.
 */
public interface StudioRequestConstants
{
  /** the UrlNode the page being rendered belongs to */
  public static final String REQUEST_URL_NODE = "REQUEST_URL_NODE";
}
