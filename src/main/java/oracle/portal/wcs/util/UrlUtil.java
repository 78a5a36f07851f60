package oracle.portal.wcs.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import HTTPClient.URI;

import oracle.portal.wcs.common.HttpHeaderConstants;

/**
 * URL helpers. Host and port are taken the way HTTPClient's URI takes them,
 * with the scheme's default port filled in, so keys built from a URL string
 * and from a URI agree.
 */
public class UrlUtil
{
  /**
   * Used both to encode and to decode, so the two agree.
   */
  private static final String ENCODING = "UTF-8";

  /**
   * The reference resolved against the base; either one alone if the other
   * is null or blank.
   */
  public static String resolveBaseUri(String szBase, String szRelative)
  {
    if (szBase == null || szBase.trim().length() == 0)
      return szRelative;
    if (szRelative == null)
      return szBase;
    try
    {
      URL urlBase = new URL(szBase.trim());
      String szRel = szRelative.trim();
      // a query alone replaces the base's query only (as browsers do)
      if (szRel.startsWith("?"))
        return new URL(urlBase.getProtocol(), urlBase.getHost(), urlBase.getPort(), urlBase.getPath() + szRel).toExternalForm();
      return new URL(urlBase, szRel).toExternalForm();
    }
    catch (Exception e)
    {
      // A base that is not a URL gives the reference unchanged.
      return szRelative;
    }
  }

