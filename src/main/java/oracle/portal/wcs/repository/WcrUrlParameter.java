package oracle.portal.wcs.repository;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One parameter of a browse URL: name, value, customizable index (0 = not customizable, N > 0 =
 * the index "ParamN" customizations address), the name shown to users and the default value.
 */
public class WcrUrlParameter implements Serializable
{
  private String  m_szName;
  private String  m_szValue;
  /**
   * True by default; only setValue(boolean, String) changes it.
   */
  private boolean m_bEncrypted = true;
  private int     m_iCustomizable = 0;
  private String  m_szUserFriendlyName;
  private String  m_szDefValue;

  public WcrUrlParameter(String szName, String szValue)
  {
    m_szName = szName;
    m_szValue = szValue;
  }

  WcrUrlParameter(WcrUrlParameter param)
  {
    m_szName = param.m_szName;
    m_szValue = param.m_szValue;
    m_bEncrypted = param.m_bEncrypted;
    m_iCustomizable = param.m_iCustomizable;
    m_szUserFriendlyName = param.m_szUserFriendlyName;
    m_szDefValue = param.m_szDefValue;
  }

  /**
   * Key of a parameter within a clipping: "urlIndex_paramName".
   */
  public static String hashUnique(int iUrlIndex, String szParamName)
  {
    // For example hashUnique(2, "q") gives "2_q".
    return iUrlIndex + "_" + szParamName;
  }

  /**
   * Throws a RuntimeException for a key not made by hashUnique (e.g. "Param2").
   */
  public static int getUrlIndex(String szKey)
  {
    // Splits at the first '_', so "2_user_id" gives 2. A key without '_' throws
    // StringIndexOutOfBoundsException, and a non-number before '_' throws NumberFormatException.
    return Integer.parseInt(szKey.substring(0, szKey.indexOf('_')));
  }

  public static String getParamName(String szKey)
  {
    // "2_user_id" gives "user_id"; a key without '_' comes back whole, because indexOf gives -1.
    return szKey.substring(szKey.indexOf('_') + 1);
  }

  /**
   * Parses "name=index,userFriendlyName,defaultValue" entries joined by '&amp;', each part
   * URL-encoded in UTF-8, into parameters carrying those customization settings.
   */
  public static Vector parseParamUpdateString(String szUpdate)
  {
    Vector vctParams = new Vector();
    // StringTokenizer skips empty tokens, so "&&" or a leading '&' adds no entry.
    StringTokenizer st = new StringTokenizer(szUpdate, "&");
    while (st.hasMoreTokens())
    {
      String szEntry = st.nextToken();
      // An entry without '=' makes iEq -1, and taking the name below throws
      // StringIndexOutOfBoundsException.
      int iEq = szEntry.indexOf('=');
      // The limit -1 keeps trailing empty parts, so "q=2,," gives an empty friendly name and
      // default rather than null.
      String[] arrsz = szEntry.substring(iEq + 1).split(",", -1);

      // The value stays null because entries carry customization settings, not values. For example
      // "q=2,Search%20term,abc" gives name q, index 2, friendly name "Search term" and default
      // "abc".
      WcrUrlParameter param = new WcrUrlParameter(decode(szEntry.substring(0, iEq)), null);
      // A non-integer index throws NumberFormatException and ends the whole parse.
      param.setCustomizable(Integer.parseInt(arrsz[0].trim()));
      param.setUserFriendlyName(arrsz.length > 1 ? decode(arrsz[1]) : null);
      param.setDefValue(arrsz.length > 2 ? decode(arrsz[2]) : null);
      vctParams.add(param);
    }
    return vctParams;
  }

  private static String decode(String sz)
  {
    try
    {
      return URLDecoder.decode(sz, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this is not reached in practice.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public String getName()
  {
    return m_szName;
  }

  public String getValue()
  {
    return m_szValue;
  }

  public void setValue(String szValue)
  {
    m_szValue = szValue;
  }

  /**
   * bEncrypted false: the value is kept clear in the repository even on an encrypted browse URL.
   */
  public void setValue(boolean bEncrypted, String szValue)
  {
    m_bEncrypted = bEncrypted;
    m_szValue = szValue;
  }

  public boolean isEncrypted()
  {
    return m_bEncrypted;
  }

  public int getCustomizable()
  {
    return m_iCustomizable;
  }

  public void setCustomizable(int iCustomizable)
  {
    m_iCustomizable = iCustomizable;
  }

  public boolean isCustomizable()
  {
    return m_iCustomizable > 0;
  }

  public String getUserFriendlyName()
  {
    return m_szUserFriendlyName;
  }

  public void setUserFriendlyName(String szUserFriendlyName)
  {
    m_szUserFriendlyName = szUserFriendlyName;
  }

  public String getDefValue()
  {
    return m_szDefValue;
  }

  public void setDefValue(String szDefValue)
  {
    m_szDefValue = szDefValue;
  }

  /**
   * Null and "" count as the same value: the database keeps an empty string as null.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof WcrUrlParameter))
    {
      return false;
    }
    WcrUrlParameter that = (WcrUrlParameter)o;
    // The encrypted flag is not part of equality.
    return same(m_szName, that.m_szName) && same(m_szValue, that.m_szValue)
      && m_iCustomizable == that.m_iCustomizable
      && same(m_szUserFriendlyName, that.m_szUserFriendlyName)
      && same(m_szDefValue, that.m_szDefValue);
  }

  public int hashCode()
  {
    // Hashes on the name only; a null name and "" both hash to 0, which keeps this consistent with
    // equals.
    return m_szName == null ? 0 : m_szName.hashCode();
  }

  private static boolean same(String sz1, String sz2)
  {
    return (sz1 == null ? "" : sz1).equals(sz2 == null ? "" : sz2);
  }

  public String toString()
  {
    return new StringBuffer("\t\t").append(m_szName).append('=').append(m_szValue)
      .append(" (customizable ").append(m_iCustomizable).append(")\n").toString();
  }
}
