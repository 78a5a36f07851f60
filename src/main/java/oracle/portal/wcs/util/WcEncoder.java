package oracle.portal.wcs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.portal.wcs.util.log.Logger;

/**
 * URL-encoding of request parameters.
 */
public class WcEncoder
{
  private static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * Returns a new table (in the same key order) with names and values
   * URL-encoded in the given Java encoding (UTF-8 when null or unknown).
   * Values are String[] or String.
   */
  public static Hashtable UrlEncode(Hashtable htParams, String szEncoding)
  {
    String szEnc = (szEncoding == null) ? DEFAULT_ENCODING : szEncoding;
    try
    {
      // Probing with an empty string makes an unknown encoding throw here, once, so encode() below
      // never reaches its catch.
      URLEncoder.encode("", szEnc);
    }
    catch (UnsupportedEncodingException e)
    {
      Logger.instance.log("WARNING", "Unsupported request encoding <" + szEnc + ">, " + DEFAULT_ENCODING + " used");
      szEnc = DEFAULT_ENCODING;
    }

    Hashtable htEncoded = new OrderedHashtable();
    // A null table gives an empty table, never null.
    if (htParams == null)
      return htEncoded;
    for (Enumeration e = htParams.keys(); e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      Object oValue = htParams.get(szName);
      // A single value is wrapped in a one-element array, so every value of the result is a
      // String[].
      String[] aszValues = (oValue instanceof String[]) ? (String[])oValue : new String[] {String.valueOf(oValue)};
      String[] aszEncoded = new String[aszValues.length];
      for (int i = 0; i < aszValues.length; i++)
        aszEncoded[i] = encode(aszValues[i], szEnc);
      // Names are encoded as well as values. In UTF-8, "a b" becomes "a+b" and "x&y" becomes
      // "x%26y".
      htEncoded.put(encode(szName, szEnc), aszEncoded);
    }
    return htEncoded;
  }

  private static String encode(String sz, String szEnc)
  {
    try
    {
      // A null array element is encoded as the empty string.
      return URLEncoder.encode(sz == null ? "" : sz, szEnc);
    }
    catch (UnsupportedEncodingException e)
    {
      // checked before
      return sz;
    }
  }
}
