package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.engine.WcScriptEngine;
import oracle.portal.wcs.handler.html.LinkTagHandler;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.AbstractInputContextFactory;
import oracle.portal.wcs.transport.BufferedInputContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.InputContextFactory;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.transport.StringWriterOutputContext;
import oracle.portal.wcs.transport.TransportTimeoutException;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlStyleToken;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * Link tag clip handler. The link is handled like in the base link handler,
 * but if rel='stylesheet' and type='text/css', the stylesheet is fetched,
 * run through the script engine and inlined as a style token.
 */
public class LinkTagClipShowHandler extends LinkTagHandler
{
    /**
     * Only a link with rel exactly "stylesheet", type exactly "text/css" and a non-null href is
     * inlined; the comparisons are case-sensitive, so any other value or case goes to the base
     * link handler.
     */
    public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx)
    throws WcException
    {
        Logger.instance.log("handle link tag ..");
        AttributeSet attrSet = t.getAttributeSet();
        if (attrSet == null)
        {
            return super.handleToken(t, reqCtx);
        }
        String szRel = (String)attrSet.getAttribute("rel");
        String szType = (String)attrSet.getAttribute("type");
        String szHref = (String)attrSet.getAttribute("href");
        if (szRel != null && szRel.equals("stylesheet") &&
            szType != null && szType.equals("text/css") &&
            szHref != null)
        {
            //inline
            Logger.instance.log(new StringBuffer().append("Inlining ..").append(t).toString());
            return inlineSrc(t, szHref, reqCtx);
        }
        return super.handleToken(t, reqCtx);
    }

    /*
     * Inline the src content, and return the html token containig the content.
     */
    protected HtmlToken inlineSrc(HtmlToken t, String szSrc, RequestContext reqCtx)
    throws WcException
    {
		// The original contexts are captured before anything is replaced so the finally block can
		// restore them even when rendering throws.
		InputContext inCtxOrig = reqCtx.getInputContext();
		OutputContext outCtxOrig = reqCtx.getOutputContext();
        HtmlToken ret = t;
        // A missing flag is saved as FALSE, so after a nested call the attribute is always present
        // rather than left null.
        Boolean BInlineOrig = (Boolean)reqCtx.getAttribute("REQUEST_INLINE_STYLE");
        BInlineOrig = BInlineOrig == null ? Boolean.FALSE : BInlineOrig;
        // The flag stays TRUE while the fetched stylesheet renders and is set back to its saved
        // value in the finally block.
        reqCtx.setAttribute("REQUEST_INLINE_STYLE", Boolean.TRUE);
        try
        {
            // Only an HTTP input context (also one buffered for a fuzzy match) can fetch the href;
            // for any other context the original token is returned unchanged.
            InputContext inCtxHttp = inCtxOrig instanceof BufferedInputContext ? ((BufferedInputContext)inCtxOrig).getInputContext() : inCtxOrig;
            if (inCtxHttp instanceof HttpInputContext)
            {
                //handle http style.
                HttpInputContext httpInCtx = (HttpInputContext)inCtxHttp;
                // A relative href is resolved against the request's base URI so it points at the
                // same place it would from the original page.
                String szUrl = UrlUtil.resolveBaseUri(reqCtx.getBaseUri(), szSrc);
                Logger.instance.log(new StringBuffer().append("Fetching source from ").append(szSrc).toString());
                // The fetch reuses the current session context and headers so the stylesheet
                // request carries the same state as the page request.
                InputContext inCtx = AbstractInputContextFactory.getInputContextFactory(
                    InputContextFactory.HTTP_INPUT_CONTEXT).createInputContext(szUrl,
                    httpInCtx.getSessionContext(), httpInCtx.getHeaders(), reqCtx);
                inCtx.setContentType("text/css");
                StringWriterOutputContext outCtx = new StringWriterOutputContext();
                outCtx.setContentType("text/css");

                ((DefaultRequestContext)reqCtx).setInputContext(inCtx);
                ((DefaultRequestContext)reqCtx).setOutputContext(outCtx);
                try
                {
                    WcScriptEngine.getInstance().render(reqCtx);
                } catch (TransportTimeoutException tte) {
                    //timed out; rethrow unless the clip has already been rendered.
                    Integer iInClip = (Integer)reqCtx.getAttribute("REQUEST_INSIDE_CLIP");
                    // A timeout is tolerated only once the clip has been rendered; before that it
                    // propagates and no style token is produced.
                    if (iInClip != null && iInClip == RenderConstants.RENDER_AFTER_CLIP) {
                        //if already in clip, log and ignore it.
                        Logger.instance.log("Warning: Style timeout after clip is rendered. " +
                                            "The exception is ignored and logged here.");
                        Logger.instance.log(tte);
                    } else {
                        throw tte;
                    }
                }
                // A STYLE token is cast to HtmlStyleToken, so createToken must return a style token for
                // that type.
                HtmlStyleToken stTok = (HtmlStyleToken)t.createToken(HtmlToken.STYLE);
                // The CSS is wrapped in a comment marker naming the source; after a tolerated
                // timeout the text holds whatever output was written before the timeout.
                stTok.setText(new StringBuffer().append("\n<!-- WC_StyleInline: ").append(szSrc).append("\n")
					.append(outCtx.getWriter().toString())
					.append("\n//-->\n").toString());
				AttributeSet stAttr = new AttributeSet();
				stAttr.addAttribute("type", "text/css");
				stTok.getStartToken().setAttributeSet(stAttr);
                ret = stTok;
            }
        } finally {
            ((DefaultRequestContext)reqCtx).setInputContext(inCtxOrig);
            ((DefaultRequestContext)reqCtx).setOutputContext(outCtxOrig);
            reqCtx.setAttribute("REQUEST_INLINE_STYLE", BInlineOrig);
        }
        return ret;
    }
}
