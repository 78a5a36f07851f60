// Stand-in for the portal framework's contract for a portlet's render start
// (oracle.portal.provider.v2.PortletInstanceHandler): the host calls it for the portlet actions.
package oracle.portal.provider.v2;

public interface PortletInstanceHandler
{
  void render(String szProviderId, String szPortletId, String szInstanceName, String szUserId,
              javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception;
  void remove(String szProviderId, String szPortletId, String szInstanceName, String szUserId) throws Exception;
  void revertToDefault(String szProviderId, String szPortletId, String szInstanceName, String szUserId) throws Exception;
}
