package oracle.portal.wcs.handler.html;

import java.util.Hashtable;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * The tag handlers by lower-case tag name: input, link and script by default. A tag without a handler
 * passes unchanged.
 */
public class HtmlTokenHandlerMap
{
  /**
   * Subclasses replace or add entries through setHandler; the last put for a tag wins.
   */
  private Hashtable m_htHandlers = new Hashtable();

  public HtmlTokenHandlerMap()
  {
    m_htHandlers.put("input", new InputTagHandler());
    m_htHandlers.put("link", new LinkTagHandler());
    m_htHandlers.put("script", new ScriptTagHandler());
  }

  protected void setHandler(String szTag, HtmlTokenHandler handler)
  {
    m_htHandlers.put(szTag, handler);
  }

  protected HtmlTokenHandler getHandler(String szTag)
  {
    // A token without a tag finds no handler and passes unchanged.
    return szTag == null ? null : (HtmlTokenHandler)m_htHandlers.get(szTag);
  }

  /**
   * Runs the token through the handler of its tag; the result may be a chain of tokens.
   */
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    HtmlTokenHandler handler = getHandler(t.getTag());
    return handler == null ? t : handler.handleToken(t, reqCtx);
  }
}
