package oracle.portal.wcs.repository;

import oracle.portal.wcs.WcException;

/**
 * No clipping definition is stored for the given key (WCS-301).
 */
public class NoClipDefFoundException extends WcException
{
  public NoClipDefFoundException(Object oKey)
  {
    // The missing key is passed to WcException together with the error code, so the key travels
    // with the exception.
    super("WCS-301", oKey);
  }
}
