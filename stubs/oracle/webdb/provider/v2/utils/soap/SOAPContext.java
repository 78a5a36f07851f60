// Stand-in for the portal framework's per-request context (oracle.webdb.provider.v2.utils.soap.SOAPContext):
// the host servlet, the wrapped request and the response of one provider call. No SOAP is parsed.
package oracle.webdb.provider.v2.utils.soap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper;

public class SOAPContext
{
  private HttpServlet m_servlet;
  private ProviderRequestWrapper m_request;
  private HttpServletResponse m_response;

  public SOAPContext(HttpServlet servlet, ProviderRequestWrapper request, HttpServletResponse response)
  {
    m_servlet = servlet;
    m_request = request;
    m_response = response;
  }

  public HttpServlet getServlet()
  {
    return m_servlet;
  }

  public HttpServletRequest getServletRequest()
  {
    return m_request;
  }

  public HttpServletResponse getServletResponse()
  {
    return m_response;
  }
}
