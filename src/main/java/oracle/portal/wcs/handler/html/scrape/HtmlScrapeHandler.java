package oracle.portal.wcs.handler.html.scrape;

import oracle.portal.wcs.ContentTypeConstants;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.HtmlConstants;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.parser.Token;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.html.StackToken;
import oracle.webclipping.data.WcResultSet;

public class HtmlScrapeHandler extends HtmlClipHandler
    implements ContentTypeConstants,
    HtmlConstants
{
    /**
     * A single shared instance serves every request, so per-request state goes through reqCtx.
     */
    static HtmlScrapeHandler ms_self = new HtmlScrapeHandler();

    public static HtmlClipHandler getInstance()
    {
        return ms_self;
    }
    
    public Token handleToken(Token t, RequestContext reqCtx)
    throws WcException
    {
        HtmlToken htk = (HtmlToken) super.handleToken(t, reqCtx);
        if (htk == null)
        {
            return null;
        }
        switch (htk.getType())
        {
            // Text tokens are offered to the result set and dropped from the output; every other
            // type passes through.
            case HtmlToken.TEXT :
                StackToken stk = (StackToken)reqCtx.getAttribute(
                    "REQUEST_TOKEN_STACK_LASTPUSH");
                setRelativePath(reqCtx, stk);
                // The scrape data handler and result set must already be in reqCtx; without a
                // result set this throws a NullPointerException.
                ScrapeDataHandler dataHandler = (ScrapeDataHandler)reqCtx.getAttribute(
                    "REQUEST_SCRAPE_DATAHANDLER");
                    WcResultSet rs = (WcResultSet)reqCtx.getAttribute(
                    "REQUEST_SCRAPE_RESULTSET");
                rs.accept(dataHandler, stk);
                return null;
            default:
                return htk;
        }
    }
        
    /**
     * We assumed that REQUEST_CLIP_PATH stands for the page, so the path from 
     * stack token should be the path for the page.
     * The following operation should happen after current token has been handled.
     */
    protected void setRelativePath(RequestContext reqCtx, StackToken stk)
    {
        // The token path must start with the clip path; for example, clip path "/html/body" and
        // token path "/html/body/table" give "/table".
        String szClipPath = (String)reqCtx.getAttribute("REQUEST_CLIP_PATH");
        String szRel = stk.getPath().substring(szClipPath.length());
        stk.setRelativePath(szRel);
    }

    /**
     * Returns null, so no per-tag handler map is used for scraping.
     */
    public HtmlTokenHandlerMap getHtmlTokenHandlerMap()
    {
        return null;
    }
}
