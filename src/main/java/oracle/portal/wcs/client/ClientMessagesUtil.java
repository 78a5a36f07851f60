package oracle.portal.wcs.client;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Studio texts from the StudioMessages bundle, in the given locale (default locale when null).
 */
public class ClientMessagesUtil
{
  static final String MESSAGES_BUNDLE = "oracle.portal.wcs.client.StudioMessages";

  public static String getMessage(Locale loc, String szKey)
  {
    // A missing bundle or key raises MissingResourceException; the key is never returned in place
    // of a text.
    ResourceBundle rb = ResourceBundle.getBundle(MESSAGES_BUNDLE, (loc == null) ? Locale.getDefault() : loc);
    return rb.getString(szKey);
  }
}
