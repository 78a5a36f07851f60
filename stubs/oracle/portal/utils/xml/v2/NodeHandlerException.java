// Stand-in for the portal framework's XML node handler exception
// (oracle.portal.utils.xml.v2.NodeHandlerException): a provider.xml element could not be handled.
package oracle.portal.utils.xml.v2;

public class NodeHandlerException extends Exception
{
  public NodeHandlerException(String szMsg)
  {
    super(szMsg);
  }

  public NodeHandlerException(String szMsg, Throwable cause)
  {
    super(szMsg, cause);
  }
}
