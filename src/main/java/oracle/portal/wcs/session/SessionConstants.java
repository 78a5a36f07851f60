package oracle.portal.wcs.session;

/**
 * Names of the session context attributes.
 */
public interface SessionConstants
{
  /**
   * Keys for SessionContext.getAttribute and setAttribute.
   */
  public static final String SESSION_BRIDGE_DATA_OBJECT = "SESSION_BRIDGE_DATA_OBJECT";
  public static final String SESSION_CLIPPING_DEF = "SESSION_CLIPPING_DEF";
}
