package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.WcException;

/**
 * The clip is not on the page (WCS-200).
 */
public class ClipNotFoundException extends WcException
{
  public ClipNotFoundException(Object arg)
  {
    // The argument is the clip path looked for, and may be null.
    super("WCS-200", arg);
  }
}
