package oracle.portal.wcs.util;

import java.nio.charset.Charset;

/**
 * Charset handling of Content-Type values.
 */
public class ContentTypeUtil
{
  /** text other than HTML: ISO-8859-1 unless the type names a charset */
  private static final int CT_TEXT = 1;

  /** HTML (its charset may come from the page itself) or a type unknown here */
  private static final int CT_NO_DEFAULT_CHARSET = 2;

  /**
   * The charset parameter of a Content-Type value, null if none.
   */
  public static String contentTypeToMimeCharset(String szContentType)
  {
    if (szContentType == null)
      return null;
    // Parameters follow the first ';'; the media type before it is skipped.
    String[] aszParts = szContentType.split(";");
    for (int i = 1; i < aszParts.length; i++)
    {
      String szPart = aszParts[i].trim();
      int iEq = szPart.indexOf('=');
      if (iEq > 0 && szPart.substring(0, iEq).trim().equalsIgnoreCase("charset"))
      {
        String szCharset = szPart.substring(iEq + 1).trim();
        // Quotes are stripped only when both are present: charset="utf-8" gives utf-8.
        if (szCharset.length() > 1 && szCharset.startsWith("\"") && szCharset.endsWith("\""))
          szCharset = szCharset.substring(1, szCharset.length() - 1).trim();
        // An empty value counts as no charset.
        return (szCharset.length() == 0) ? null : szCharset;
      }
    }
    return null;
  }

  /**
   * The code of a content type: text with a default charset, or 2 for HTML
   * and types with no default charset (null included).
   */
  public static int contentTypeToInt(String szContentType)
  {
    if (szContentType == null)
      return CT_NO_DEFAULT_CHARSET;
    // Only the media type counts, compared in lower case: "Text/Plain; charset=x" gives 1.
    String szType = szContentType.split(";")[0].trim().toLowerCase();
    if (szType.equals("text/html"))
      return CT_NO_DEFAULT_CHARSET;
    if (szType.startsWith("text/"))
      return CT_TEXT;
    return CT_NO_DEFAULT_CHARSET;
  }

  /**
   * The MIME charset a content type code defaults to.
   */
  public static String getDefaultMimeCharset(int iContentType)
  {
    // Every code, HTML's included, defaults to ISO-8859-1.
    return "ISO-8859-1";
  }

  /**
   * The Java encoding name of a MIME charset; the name itself if unknown here.
   */
  public static String mimeCharsetToJavaEncoding(String szMimeCharset)
  {
    if (szMimeCharset == null)
      return null;
    try
    {
      // Gives the canonical name: "latin1" becomes "ISO-8859-1".
      return Charset.forName(szMimeCharset.trim()).name();
    }
    catch (Exception e)
    {
      // An illegal or unsupported name comes back unchanged.
      return szMimeCharset;
    }
  }

  public static boolean isMimeCharsetValid(String szMimeCharset)
  {
    try
    {
      // An illegal name throws instead of returning false, and is caught below as invalid.
      return szMimeCharset != null && Charset.isSupported(szMimeCharset.trim());
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
