// Stand-in for the portal framework's provider request wrapper
// (oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper): the request the host hands the adapter.
package oracle.webdb.provider.v2.utils.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ProviderRequestWrapper extends HttpServletRequestWrapper
{
  public ProviderRequestWrapper(HttpServletRequest request)
  {
    super(request);
  }
}
