package oracle.portal.wcs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.portal.wcs.InvalidClippingKeyException;
import oracle.portal.wcs.client.BridgeConstants;
import oracle.portal.wcs.common.HttpHeaderConstants;
import oracle.portal.wcs.session.StudioClippingKey;

/**
 * Helpers on servlet requests, cookies and HTTP header values.
 */
public class HttpServletRequestUtil
{
  /**
   * Checked against the lower-cased names built by getHttpRequestHeaders, so an entry takes effect
   * only if it is lower case.
   */
  private static final List NOT_FORWARDED = Arrays.asList(new String[] {
    HttpHeaderConstants.HEADER_HOST, HttpHeaderConstants.HEADER_CONNECTION, HttpHeaderConstants.HEADER_KEEP_ALIVE,
    HttpHeaderConstants.HEADER_COOKIE, HttpHeaderConstants.HEADER_REFERER, HttpHeaderConstants.HEADER_ACCEPT_ENCODING,
    HttpHeaderConstants.HEADER_IF_MODIFIED_SINCE, HttpHeaderConstants.HEADER_IF_NONE_MATCH, "content-length", "content-type"
  });

  /**
   * The three date forms HTTP allows, tried in this order. Parsing uses US names and GMT.
   */
  private static final String[] HTTP_DATE_FORMATS = {
    "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy"
  };

