package oracle.portal.wcs.handler.html;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * A link tag keeps pointing at the resource of the clipped site: its href is made absolute.
 */
public class LinkTagHandler extends HtmlTokenHandler
{
  public LinkTagHandler()
  {
  }

  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    // Event attributes are rewritten first; href is only made absolute, not led through the
    // application.
    super.handleToken(t, reqCtx);
    AttributeSet attrSet = t.getAttributeSet();
    if (t.getType() == HtmlToken.START_TAG && attrSet != null && attrSet.isDefined("href"))
    {
      attrSet.addAttribute("href",
        UrlUtil.resolveBaseUri(reqCtx.getBaseUri(), (String)attrSet.getAttribute("href")));
    }
    return t;
  }
}
