package oracle.portal.wcs.client;

/**
 * Studio tracking parameters; the studio pages and engine read these names.
 */
public interface TrackingConstants
{
  public static final String ACTION_PARAM = "_orawcs_action";
  public static final String NODE_PARAM = "_orawcs_node";
  public static final String RELATION_PARAM = "_orawcs_rel";
  /**
   * Only presence counts: StudioPageJsp skips the toolbar refresh when this parameter is set.
   */
  public static final String IS_FRAME_PARAM = "_orawcs_isFrame";
}
