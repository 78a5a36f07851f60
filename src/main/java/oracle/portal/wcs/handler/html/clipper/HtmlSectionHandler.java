/*
 * Adds visible frames to a page as it is clipped, so that a user can pick one section of it. Each
 * token first goes through the parent clip handler. A private stack then counts the open table,
 * div, td, th, ul, ol, form and p elements. When the stack reaches the depth stored in the
 * request, a dashed div is opened around that element, and the matching end tag closes the div
 * after a link. That link carries the element's path and signature. The stack lives in a request
 * attribute tied to the current tag stack, so each new pass starts it empty.
 */
package oracle.portal.wcs.handler.html.clipper;

import java.util.Hashtable;
import java.util.Stack;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.parser.Token;
import oracle.portal.wcs.util.parser.html.HtmlTextToken;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.html.StackToken;

/**
 * The studio's section pass: the whole page as the browse pass gives it, with every section at
 * the section depth (REQUEST_SECTION_DEPTH, counted in nested section elements) framed and given
 * a link that chooses it, carrying its path and signature (_orawcs_clip_path, _orawcs_clip_sig).
 */
public class HtmlSectionHandler extends HtmlClipHandler
{
  public static final String REQUEST_SECTION_DEPTH = "REQUEST_SECTION_DEPTH";
  /** text of the choose link, HTML */
  public static final String REQUEST_SECTION_LINK_TEXT = "REQUEST_SECTION_LINK_TEXT";
  private static final String SECTION_STACK = "REQUEST_SECTION_STACK";
  /**
   * The commas on both sides let indexOf match whole tag names only: ",p," never matches inside
   * ",ul,".
   */
  private static final String SECTION_TAGS = ",table,div,td,th,ul,ol,form,p,";

  public HtmlSectionHandler(HtmlTokenHandlerMap map)
  {
    super(map);
  }

  public Token handleToken(Token t, RequestContext reqCtx) throws WcException
  {
    HtmlToken tk = (HtmlToken)t;
    Token ret = super.handleToken(t, reqCtx);
    // If the parent handler returns null, nothing is written for this token, so no frame is added
    // either.
    if (ret == null || SECTION_TAGS.indexOf("," + tk.getTag() + ",") < 0)
    {
      return ret;
    }
    Stack stack = getSectionStack(reqCtx);
    // This depth must be set in the request before the pass begins; otherwise the cast or unboxing
    // fails.
    int iDepth = ((Integer)reqCtx.getAttribute(REQUEST_SECTION_DEPTH)).intValue();
    boolean bTable = "table".equals(tk.getTag());
    if (tk.getType() == HtmlToken.START_TAG && !tk.isEmpty())
    {
      // The parent handler has just pushed the StackToken that records this element's path and
      // signature; it is kept so the end tag can build the link.
      stack.push(reqCtx.getAttribute("REQUEST_TOKEN_STACK_LASTPUSH"));
      if (stack.size() == iDepth)
      {
        Token mark = new HtmlTextToken("<div style=\"border:2px dashed #c00;margin:2px;padding:2px\">");
        // For a table, the frame wraps the whole table. For any other element, the frame sits
        // inside its start tag.
        return bTable ? chain(mark, ret) : chain(ret, mark);
      }
    }
    else if (tk.getType() == HtmlToken.END_TAG && !stack.isEmpty()
             && ((StackToken)stack.peek()).getTag().equals(tk.getTag()))
    {
      StackToken stk = (StackToken)stack.pop();
      // The size is checked before the pop, so only the element that opened the frame closes it.
      // Example: with depth 2, an outer table is pushed to size 1 and an inner div to size 2,
      // which opens the frame; the div's end tag pops back to size 1, and 1 + 1 == 2.
      if (stack.size() + 1 == iDepth)
      {
        Token mark = new HtmlTextToken(chooseLink(stk, reqCtx) + "</div>");
        return bTable ? chain(ret, mark) : chain(mark, ret);
      }
    }
    return ret;
  }

  private static String chooseLink(StackToken stk, RequestContext reqCtx)
  {
    DefaultRequestContext rc = (DefaultRequestContext)reqCtx;
    // The output parameters are copied so that adding the clip parameters leaves the request's own
    // map unchanged.
    Hashtable htParams = new Hashtable(rc.getOutputParams());
    htParams.put("_orawcs_action", "clip");
    htParams.put("_orawcs_clip_path", stk.getPath());
    htParams.put("_orawcs_clip_sig", stk.getSignature() == null ? "" : stk.getSignature());
    return "<a style=\"background:#c00;color:#fff;font:bold 11px sans-serif;padding:1px 4px\" href=\""
      + rc.getApplicationUrl() + "?" + UrlUtil.paramsToString(htParams).replaceAll("&", "&amp;") + "\">"
      + reqCtx.getAttribute(REQUEST_SECTION_LINK_TEXT) + "</a>";
  }

  /**
   * The open section elements of this pass (a new pass has a new tag stack).
   */
  private static Stack getSectionStack(RequestContext reqCtx)
  {
    Object[] arr = (Object[])reqCtx.getAttribute(SECTION_STACK);
    Object tagStack = reqCtx.getAttribute("REQUEST_TOKEN_STACK");
    // Comparing by identity detects a new pass: a different tag stack object means the old section
    // stack is dropped.
    if (arr == null || arr[0] != tagStack)
    {
      arr = new Object[] { tagStack, new Stack() };
      reqCtx.setAttribute(SECTION_STACK, arr);
    }
    return (Stack)arr[1];
  }

  private static Token chain(Token first, Token second)
  {
    // The handler may already return a chain of tokens, so the mark is attached after the last
    // one.
    Token last = first;
    while (last.getNextToken() != null)
    {
      last = last.getNextToken();
    }
    last.setNext(second);
    return first;
  }
}
