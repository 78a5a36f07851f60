package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.WcException;

/**
 * The element at the clip path does not match the clip signature (WCS-201).
 */
public class ClipCheckFailedException extends WcException
{
  public ClipCheckFailedException(Object arg)
  {
    // The argument is the path of the element that failed the check.
    super("WCS-201", arg);
  }
}
