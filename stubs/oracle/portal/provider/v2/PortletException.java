// Stand-in for the portal framework's portlet exception (oracle.portal.provider.v2.PortletException).
package oracle.portal.provider.v2;

public class PortletException extends Exception
{
  public PortletException(String szMsg)
  {
    super(szMsg);
  }
}
