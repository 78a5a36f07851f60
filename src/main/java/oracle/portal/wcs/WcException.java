/*
 * Tags an exception with a message id and one optional argument. The message is built only when
 * asked for: the id is looked up in a resource bundle for the locale, and the argument fills its
 * {0}. When the bundle or the entry is missing, the bare argument is used instead.
 */
package oracle.portal.wcs;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception carrying a WCS-xxx id (see exmsgs.WcExceptionConstants). getMessage() gives the id
 * and the text of the id from the WcExceptionMessages bundle, with the argument as {0}.
 */
public class WcException extends Exception
{
  private static final String WCEXCEPTION_RESOURCE_BUNDLE_BASE_NAME = "oracle.portal.wcs.exmsgs.WcExceptionMessages";

  protected String m_szMsgId;
  protected Object m_oArg;

  public WcException(String szMsgId)
  {
    super(szMsgId);
    m_szMsgId = szMsgId;
  }

  public WcException(String szMsgId, Object oArg)
  {
    this(szMsgId);
    m_oArg = oArg;
  }

  public WcException(String szMsgId, Throwable cause)
  {
    // With a cause, the cause's message (null when there is no cause) becomes the {0} argument.
    this(szMsgId, (Object)(cause == null ? null : cause.getMessage()));
    initCause(cause);
  }

  public String getMessageId()
  {
    return m_szMsgId;
  }

  public String getMessage()
  {
    return getLocalizedMessage(Locale.getDefault());
  }

  public String getLocalizedMessage(Locale loc)
  {
    String szText;
    try
    {
      ResourceBundle rb = ResourceBundle.getBundle(WCEXCEPTION_RESOURCE_BUNDLE_BASE_NAME, loc);
      // A null argument fills {0} with empty text, and trim removes blanks left at the ends.
      szText = MessageFormat.format(rb.getString(m_szMsgId), new Object[] { (m_oArg == null) ? "" : String.valueOf(m_oArg) }).trim();
    }
    catch (MissingResourceException mre)
    {
      // No bundle or no entry for the id: the argument alone is the text, or empty text when there
      // is none.
      szText = (m_oArg == null) ? "" : String.valueOf(m_oArg);
    }
    // The id always leads, as in "WCS-015: " followed by the text.
    return m_szMsgId + ": " + szText;
  }
}
