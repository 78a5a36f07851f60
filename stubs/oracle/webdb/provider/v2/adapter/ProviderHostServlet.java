// Stand-in for the portal framework's provider servlet (package oracle.webdb.provider.v2.adapter):
// at start it loads the provider definition named by the init parameter "provider_definition"
// (a web application path) and creates the adapter named by "adapter_class"; each request then
// becomes a SOAPContext handed to the adapter's handleHttp.
package oracle.webdb.provider.v2.adapter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v2.ProviderLoader;
import oracle.webdb.provider.v2.adapter.soapV1.ProviderAdapter;
import oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper;
import oracle.webdb.provider.v2.utils.soap.SOAPContext;

public class ProviderHostServlet extends HttpServlet
{
  private ProviderAdapter m_adapter;

  public void init() throws ServletException
  {
    String szDefinition = getInitParameter("provider_definition");
    String szAdapter = getInitParameter("adapter_class");
    InputStream is = (szDefinition == null) ? null : getServletContext().getResourceAsStream(szDefinition);
    if (is == null)
    {
      throw new ServletException("No provider definition at " + szDefinition);
    }
    ProviderLoader loader = new ProviderLoader();
    try
    {
      try
      {
        loader.load(is);
      }
      finally
      {
        is.close();
      }
      m_adapter = (ProviderAdapter) Class.forName(szAdapter, true, Thread.currentThread().getContextClassLoader())
                                         .newInstance();
    }
    catch (Exception e)
    {
      throw new ServletException("The provider cannot start: " + e, e);
    }
    m_adapter.setProviderLoader(loader);
    log("Provider " + loader.getProviderId() + " loaded from " + szDefinition);
  }

  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    m_adapter.handleHttp(new SOAPContext(this, new ProviderRequestWrapper(request), response), null);
  }
}
