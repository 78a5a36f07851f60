/*
 * Parses a URL into its address, an optional fragment and an ordered list of name/value pairs
 * decoded from UTF-8. Callers can read and append parameters, and print the URL again with each
 * name and value re-encoded. Names may repeat: getParameter returns the first value, while the
 * order and every duplicate survive into toString.
 */
package oracle.portal.wcs.common.html;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A URL kept as its address part and an ordered list of decoded query parameters. toString
 * encodes the parameters again in UTF-8.
 */
public class DefaultMutableUrl implements MutableUrl
{
  private String m_szAddress;
  private String m_szFragment;
  /**
   * Parallel vectors: index i of the names pairs with index i of the values, so the two must
   * always grow together.
   */
  private Vector m_vctNames = new Vector();
  private Vector m_vctValues = new Vector();

  public DefaultMutableUrl(String szUrl)
  {
    // A null URL parses as an empty address with no parameters.
    String szRest = szUrl == null ? "" : szUrl;
    // The fragment is cut off first so a '?' after '#' is not read as a query; it keeps its '#'
    // and is appended unchanged.
    int iHash = szRest.indexOf('#');
    if (iHash >= 0)
    {
      m_szFragment = szRest.substring(iHash);
      szRest = szRest.substring(0, iHash);
    }
    int iQuery = szRest.indexOf('?');
    m_szAddress = iQuery >= 0 ? szRest.substring(0, iQuery) : szRest;
    if (iQuery >= 0)
    {
      String[] arrszPairs = szRest.substring(iQuery + 1).split("&");
      for (int i = 0; i < arrszPairs.length; i++)
      {
        // Empty pieces, from "&&" or a trailing '&', are skipped.
        if (arrszPairs[i].length() == 0)
          continue;
        // Splits at the first '=', so a value may itself hold '=', and a bare name gets an empty
        // value; for example, "a=b=c&d" gives a = "b=c" and d = "".
        int iEq = arrszPairs[i].indexOf('=');
        String szName = iEq >= 0 ? arrszPairs[i].substring(0, iEq) : arrszPairs[i];
        String szValue = iEq >= 0 ? arrszPairs[i].substring(iEq + 1) : "";
        addParameter(decode(szName), decode(szValue));
      }
    }
  }

  public void addParameter(String szName, String szValue)
  {
    m_vctNames.addElement(szName);
    // A null value is stored as empty text, so encode never receives null.
    m_vctValues.addElement(szValue == null ? "" : szValue);
  }

  public Enumeration getParameterNames()
  {
    Vector vct = new Vector();
    for (Enumeration e = m_vctNames.elements(); e.hasMoreElements();)
    {
      Object o = e.nextElement();
      // Distinct names in the order first seen; contains is a linear search.
      if (!vct.contains(o))
        vct.addElement(o);
    }
    return vct.elements();
  }

  /**
   * The first value given for the name, or null.
   */
  public String getParameter(String szName)
  {
    int i = m_vctNames.indexOf(szName);
    return i < 0 ? null : (String)m_vctValues.elementAt(i);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(m_szAddress);
    for (int i = 0; i < m_vctNames.size(); i++)
    {
      // The first pair takes '?' and the rest '&'. Re-encoding can change the text: "a=x%20y"
      // decodes to "x y" and prints as "a=x+y". An address ending in '?' with no pairs prints
      // without the '?'.
      sb.append(i == 0 ? '?' : '&')
        .append(encode((String)m_vctNames.elementAt(i))).append('=')
        .append(encode((String)m_vctValues.elementAt(i)));
    }
    if (m_szFragment != null)
      sb.append(m_szFragment);
    return sb.toString();
  }

  private static String decode(String sz)
  {
    try
    {
      // '+' decodes to a space, and a malformed escape such as "%zz" throws
      // IllegalArgumentException, which keeps the raw text.
      return URLDecoder.decode(sz, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return sz;
    }
    catch (IllegalArgumentException e)
    {
      return sz;
    }
  }

  private static String encode(String sz)
  {
    try
    {
      return URLEncoder.encode(sz, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return sz;
    }
  }
}