  /**
   * The request parameters, name to its first value.
   */
  public static Hashtable getRequestParameters(HttpServletRequest request)
  {
    Hashtable ht = new Hashtable();
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      // getParameter gives only the first of repeated values; the later ones are dropped.
      String szValue = request.getParameter(szName);
      if (szValue != null)
        ht.put(szName, szValue);
    }
    return ht;
  }

  /**
   * The request headers to pass on to the remote site, lower-case name to
   * value.
   */
  public static Hashtable getHttpRequestHeaders(HttpServletRequest request)
  {
    Hashtable ht = new Hashtable();
    // getHeaderNames may return null when the container does not allow header access, hence the
    // check.
    for (Enumeration e = request.getHeaderNames(); e != null && e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      String szValue = request.getHeader(szName);
      // For a repeated header getHeader gives only the first value. Names are lower-cased so the
      // NOT_FORWARDED check matches.
      if (szValue != null)
        ht.put(szName.toLowerCase(), szValue);
    }
    return toRemoteHeaders(ht);
  }

  /**
   * A copy of the (lower-case) headers of a request to this application
   * without those that belong to this hop, this host, its cookies or its
   * caching: the rest may go on to the remote site.
   */
  public static Hashtable toRemoteHeaders(Hashtable htHeaders)
  {
    Hashtable ht = new Hashtable();
    if (htHeaders == null)
      return ht;
    for (Enumeration e = htHeaders.keys(); e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      // Both checks are exact, so keys must be in the case of the constants to be dropped.
      if (!NOT_FORWARDED.contains(szName) && !szName.startsWith(HttpHeaderConstants.HEADER_X_ORACLE_PREFIX))
        ht.put(szName, htHeaders.get(szName));
    }
    return ht;
  }

  /**
   * The studio clipping key from the bridge parameters the portal passes;
   * WCS-015 if one is missing or blank. With _orawcs_isEditDefault=true the
   * key's user is "-", the instance's default.
   */
  public static StudioClippingKey createStudioClippingKey(HttpServletRequest request)
    throws InvalidClippingKeyException
  {
    String szProviderId = request.getParameter(BridgeConstants.PROVIDER_ID_PARAM);
    String szPortletId = request.getParameter(BridgeConstants.PORTLET_ID_PARAM);
    String szInstanceName = request.getParameter(BridgeConstants.INSTANCE_NAME_PARAM);
    String szUserId = request.getParameter(BridgeConstants.USER_ID_PARAM);
    // The exception text shows all four parts, with missing ones as "null".
    if (isBlank(szProviderId) || isBlank(szPortletId) || isBlank(szInstanceName) || isBlank(szUserId))
      throw new InvalidClippingKeyException(szProviderId + ":" + szPortletId + ":" + szInstanceName + ":" + szUserId);
    // an edit-defaults session works on the instance's default, the key of user "-"
    if (Boolean.valueOf(request.getParameter("_orawcs_isEditDefault")).booleanValue())
      szUserId = "-";
    return new StudioClippingKey(szProviderId, szPortletId, szInstanceName, szUserId);
  }

  private static boolean isBlank(String sz)
  {
    return sz == null || sz.trim().length() == 0;
  }

  /**
   * Minutes from now until an HTTP date (Expires header); 0 if it is past or
   * not a date.
   */
  public static int getExpirationInMinutes(String szDate)
  {
    if (szDate == null)
      return 0;
    for (int i = 0; i < HTTP_DATE_FORMATS.length; i++)
    {
      SimpleDateFormat sdf = new SimpleDateFormat(HTTP_DATE_FORMATS[i], Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      try
      {
        // A leading space would fail every format, so the value is trimmed first.
        Date date = sdf.parse(szDate.trim());
        long lMillis = date.getTime() - System.currentTimeMillis();
        // Rounds up to whole minutes: 61 seconds left give 2, and 1 millisecond gives 1.
        return (lMillis <= 0) ? 0 : (int)((lMillis + 59999L) / 60000L);
      }
      catch (ParseException pe)
      {
        // try the next format
      }
    }
    return 0;
  }

  /**
   * A new array of servlet cookies for a vector of HTTPClient cookies; a
   * cookie whose name a servlet cookie refuses is left out.
   */
  public static Cookie[] httpClientCookiesToServletCookies(Vector vctCookies)
  {
    Vector vct = new Vector();
    if (vctCookies != null)
    {
      Object[] aoCookies = vctCookies.toArray();
      for (int i = 0; i < aoCookies.length; i++)
      {
        HTTPClient.Cookie hc = (HTTPClient.Cookie)aoCookies[i];
        try
        {
          // The Cookie constructor throws IllegalArgumentException for an invalid or reserved
          // name, such as "Expires".
          Cookie c = new Cookie(hc.getName(), hc.getValue());
          if (hc.getDomain() != null)
            c.setDomain(hc.getDomain());
          if (hc.getPath() != null)
            c.setPath(hc.getPath());
          if (hc.expires() != null)
            c.setMaxAge((int)Math.max(0L, (hc.expires().getTime() - System.currentTimeMillis()) / 1000L));
          c.setSecure(hc.isSecure());
          vct.addElement(c);
        }
        catch (IllegalArgumentException iae)
        {
          // name not allowed for a servlet cookie
        }
      }
    }
    Cookie[] aCookies = new Cookie[vct.size()];
    vct.copyInto(aCookies);
    return aCookies;
  }

  /**
   * Whether two cookie arrays hold the same cookies (name, value, domain,
   * path) in any order; null counts as empty.
   */
  public static boolean isEqual(Cookie[] aCookies1, Cookie[] aCookies2)
  {
    HashSet hs1 = cookieSet(aCookies1);
    HashSet hs2 = cookieSet(aCookies2);
    return hs1.equals(hs2);
  }

  private static HashSet cookieSet(Cookie[] aCookies)
  {
    HashSet hs = new HashSet();
    for (int i = 0; aCookies != null && i < aCookies.length; i++)
    {
      Cookie c = aCookies[i];
      // Max age, secure flag and version are not compared. A null domain or path appears as "null"
      // in the key.
      hs.add(c.getName() + "=" + c.getValue() + ";" + c.getDomain() + ";" + c.getPath());
    }
    return hs;
  }

  /**
   * The parameters of an authentication challenge (the text after the
   * scheme), lower-case name to value without quotes.
   */
  public static Hashtable parseHttpAuthChallengeResponse(String szChallenge)
  {
    // realm="WCS", nonce=abc gives realm to WCS and nonce to abc.
    Hashtable ht = new Hashtable();
    if (szChallenge == null)
      return ht;
    int iLen = szChallenge.length();
    int i = 0;
    while (i < iLen)
    {
      // Commas and whitespace between parameters are skipped, so empty entries are ignored.
      while (i < iLen && (szChallenge.charAt(i) == ',' || Character.isWhitespace(szChallenge.charAt(i))))
        i++;
      int iStart = i;
      // A name ends at '=' or ','. A bare name with no '=' maps to "".
      while (i < iLen && szChallenge.charAt(i) != '=' && szChallenge.charAt(i) != ',')
        i++;
      String szName = szChallenge.substring(iStart, i).trim().toLowerCase();
      String szValue = "";
      if (i < iLen && szChallenge.charAt(i) == '=')
      {
        i++;
        while (i < iLen && Character.isWhitespace(szChallenge.charAt(i)))
          i++;
        StringBuffer sb = new StringBuffer();
        if (i < iLen && szChallenge.charAt(i) == '"')
        {
          i++;
          while (i < iLen && szChallenge.charAt(i) != '"')
          {
            // Inside quotes a backslash takes the next character literally: "a\"b" gives a"b.
            if (szChallenge.charAt(i) == '\\' && i + 1 < iLen)
              i++;
            sb.append(szChallenge.charAt(i++));
          }
          // Skips the closing quote. An unterminated value runs to the end, and any text after the
          // quote is read as the next name.
          i++;
        }
        else
        {
          while (i < iLen && szChallenge.charAt(i) != ',')
            sb.append(szChallenge.charAt(i++));
        }
        szValue = sb.toString().trim();
      }
      // A later duplicate name replaces the earlier value.
      if (szName.length() > 0)
        ht.put(szName, szValue);
    }
    return ht;
  }
}
