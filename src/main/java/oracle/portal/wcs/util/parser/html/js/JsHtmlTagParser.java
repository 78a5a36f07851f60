/*
 * Splits the attribute text of a tag written inside a script string into lowercase names and their
 * values, keeping the quote text each value used so the literal can be written back the same way.
 * parseAttributes scans once from left to right: a name runs to whitespace or "=", then comes an
 * optional "=" with spaces allowed around it, then a quoted or bare value, and skipSpace and
 * isSpace decide what counts as a gap.
 */
package oracle.portal.wcs.util.parser.html.js;

/**
 * Reads the attributes of a tag that a script writes from a string literal. Values stay as
 * written in the literal, with the quote text around them (", ', \" or \').
 */
public class JsHtmlTagParser
{
  /**
   * Tried in this order; the first that starts the value becomes its quote text, and the value
   * ends at the next occurrence of that same text, so in \"a"b\" the plain quote stays inside the
   * value a"b.
   */
  private static final String[] ms_arrszQuotes = {"\\\"", "\\'", "\"", "'"};

  /**
   * @param szAttributes the tag text between the tag name and the closing ">"
   */
  public static JsHtmlAttributeSet parseAttributes(String szAttributes)
  {
    JsHtmlAttributeSet attrSet = new JsHtmlAttributeSet();
    int iLen = szAttributes.length();
    int i = skipSpace(szAttributes, 0);
    while (i < iLen)
    {
      int iStart = i;
      while (i < iLen && !isSpace(szAttributes.charAt(i)) && szAttributes.charAt(i) != '=')
      {
        i++;
      }
      // Reached only when the character here is "=" with no name before it; that "=" is skipped.
      if (i == iStart)
      {
        i = skipSpace(szAttributes, i + 1);
        continue;
      }
      String szName = szAttributes.substring(iStart, i).toLowerCase();
      String szValue = null;
      String szQuote = "";
      int j = skipSpace(szAttributes, i);
      if (j < iLen && szAttributes.charAt(j) == '=')
      {
        j = skipSpace(szAttributes, j + 1);
        for (int q = 0; q < ms_arrszQuotes.length && szQuote.length() == 0; q++)
        {
          if (szAttributes.startsWith(ms_arrszQuotes[q], j))
          {
            szQuote = ms_arrszQuotes[q];
          }
        }
        int iValStart = j + szQuote.length();
        int iValEnd;
        if (szQuote.length() > 0)
        {
          iValEnd = szAttributes.indexOf(szQuote, iValStart);
          if (iValEnd < 0)
          {
            // An unclosed quote takes the rest of the text as the value; the min below then keeps
            // i at the length, e.g. a='x gives value x and i = min(5, 4) = 4.
            iValEnd = iLen;
          }
          i = Math.min(iValEnd + szQuote.length(), iLen);
        }
        else
        {
          iValEnd = iValStart;
          while (iValEnd < iLen && !isSpace(szAttributes.charAt(iValEnd)))
          {
            iValEnd++;
          }
          i = iValEnd;
        }
        // A bare name such as "checked" never gets here, so it keeps a null value and empty quote
        // text.
        szValue = szAttributes.substring(iValStart, iValEnd);
      }
      // For a repeated name the first value wins.
      if (!attrSet.isDefined(szName))
      {
        attrSet.addAttribute(szName, new JsHtmlAttributeValue(szValue, szQuote));
      }
      i = skipSpace(szAttributes, i);
    }
    return attrSet;
  }

  private static int skipSpace(String sz, int i)
  {
    while (i < sz.length() && isSpace(sz.charAt(i)))
    {
      i++;
    }
    return i;
  }

  private static boolean isSpace(char c)
  {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }
}
