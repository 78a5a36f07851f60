package oracle.portal.wcs.util;

import oracle.portal.wcs.common.html.HtmlConstants;

public class HtmlUtil
{
  /**
   * True when the url starts with "javascript:" in any case; false for null.
   */
  public static boolean isJavascriptCall(String szUrl)
  {
    // regionMatches returns false for a url shorter than the prefix, so no length check is needed.
    return szUrl != null &&
      szUrl.regionMatches(true, 0, HtmlConstants.JAVASCRIPT_PREFIX, 0,
                          HtmlConstants.JAVASCRIPT_PREFIX.length());
  }
}
