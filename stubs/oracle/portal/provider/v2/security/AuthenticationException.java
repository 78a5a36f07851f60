// Stand-in for the portal framework's authentication exception
// (oracle.portal.provider.v2.security.AuthenticationException).
package oracle.portal.provider.v2.security;

public class AuthenticationException extends Exception
{
  public AuthenticationException(String szMsg)
  {
    super(szMsg);
  }
}
