package oracle.portal.wcs.client;

import java.util.Locale;

/**
 * Help texts of the studio toolbar; action-specific keys are "<action>.<key>" in the bundle.
 */
public class HelpJsp
{
  public static String getString(Locale locale, String szKey)
  {
    return ClientMessagesUtil.getMessage(locale, szKey);
  }

  public static String getString(Locale locale, String szAction, String szKey)
  {
    // For example, action "browse" with key "title" looks up "browse.title".
    return ClientMessagesUtil.getMessage(locale, szAction + "." + szKey);
  }
}
