// Stand-in for the portal framework's provider loader (oracle.portal.provider.v2.ProviderLoader):
// reads provider.xml by a plain DOM walk. An element's class attribute is instantiated; each child
// element becomes a public set<Name>(value) (or add<Name>Definition) call, the value being the
// object built the same way when the child names a class, else its text (as String, int or boolean).
// A failing child is logged and listed in getErrors(); loading goes on.
package oracle.portal.provider.v2;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.portal.log.LogManager;
import oracle.portal.utils.xml.v2.NodeHandlerException;

public class ProviderLoader
{
  private String m_szProviderId = "1";
  private DefaultProviderDefinition m_provider;
  private Vector m_vErrors = new Vector();

  /** Loads the provider definition; its root element may carry the provider's id. */
  public void load(InputStream is) throws NodeHandlerException
  {
    Element root;
    try
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new NodeHandlerException("The provider definition cannot be read: " + e, e);
    }
    if (root.getAttribute("id").length() > 0)
    {
      m_szProviderId = root.getAttribute("id");
    }
    Object oProvider = instantiate(root);
    if (!(oProvider instanceof DefaultProviderDefinition))
    {
      throw new NodeHandlerException(oProvider.getClass().getName() + " is not a provider definition");
    }
    DefaultProviderDefinition provider = (DefaultProviderDefinition) oProvider;
    m_vErrors.removeAllElements();
    provider.preInitialize(this);
    setChildren(provider, root);
    provider.postInitialize();
    m_provider = provider;
  }

  public String getProviderId()
  {
    return m_szProviderId;
  }

  public DefaultProviderDefinition getProviderDefinition()
  {
    return m_provider;
  }

  /** @return the messages of the elements that failed in the last load. */
  public List getErrors()
  {
    return m_vErrors;
  }

  private Object instantiate(Element el) throws NodeHandlerException
  {
    String szClass = el.getAttribute("class");
    try
    {
      return Class.forName(szClass, true, Thread.currentThread().getContextClassLoader()).newInstance();
    }
    catch (Exception e)
    {
      throw new NodeHandlerException("<" + el.getTagName() + ">: cannot create \"" + szClass + "\": " + e, e);
    }
  }

  private void setChildren(Object o, Element el)
  {
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE)
      {
        continue;
      }
      Element child = (Element) n;
      try
      {
        setChild(o, child);
      }
      catch (Exception e)
      {
        Throwable t = (e instanceof InvocationTargetException) ? ((InvocationTargetException) e).getTargetException() : e;
        String szMsg = "<" + child.getTagName() + ">: " + t;
        m_vErrors.addElement(szMsg);
        LogManager.severe("Provider definition " + szMsg, t);
      }
    }
  }

  private void setChild(Object o, Element child) throws Exception
  {
    String szName = child.getTagName();
    szName = Character.toUpperCase(szName.charAt(0)) + szName.substring(1);
    Object value;
    if (child.getAttribute("class").length() > 0)
    {
      value = instantiate(child);
      setChildren(value, child);
    }
    else
    {
      value = child.getTextContent().trim();
    }
    Method[] methods = o.getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Class[] types = methods[i].getParameterTypes();
      String szMethod = methods[i].getName();
      if ((types.length != 1)
          || !(szMethod.equals("set" + szName) || szMethod.equals("add" + szName + "Definition")))
      {
        continue;
      }
      Object arg = convert(value, types[0]);
      if (arg != null)
      {
        methods[i].invoke(o, new Object[] { arg });
        return;
      }
    }
    throw new NodeHandlerException("no setter for it on " + o.getClass().getName());
  }

  private static Object convert(Object value, Class type)
  {
    if (type.isInstance(value))
    {
      return value;
    }
    if (!(value instanceof String))
    {
      return null;
    }
    if (type == Integer.TYPE)
    {
      return Integer.valueOf((String) value);
    }
    if (type == Boolean.TYPE)
    {
      return Boolean.valueOf((String) value);
    }
    return null;
  }
}
