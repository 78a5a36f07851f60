package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.handler.html.ATagHandler;
import oracle.portal.wcs.handler.html.FormTagHandler;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;

/**
 * The tag handlers of a clip shown in the portal: stylesheets are inlined, and for an inline
 * clipping links and forms lead back to the portlet.
 */
public class ClipShowHandlerMap extends HtmlTokenHandlerMap
{
  public ClipShowHandlerMap(boolean bInline)
  {
    // Replaces the default link handler and adds one for style.
    setHandler("link", new LinkTagClipShowHandler());
    setHandler("style", new StyleTagClipShowHandler());
    // Without inline, a, area and form have no handler and pass unchanged.
    if (bInline)
    {
      setHandler("a", new ATagHandler());
      setHandler("area", new ATagHandler());
      setHandler("form", new FormTagHandler());
    }
  }
}