  /**
   * HTTPClient's URI of the URL, null if it is none. localhost and 127.0.0.1
   * become this machine's host name, which the HTTP transport connects to and
   * so finds credentials and cookies under.
   */
  private static URI parse(String szUrl)
  {
    try
    {
      URI uri = (szUrl == null) ? null : new URI(szUrl.trim());
      String szHost = (uri == null) ? null : uri.getHost();
      // Only these two spellings are replaced. If the local name lookup fails, the whole URL
      // parses as null.
      if (szHost != null && (szHost.equalsIgnoreCase("localhost") || szHost.equals("127.0.0.1")))
        uri = new URI(uri.getScheme(), uri.getUserinfo(), InetAddress.getLocalHost().getHostName(), uri.getPort(),
                      uri.getPath(), uri.getQueryString(), uri.getFragment());
      return uri;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** The host name alone (location.hostname). */
  public static String getHostname(String szUrl)
  {
    URI uri = parse(szUrl);
    return (uri == null) ? null : uri.getHost();
  }

  /** The host with the port if the URL names one (location.host). */
  public static String getHost(String szUrl)
  {
    URI uri = parse(szUrl);
    if (uri == null || uri.getHost() == null)
      return null;
    // The port is appended only when the URI reports one, that is, not -1.
    return (uri.getPort() == -1) ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
  }

  public static int getPort(String szUrl)
  {
    URI uri = parse(szUrl);
    // An unparseable URL gives the default HTTP port rather than -1.
    return (uri == null) ? HttpHeaderConstants.DEFAULT_HTTP_PORT : getPort(uri);
  }

  /** The port of the URI, the scheme's default port if it names none. */
  public static int getPort(URI uri)
  {
    if (uri.getPort() != -1)
      return uri.getPort();
    int iPort = URI.defaultPort(uri.getScheme());
    // A scheme with no known default port gets the HTTP one.
    return (iPort <= 0) ? HttpHeaderConstants.DEFAULT_HTTP_PORT : iPort;
  }

  /** "#fragment" or null (location.hash). */
  public static String getHash(String szUrl)
  {
    URI uri = parse(szUrl);
    return (uri == null || uri.getFragment() == null) ? null : "#" + uri.getFragment();
  }

  /** The path (location.pathname). */
  public static String getPathname(String szUrl)
  {
    URI uri = parse(szUrl);
    if (uri == null)
      return null;
    // An empty path reads as "/".
    return (uri.getPath() == null || uri.getPath().length() == 0) ? "/" : uri.getPath();
  }

  /** The scheme with its colon, "http:" (location.protocol). */
  public static String getJsProtocol(String szUrl)
  {
    URI uri = parse(szUrl);
    return (uri == null) ? null : uri.getScheme() + ":";
  }

  /** "?query" or null (location.search). */
  public static String getSearch(String szUrl)
  {
    URI uri = parse(szUrl);
    return (uri == null || uri.getQueryString() == null) ? null : "?" + uri.getQueryString();
  }

  /** "n=v&n2=v2" with names and values URL-encoded. */
  public static String paramsToString(Hashtable htParams)
  {
    return paramsToString(htParams, true);
  }

  /**
   * "n=v&n2=v2", one pair per value (String or String[]), encoded if bEncode
   * (else they are encoded already).
   */
  public static String paramsToString(Hashtable htParams, boolean bEncode)
  {
    StringBuffer sb = new StringBuffer();
    if (htParams == null)
      return sb.toString();
    // Pairs follow the order of keys(), which an OrderedHashtable keeps as put.
    for (Enumeration e = htParams.keys(); e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      Object oValue = htParams.get(szName);
      // Any other value type is written with String.valueOf. A String[] gives one pair per
      // element: {"a","b"} under x gives "x=a&x=b".
      String[] aszValues = (oValue instanceof String[]) ? (String[])oValue : new String[] {String.valueOf(oValue)};
      for (int i = 0; i < aszValues.length; i++)
      {
        if (sb.length() > 0)
          sb.append('&');
        sb.append(bEncode ? encode(szName) : szName).append('=');
        sb.append(bEncode ? encode(aszValues[i]) : aszValues[i]);
      }
    }
    return sb.toString();
  }

  /**
   * The parameters of a query string, decoded (a '%' not followed by two hex
   * digits is kept as it is), name to String[] in query order.
   */
  public static Hashtable stringToParams(String szQuery)
  {
    // OrderedHashtable keeps names in the order they first appear.
    Hashtable ht = new OrderedHashtable();
    if (szQuery == null)
      return ht;
    if (szQuery.startsWith("?"))
      szQuery = szQuery.substring(1);
    String[] aszPairs = szQuery.split("&");
    for (int i = 0; i < aszPairs.length; i++)
    {
      // Empty pieces from "&&" or a trailing '&' are skipped.
      if (aszPairs[i].length() == 0)
        continue;
      int iEq = aszPairs[i].indexOf('=');
      String szName = decode(iEq < 0 ? aszPairs[i] : aszPairs[i].substring(0, iEq));
      // A name without '=' gets the empty value: "a&b=1&a=2" gives a to {"", "2"} and b to {"1"}.
      String szValue = (iEq < 0) ? "" : decode(aszPairs[i].substring(iEq + 1));
      String[] aszOld = (String[])ht.get(szName);
      String[] aszNew;
      if (aszOld == null)
        aszNew = new String[] {szValue};
      else
      {
        aszNew = new String[aszOld.length + 1];
        System.arraycopy(aszOld, 0, aszNew, 0, aszOld.length);
        aszNew[aszOld.length] = szValue;
      }
      // Each repeat copies into a longer array, so the values keep query order.
      ht.put(szName, aszNew);
    }
    return ht;
  }

  /** The URL with name=value added to its query. */
  public static String appendParam(String szUrl, String szName, String szValue)
  {
    String szFragment = "";
    // The fragment is split off so the new pair lands in the query, before '#'.
    int iHash = szUrl.indexOf('#');
    if (iHash >= 0)
    {
      szFragment = szUrl.substring(iHash);
      szUrl = szUrl.substring(0, iHash);
    }
    StringBuffer sb = new StringBuffer(szUrl);
    // "p?x=1#f" with y and 2 gives "p?x=1&y=2#f"; a trailing '?' or '&' gets no extra separator.
    if (szUrl.indexOf('?') < 0)
      sb.append('?');
    else if (!szUrl.endsWith("?") && !szUrl.endsWith("&"))
      sb.append('&');
    sb.append(encode(szName)).append('=').append(encode(szValue));
    return sb.append(szFragment).toString();
  }

  /** The URL without any name=... pair in its query. */
  public static String removeParam(String szUrl, String szName)
  {
    if (szUrl == null)
      return null;
    int iQuery = szUrl.indexOf('?');
    if (iQuery < 0)
      return szUrl;
    String szFragment = "";
    int iHash = szUrl.indexOf('#', iQuery);
    if (iHash >= 0)
    {
      szFragment = szUrl.substring(iHash);
      szUrl = szUrl.substring(0, iHash);
    }
    String[] aszPairs = szUrl.substring(iQuery + 1).split("&");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < aszPairs.length; i++)
    {
      int iEq = aszPairs[i].indexOf('=');
      String szPairName = decode(iEq < 0 ? aszPairs[i] : aszPairs[i].substring(0, iEq));
      // Names are compared decoded, so "a%20b" and "a+b" are removed for "a b". Kept pairs stay as
      // written.
      if (aszPairs[i].length() == 0 || szPairName.equals(szName))
        continue;
      if (sb.length() > 0)
        sb.append('&');
      sb.append(aszPairs[i]);
    }
    String szBase = szUrl.substring(0, iQuery);
    // With no pair left the '?' goes too: "p?x=1#f" without x gives "p#f".
    return ((sb.length() == 0) ? szBase : szBase + "?" + sb) + szFragment;
  }

  /** The URL in HTTPClient's normal form; the URL itself if it is not one. */
  public static String toExternalForm(String szUrl)
  {
    URI uri = parse(szUrl);
    return (uri == null) ? szUrl : uri.toExternalForm();
  }

  private static String encode(String sz)
  {
    try
    {
      // A null becomes the empty string. URLEncoder writes a space as '+'.
      return URLEncoder.encode(sz == null ? "" : sz, ENCODING);
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform supports UTF-8, so this is not reached.
      return sz;
    }
  }

  private static String decode(String sz)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < sz.length())
    {
      char c = sz.charAt(i);
      // Needs two hex digits after '%', so "%4" or a trailing '%' stays literal.
      if (c == '%' && i + 2 < sz.length() && isHex(sz.charAt(i + 1)) && isHex(sz.charAt(i + 2)))
      {
        // Bytes are collected so a multi-byte UTF-8 sequence such as "%C3%A9" decodes to the
        // single character é.
        baos.write(Integer.parseInt(sz.substring(i + 1, i + 3), 16));
        i += 3;
        continue;
      }
      // Any other character ends the byte run, which is decoded before that character is appended.
      flush(baos, sb);
      // '+' stands for a space, matching encode().
      sb.append(c == '+' ? ' ' : c);
      i++;
    }
    flush(baos, sb);
    return sb.toString();
  }

  private static void flush(ByteArrayOutputStream baos, StringBuffer sb)
  {
    if (baos.size() == 0)
      return;
    try
    {
      sb.append(baos.toString(ENCODING));
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is always there
    }
    baos.reset();
  }

  private static boolean isHex(char c)
  {
    // Accepts upper- and lower-case hex digits alike.
    return Character.digit(c, 16) >= 0;
  }
}
