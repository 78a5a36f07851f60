package oracle.portal.wcs.handler.html;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * Rewrites the body of a script element through handleScriptText; the script's tags are handled
 * like any other.
 */
public class ScriptTagHandler extends HtmlTokenHandler
{
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    // Only the SCRIPT body token goes through handleScriptText; the script's start tag gets the
    // base event handling.
    if (t.getType() != HtmlToken.SCRIPT)
    {
      return super.handleToken(t, reqCtx);
    }
    t.setText(handleScriptText(t.getText(), reqCtx));
    return t;
  }
}
