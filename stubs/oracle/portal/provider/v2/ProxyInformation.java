// Stand-in for the portal framework's proxy settings (oracle.portal.provider.v2.ProxyInformation):
// the <proxyInfo> of provider.xml; <dontProxyFor> takes a comma-separated host list.
package oracle.portal.provider.v2;

import java.util.Vector;

public class ProxyInformation
{
  private String m_szHttpProxyHost;
  private int m_iHttpProxyPort;
  private String m_szProxyUser;
  private String m_szProxyPassword;
  private String m_szProxyRealm;
  private String m_szProxyAuthType;
  private String[] m_aszDontProxyFor;

  public void setHttpProxyHost(String szHost)
  {
    m_szHttpProxyHost = szHost;
  }

  public String getHttpProxyHost()
  {
    return m_szHttpProxyHost;
  }

  public void setHttpProxyPort(int iPort)
  {
    m_iHttpProxyPort = iPort;
  }

  public int getHttpProxyPort()
  {
    return m_iHttpProxyPort;
  }

  public void setProxyUser(String szUser)
  {
    m_szProxyUser = szUser;
  }

  public String getProxyUser()
  {
    return m_szProxyUser;
  }

  public void setProxyPassword(String szPassword)
  {
    m_szProxyPassword = szPassword;
  }

  public String getProxyPassword()
  {
    return m_szProxyPassword;
  }

  public void setProxyRealm(String szRealm)
  {
    m_szProxyRealm = szRealm;
  }

  public String getProxyRealm()
  {
    return m_szProxyRealm;
  }

  public void setProxyAuthType(String szType)
  {
    m_szProxyAuthType = szType;
  }

  public String getProxyAuthType()
  {
    return m_szProxyAuthType;
  }

  public void setDontProxyFor(String szList)
  {
    Vector vHosts = new Vector();
    String[] aszParts = szList.split(",");
    for (int i = 0; i < aszParts.length; i++)
    {
      if (aszParts[i].trim().length() > 0)
      {
        vHosts.addElement(aszParts[i].trim());
      }
    }
    m_aszDontProxyFor = (String[]) vHosts.toArray(new String[vHosts.size()]);
  }

  public String[] getDontProxyFor()
  {
    return m_aszDontProxyFor;
  }
}
