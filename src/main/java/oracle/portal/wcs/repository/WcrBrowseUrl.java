/*
 * Describes one browse URL and converts it to and from an HTTP input context. The HttpInputContext
 * constructor reduces each parameter's value array to its first element, and getHttpInputContext
 * rebuilds one-element arrays. Parameters are kept in a Hashtable keyed by name, so adding a
 * second parameter with the same name replaces the first.
 */
package oracle.portal.wcs.repository;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.portal.wcs.transport.http.DefaultHttpInputContext;
import oracle.portal.wcs.transport.http.HttpInputContext;

/**
 * One browse URL of a clipping: URL, method, request encoding and its parameters by name (one
 * value each). Encrypted: its parameter values are stored encrypted.
 */
public class WcrBrowseUrl implements Serializable
{
  private String    m_szUrl;
  private String    m_szMethod;
  private String    m_szRequestEncoding;
  private boolean   m_bEncrypted = false;
  private Hashtable m_htParams = new Hashtable();

  WcrBrowseUrl(String szUrl, String szMethod, String szRequestEncoding)
  {
    m_szUrl = szUrl;
    m_szMethod = szMethod;
    m_szRequestEncoding = szRequestEncoding;
  }

  /**
   * Takes the first value of each request parameter.
   */
  public WcrBrowseUrl(HttpInputContext hic)
  {
    // The context's parameter table maps each name to a String array, and a null or empty array
    // becomes a null value.
    this(hic.getUrl(), hic.getMethod(), hic.getRequestEncoding());

    Hashtable htParams = hic.getParams();
    Enumeration enumNames = htParams.keys();
    while (enumNames.hasMoreElements())
    {
      String szName = (String)enumNames.nextElement();
      String[] arrszValues = (String[])htParams.get(szName);
      addParameter(new WcrUrlParameter(szName, 
        (arrszValues == null || arrszValues.length == 0) ? null : arrszValues[0]));
    }
  }

  public WcrBrowseUrl(WcrBrowseUrl wbu)
  {
    this(wbu.m_szUrl, wbu.m_szMethod, wbu.m_szRequestEncoding);
    // The delegated constructor leaves the flag false, so it is copied here.
    m_bEncrypted = wbu.m_bEncrypted;

    Enumeration enumParams = wbu.getParameters();
    while (enumParams.hasMoreElements())
    {
      // Each parameter is duplicated, so later setValue calls on the copy do not reach the
      // original.
      addParameter(new WcrUrlParameter((WcrUrlParameter)enumParams.nextElement()));
    }
  }

  void addParameter(WcrUrlParameter param)
  {
    // Hashtable.put throws NullPointerException for a null name.
    m_htParams.put(param.getName(), param);
  }

  public String getUrl()
  {
    return m_szUrl;
  }

  public String getMethod()
  {
    return m_szMethod;
  }

  public String getRequestEncoding()
  {
    return m_szRequestEncoding;
  }

  public boolean isEncrypted()
  {
    return m_bEncrypted;
  }

  public void setEncrypted(boolean bEncrypted)
  {
    m_bEncrypted = bEncrypted;
  }

  public Enumeration getParameterNames()
  {
    // Hashtable enumeration order is unspecified, so callers must not rely on the order of
    // parameters.
    return m_htParams.keys();
  }

  public WcrUrlParameter getParameter(String szName)
  {
    return (WcrUrlParameter)m_htParams.get(szName);
  }

  public Enumeration getParameters()
  {
    return m_htParams.elements();
  }

  /**
   * A new input context requesting this URL with the current parameter values.
   */
  public HttpInputContext getHttpInputContext()
  {
    Hashtable htParams = new Hashtable();
    Enumeration enumParams = getParameters();
    while (enumParams.hasMoreElements())
    {
      WcrUrlParameter param = (WcrUrlParameter)enumParams.nextElement();
      // A null value is sent as "", and a parameter with no value still appears in the request.
      htParams.put(param.getName(), new String[] { param.getValue() == null ? "" : param.getValue() });
    }
    DefaultHttpInputContext hic = new DefaultHttpInputContext(m_szUrl, htParams, new Hashtable(), m_szMethod);
    // The encoding is set afterwards because that constructor takes no encoding.
    hic.setRequestEncoding(m_szRequestEncoding);
    return hic;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof WcrBrowseUrl))
    {
      return false;
    }
    WcrBrowseUrl that = (WcrBrowseUrl)o;
    // The tables compare through WcrUrlParameter.equals, which treats null and "" as equal and
    // does not look at each parameter's encrypted flag.
    return same(m_szUrl, that.m_szUrl) && same(m_szMethod, that.m_szMethod)
      && same(m_szRequestEncoding, that.m_szRequestEncoding)
      && m_bEncrypted == that.m_bEncrypted && m_htParams.equals(that.m_htParams);
  }

  public int hashCode()
  {
    // Uses only the URL, which equal objects always share, so equal objects hash alike.
    return m_szUrl == null ? 0 : m_szUrl.hashCode();
  }

  private static boolean same(String sz1, String sz2)
  {
    // Unlike WcrUrlParameter's comparison, here null and "" count as different.
    return (sz1 == null) ? sz2 == null : sz1.equals(sz2);
  }

  public String toString()
  {
    // Produces a tab and two spaces, then the method, URL and encoding, for example "POST /x
    // (UTF-8, encrypted)".
    StringBuffer sb = new StringBuffer("\t  ").append(m_szMethod).append(' ').append(m_szUrl)
      .append(" (").append(m_szRequestEncoding).append(m_bEncrypted ? ", encrypted" : "").append(")\n");
    Enumeration enumParams = getParameters();
    while (enumParams.hasMoreElements())
    {
      // Each parameter's toString supplies its own indented line ending in a newline.
      sb.append(enumParams.nextElement());
    }
    return sb.toString();
  }
}
