package oracle.portal.wcs.engine;

import java.io.IOException;
import java.io.Reader;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.handler.OutputHandler;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.parser.Token;
import oracle.portal.wcs.util.parser.html.HtmlTagStack;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.html.HtmlTokenizer;
import oracle.webclipping.data.WcResultSet;

/**
 * The processing pass of the engines.
 */
public abstract class AbstractWcEngine implements RenderConstants
{
  /**
   * One full pass over the input context: the page is read, split into tokens, each token goes
   * through the clip handler of the request's handler factory and every token of the chain it
   * returns to the output handler. A base tag sets the base URI (and REQUEST_BASE_PRESENT).
   * In render mode 256 only the charset is looked for: a meta tag naming one is reported to the
   * handler in REQUEST_INPUT_CHARSET_FOUND_EVENT_HANDLER and nothing is written. In render mode
   * 512 the clip handler only locates the clip and nothing is written.
   * The input context is closed at the end, so the next pass reads the input afresh.
   */
  public void processRequest(RequestContext reqCtx) throws WcException
  {
    int iMode = reqCtx.getRenderMode();
    // The modes are bit flags tested separately. When both are set, the charset-only path decides
    // the loop.
    boolean bCharsetOnly = (iMode & RENDER_MODE_CHARSET) != 0;
    boolean bLocateOnly = (iMode & RENDER_MODE_FUZZY) != 0;
    HandlerFactory hf = reqCtx.getHandlerFactory();
    HtmlClipHandler clipHandler = hf.getClipHandler();
    OutputHandler outHandler = hf.getOutputHandler();
    InputContext inCtx = reqCtx.getInputContext();
    try
    {
      // The whole input is read into memory before tokenizing. A read failure is WCS-600, and the
      // finally block still closes the input.
      HtmlTokenizer tokenizer = new HtmlTokenizer(readAll(inCtx));
      if (!bCharsetOnly)
      {
        // fixes the base URI on the page's address before a handler swaps the input context
        reqCtx.getBaseUri();
        // Each pass resets the clip state to before-clip and starts a fresh tag stack, so nothing
        // carries over from an earlier pass.
        reqCtx.setAttribute("REQUEST_INSIDE_CLIP", new Integer(RENDER_BEFORE_CLIP));
        reqCtx.setAttribute("REQUEST_TOKEN_STACK", new HtmlTagStack());
        WcResultSet rs = (WcResultSet)reqCtx.getAttribute("REQUEST_SCRAPE_RESULTSET");
        if (rs != null)
        {
          // a pass after a failed clip check scrapes afresh
          reqCtx.setAttribute("REQUEST_SCRAPE_RESULTSET", new WcResultSet(rs.getRecordName()));
        }
      }
      boolean bCharsetFound = false;
      boolean bStarted = false;
      for (HtmlToken t = tokenizer.nextToken(); t != null; t = tokenizer.nextToken())
      {
        // A base tag is handled in every mode, charset-only included, before the clip handler sees
        // the token.
        if (t.getType() == HtmlToken.START_TAG && "base".equals(t.getTag()))
        {
          handleBase(t, reqCtx);
        }
        if (bCharsetOnly)
        {
          // Only the first accepted charset counts. An unsupported charset returns false, so the
          // search goes on. The remaining tokens are still read but ignored.
          if (!bCharsetFound)
          {
            bCharsetFound = handleCharset(t, reqCtx);
          }
          continue;
        }
        Token out = clipHandler.handleToken(t, reqCtx);
        // In locate-only mode the clip handler still sees every token, but none of its output is
        // passed on.
        for (; out != null && !bLocateOnly; out = out.getNextToken())
        {
          // preProcess runs once, just before the first output token.
          if (!bStarted)
          {
            outHandler.preProcess(reqCtx);
            bStarted = true;
          }
          outHandler.handleToken(reqCtx, out);
        }
      }
      // The clip handler gets endOfInput only in passes where it saw the tokens.
      if (!bCharsetOnly)
      {
        clipHandler.endOfInput(reqCtx);
      }
      if (!bLocateOnly)
      {
        // A pass with no output still calls preProcess, so preProcess and postProcess always run
        // as a pair.
        if (!bStarted)
        {
          outHandler.preProcess(reqCtx);
        }
        outHandler.postProcess(reqCtx);
      }
    }
    finally
    {
      inCtx.close();
    }
  }

  /**
   * The whole text of the input context.
   */
  protected static String readAll(InputContext inCtx) throws WcException
  {
    Reader r = inCtx.getReader();
    StringBuffer sb = new StringBuffer();
    // The input is read in 4096-character chunks until end of stream.
    char[] arrc = new char[4096];
    try
    {
      for (int iLen = r.read(arrc); iLen != -1; iLen = r.read(arrc))
      {
        sb.append(arrc, 0, iLen);
      }
    }
    catch (IOException ioe)
    {
      throw new WcException("WCS-600", ioe);
    }
    return sb.toString();
  }

  private void handleBase(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    AttributeSet attrSet = t.getAttributeSet();
    String szHref = attrSet == null ? null : (String)attrSet.getAttribute("href");
    // A blank href is ignored, and a set href is trimmed before it is resolved.
    if (szHref != null && szHref.trim().length() > 0)
    {
      // against the page's address: an earlier pass may have set the base URI already
      reqCtx.setBaseUri(UrlUtil.resolveBaseUri(reqCtx.getInputContext().getEffectiveUri(), szHref.trim()));
      reqCtx.setAttribute("REQUEST_BASE_PRESENT", Boolean.TRUE);
    }
  }

  /**
   * Reports the charset of a meta tag (http-equiv content-type, or a charset attribute).
   */
  private boolean handleCharset(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    AttributeSet attrSet = t.getAttributeSet();
    if (t.getType() != HtmlToken.START_TAG || !"meta".equals(t.getTag()) || attrSet == null)
    {
      return false;
    }
    String szCharset = (String)attrSet.getAttribute("charset");
    String szEquiv = (String)attrSet.getAttribute("http-equiv");
    String szContent = (String)attrSet.getAttribute("content");
    // A charset attribute wins over http-equiv content.
    if (szCharset == null && szEquiv != null && "content-type".equalsIgnoreCase(szEquiv.trim())
        && szContent != null)
    {
      int i = szContent.toLowerCase().indexOf("charset=");
      if (i >= 0)
      {
        // The search for "charset=" ignores case, but the value keeps its case. For example,
        // "text/html; Charset=UTF-8; x" gives "UTF-8".
        szCharset = szContent.substring(i + "charset=".length()).split("[;\\s]")[0];
      }
    }
    DefaultInputContextEncodingFoundEventHandler handler = (DefaultInputContextEncodingFoundEventHandler)
      reqCtx.getAttribute("REQUEST_INPUT_CHARSET_FOUND_EVENT_HANDLER");
    // With no handler registered, the method returns false, so the pass keeps looking.
    if (szCharset == null || szCharset.trim().length() == 0 || handler == null)
    {
      return false;
    }
    return handler.encodingFound(szCharset.trim());
  }
}
