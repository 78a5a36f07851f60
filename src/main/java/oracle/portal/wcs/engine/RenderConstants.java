package oracle.portal.wcs.engine;

/**
 * Render states of a request (attribute REQUEST_INSIDE_CLIP) and the render mode flags.
 */
public interface RenderConstants
{
  /**
   * The clip states in render order: before, inside, after.
   */
  public static final int RENDER_BEFORE_CLIP = 0;
  public static final int RENDER_INSIDE_CLIP = 1;
  public static final int RENDER_AFTER_CLIP  = 2;

  /**
   * Mode flag of the pass that only finds the charset of the input.
   */
  public static final int RENDER_MODE_CHARSET = 256;
  /**
   * Mode flag of the pass that only locates the clip by fuzzy matching.
   */
  public static final int RENDER_MODE_FUZZY   = 512;
}
