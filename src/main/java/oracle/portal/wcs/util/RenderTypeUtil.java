package oracle.portal.wcs.util;

/**
 * Names of the clipping render types: 2 renders the clipping in the portlet, 3 inline. The
 * render type is the render mode of a show; mode 1 is the studio's.
 */
public class RenderTypeUtil
{
  private static final String[] ms_arrszNames = { null, null, "Portlet", "Inline" };

  public static String getRenderType(int iRenderType)
  {
    // Codes 0 and 1 (the studio's mode included), and codes out of range, give "Unknown (n)".
    if (iRenderType > 0 && iRenderType < ms_arrszNames.length && ms_arrszNames[iRenderType] != null)
    {
      return ms_arrszNames[iRenderType];
    }
    return "Unknown (" + iRenderType + ")";
  }

  public static int getDefaultRenderType()
  {
    return 2;
  }
}
