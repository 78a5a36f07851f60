package oracle.portal.wcs.util.parser.html.js;

/**
 * The value of an attribute in markup that a script writes. It keeps the quote text the script
 * put around the value (for example \" inside a string literal), so the attribute renders back
 * the way the script wrote it.
 */
public class JsHtmlAttributeValue
{
  private String m_szValue;
  private String m_szQuote;
  /**
   * Once set, this stays true, even if the value is set back.
   */
  private boolean m_bChanged = false;

  /**
   * @param szValue the value as written in the script, null for an attribute without value
   * @param szQuote the quote text around the value, "" for none
   */
  public JsHtmlAttributeValue(String szValue, String szQuote)
  {
    m_szValue = szValue;
    m_szQuote = szQuote;
  }

  public String getValue()
  {
    return m_szValue;
  }

  public void setValue(String szValue)
  {
    // Setting an equal string leaves the original text untouched.
    m_bChanged = m_bChanged || !String.valueOf(szValue).equals(m_szValue);
    m_szValue = szValue;
  }

  /**
   * The value as written in the markup, with its quotes; null for an attribute without value.
   * A new value may hold neither quote character, as either may end the attribute or the
   * script's string literal: both become character references. A new value with a space that
   * had no quotes gets escaped double quotes, which suit a literal in either quote.
   */
  public String toString()
  {
    if (m_szValue == null)
    {
      return null;
    }
    if (!m_bChanged)
    {
      // Written exactly as read, with the script's own quote text.
      return m_szQuote + m_szValue + m_szQuote;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < m_szValue.length(); i++)
    {
      char c = m_szValue.charAt(i);
      if (c == '"')
      {
        // Example: it's becomes it&#39;s.
        sb.append("&quot;");
      }
      else if (c == '\'')
      {
        sb.append("&#39;");
      }
      else
      {
        sb.append(c);
      }
    }
    // Example: a new value a b that had no quotes is written as \"a b\". A value without a space
    // stays bare.
    String szQuote = (m_szQuote.length() == 0 && m_szValue.indexOf(' ') >= 0) ? "\\\"" : m_szQuote;
    return szQuote + sb.toString() + szQuote;
  }
}
