// Stand-in for the portal framework's provider definition (oracle.portal.provider.v2.DefaultProviderDefinition):
// the root <provider> of provider.xml, holding its portlet definitions; ProviderLoader calls
// preInitialize before the sub-tags and postInitialize after them.
package oracle.portal.provider.v2;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oracle.portal.utils.xml.v2.NodeHandlerException;

public class DefaultProviderDefinition
{
  private Vector m_vPortlets = new Vector();

  /** Starts a (re)parse: the portlets of an earlier parse are dropped. */
  public void preInitialize(Object parent) throws NodeHandlerException
  {
    m_vPortlets.removeAllElements();
  }

  /** Ends the parse: every portlet needs an id of its own. */
  public void postInitialize() throws NodeHandlerException
  {
    Hashtable htIds = new Hashtable();
    for (int i = 0; i < m_vPortlets.size(); i++)
    {
      String szId = ((PortletDefinition) m_vPortlets.elementAt(i)).getId();
      if (szId == null)
      {
        throw new NodeHandlerException("A portlet has no id");
      }
      if (htIds.put(szId, szId) != null)
      {
        throw new NodeHandlerException("Two portlets have the id " + szId);
      }
    }
  }

  public List getPortletDefinitions()
  {
    return m_vPortlets;
  }

  public void addPortletDefinition(PortletDefinition pd)
  {
    m_vPortlets.addElement(pd);
  }
}
