// Stand-in for the portal framework's portlet definition (oracle.portal.provider.v2.PortletDefinition):
// a <portlet> of provider.xml with its id, title and render start (<renderer class="..."/>).
package oracle.portal.provider.v2;

public class PortletDefinition
{
  private String m_szId;
  private String m_szTitle;
  private PortletInstanceHandler m_renderer;

  public void setId(String szId)
  {
    m_szId = szId;
  }

  public String getId()
  {
    return m_szId;
  }

  public void setTitle(String szTitle)
  {
    m_szTitle = szTitle;
  }

  public String getTitle()
  {
    return m_szTitle;
  }

  public void setRenderer(PortletInstanceHandler renderer)
  {
    m_renderer = renderer;
  }

  public PortletInstanceHandler getRenderer()
  {
    return m_renderer;
  }
}
