package oracle.portal.wcs;

/**
 * A request does not carry a complete clipping key (WCS-015).
 */
public class InvalidClippingKeyException extends WcException
{
  public InvalidClippingKeyException(Object oKey)
  {
    // The key passed in becomes the {0} argument of the WCS-015 text.
    super("WCS-015", oKey);
  }
}
