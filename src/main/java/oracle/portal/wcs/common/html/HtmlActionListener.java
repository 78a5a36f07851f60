package oracle.portal.wcs.common.html;

import java.util.Locale;

/**
 * Gives the script written at the start of a rendered page, which ties the page to the studio's
 * actions.
 */
public interface HtmlActionListener
{
  /**
   * The locale picks the language of any text the returned script embeds.
   */
  public String insertJavascript(Locale locale);
}
