package oracle.portal.wcs.session;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;

/**
 * The studio session of a clipping key has timed out (WCS-100).
 */
public class InvalidSessionException extends WcException
{
  public InvalidSessionException(ClippingKey key)
  {
    // The key is the message argument of WCS-100.
    super("WCS-100", key);
  }
}
