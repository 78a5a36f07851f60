package oracle.portal.wcs.util;

/**
 * Names of the clipping render types: 1 renders the clipping in the portlet, 3 inline.
 */
public class RenderTypeUtil
{
  private static final String[] ms_arrszNames = { null, "Portlet", null, "Inline" };

  public static String getRenderType(int iRenderType)
  {
    if (iRenderType > 0 && iRenderType < ms_arrszNames.length && ms_arrszNames[iRenderType] != null)
    {
      return ms_arrszNames[iRenderType];
    }
    return "Unknown (" + iRenderType + ")";
  }

  public static int getDefaultRenderType()
  {
    return 1;
  }
}
