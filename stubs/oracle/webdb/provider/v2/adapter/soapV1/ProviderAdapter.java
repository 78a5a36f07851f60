// Stand-in for the portal framework's provider adapter (oracle.webdb.provider.v2.adapter.soapV1.ProviderAdapter):
// no action (or an unknown one) answers a plain page naming the provider's portlets;
// _action=showPortlet, removePortlet, revertPortlet call the portlet's render start
// (PortletInstanceHandler) with _provider_id (default: the provider's id), _portlet_id,
// _portlet_instance and _user (default PUBLIC).
package oracle.webdb.provider.v2.adapter.soapV1;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.log.LogManager;
import oracle.portal.provider.v2.DefaultProviderDefinition;
import oracle.portal.provider.v2.PortletDefinition;
import oracle.portal.provider.v2.PortletInstanceHandler;
import oracle.portal.provider.v2.ProviderLoader;
import oracle.portal.provider.v2.utils.ValidationError;
import oracle.webdb.provider.v2.utils.soap.SOAPContext;

public class ProviderAdapter
{
  private static final int ACTION_SHOW_PORTLET = 1;
  private static final int ACTION_REMOVE_PORTLET = 2;
  private static final int ACTION_REVERT_PORTLET = 3;
  private static final String[] MS_ACTION_NAMES = { "showPortlet", "removePortlet", "revertPortlet" };

  private ProviderLoader m_loader;

  /** Called by the host servlet once the provider definition is loaded. */
  public void setProviderLoader(ProviderLoader loader)
  {
    m_loader = loader;
  }

  protected ProviderLoader getProviderLoader()
  {
    return m_loader;
  }

  /** The second argument is not used by the stand-in. */
  public void handleHttp(SOAPContext soapContext, String szUnused) throws IOException
  {
    HttpServletRequest request = soapContext.getServletRequest();
    HttpServletResponse response = soapContext.getServletResponse();
    String szAction = request.getParameter("_action");
    int iAction = (szAction == null) ? 0 : extractActionParam(szAction);
    if (iAction == 0)
    {
      writeProviderPage(response);
      return;
    }
    String szPortletId = request.getParameter("_portlet_id");
    String szInstance = request.getParameter("_portlet_instance");
    PortletDefinition pd = findPortlet(szPortletId);
    if ((pd == null) || (pd.getRenderer() == null))
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No portlet with id " + szPortletId);
      return;
    }
    if (szInstance == null)
    {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "_portlet_instance is missing");
      return;
    }
    String szProviderId = request.getParameter("_provider_id");
    if (szProviderId == null)
    {
      szProviderId = m_loader.getProviderId();
    }
    String szUser = request.getParameter("_user");
    if (szUser == null)
    {
      szUser = "PUBLIC";
    }
    PortletInstanceHandler handler = pd.getRenderer();
    try
    {
      if (iAction == ACTION_SHOW_PORTLET)
      {
        handler.render(szProviderId, szPortletId, szInstance, szUser, request, response);
        return;
      }
      if (iAction == ACTION_REMOVE_PORTLET)
      {
        handler.remove(szProviderId, szPortletId, szInstance, szUser);
      }
      else
      {
        handler.revertToDefault(szProviderId, szPortletId, szInstance, szUser);
      }
      response.setContentType("text/plain;charset=UTF-8");
      response.getWriter().print(MS_ACTION_NAMES[iAction - 1] + " done for portlet instance " + szInstance);
    }
    catch (Exception e)
    {
      LogManager.severe(MS_ACTION_NAMES[iAction - 1] + " failed for portlet " + szPortletId, e);
      if (!response.isCommitted())
      {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
      }
    }
  }

  /** @return the code of a portlet action name, 0 for any other name. */
  protected int extractActionParam(String szAction)
  {
    for (int i = 0; i < MS_ACTION_NAMES.length; i++)
    {
      if (MS_ACTION_NAMES[i].equalsIgnoreCase(szAction))
      {
        return i + 1;
      }
    }
    return 0;
  }

  /**
   * Adds to errors what is wrong with the provider definition (the loaded one for null):
   * the elements that failed to load and the portlets without a render start.
   */
  protected void validate(DefaultProviderDefinition provider, ValidationError errors)
  {
    if (provider == null)
    {
      provider = m_loader.getProviderDefinition();
      List lLoadErrors = m_loader.getErrors();
      for (int i = 0; i < lLoadErrors.size(); i++)
      {
        errors.addError((String) lLoadErrors.get(i));
      }
    }
    List lPortlets = provider.getPortletDefinitions();
    for (int i = 0; i < lPortlets.size(); i++)
    {
      PortletDefinition pd = (PortletDefinition) lPortlets.get(i);
      if (pd.getRenderer() == null)
      {
        errors.addError("Portlet " + pd.getId() + " has no renderer");
      }
    }
  }

  private PortletDefinition findPortlet(String szPortletId)
  {
    List lPortlets = m_loader.getProviderDefinition().getPortletDefinitions();
    for (int i = 0; i < lPortlets.size(); i++)
    {
      PortletDefinition pd = (PortletDefinition) lPortlets.get(i);
      if (pd.getId().equals(szPortletId))
      {
        return pd;
      }
    }
    return null;
  }

  private void writeProviderPage(HttpServletResponse response) throws IOException
  {
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    out.println("<html><head><title>Provider " + escape(m_loader.getProviderId()) + "</title></head><body>");
    out.println("<h1>Provider " + escape(m_loader.getProviderId()) + "</h1>");
    out.println("<p>Portlets:</p><ul>");
    List lPortlets = m_loader.getProviderDefinition().getPortletDefinitions();
    for (int i = 0; i < lPortlets.size(); i++)
    {
      PortletDefinition pd = (PortletDefinition) lPortlets.get(i);
      out.println("<li>" + escape(pd.getId()) + ": " + escape(pd.getTitle()) + "</li>");
    }
    out.println("</ul></body></html>");
  }

  private static String escape(String sz)
  {
    if (sz == null)
    {
      return "";
    }
    return sz.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
