/*
 * Runs the text inside a style token through the script engine and writes the rendered text back
 * into the same token. processStyle swaps the request's input and output contexts for a string
 * reader holding the style and a string writer, renders, and restores the originals in a finally
 * block, so the request is left as it was even when rendering throws. A timeout is rethrown unless
 * REQUEST_INSIDE_CLIP equals RENDER_AFTER_CLIP; any other WcException is logged and the style text
 * is returned unchanged.
 */
package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.engine.WcScriptEngine;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.transport.StringReaderInputContext;
import oracle.portal.wcs.transport.StringWriterOutputContext;
import oracle.portal.wcs.transport.TransportTimeoutException;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlStyleToken;
import oracle.portal.wcs.util.parser.html.HtmlTextToken;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * This handler runs the script engine on the content of the style tag.
 *
 */
public class StyleTagClipShowHandler extends LinkTagClipShowHandler
{
    public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx)
    throws WcException
    {
        Logger.instance.log("handle style tag ..");
        t.getAttributeSet();
        // The token must be a style token whose text token is an HtmlTextToken; any other token
        // fails these casts.
        HtmlStyleToken stTok = (HtmlStyleToken)t;
        HtmlTextToken stText = (HtmlTextToken)stTok.getTextToken();
        // The text is replaced in place, so the token returned is the one passed in.
        stText.setText(processStyle(stText.toString(), reqCtx));
        return stTok;
    }

    /**
     * The caller has to set inCtx and outCtx in reqCtx to be same as the input/output
     * context on current job.
     */
	public static String processStyle(String szStyle, RequestContext reqCtx) throws WcException
	{
        Logger.instance.log(new StringBuffer().append("Processing style ").append(szStyle).toString());
		InputContext inCtxOrig = reqCtx.getInputContext();
		OutputContext outCtxOrig = reqCtx.getOutputContext();
		// Starting from the input means a logged failure or an ignored timeout returns the style
		// text unchanged.
		String szRet = szStyle;
		try
		{
			// Reads the encoding of the current input context, so reqCtx must hold one before the
			// call.
			InputContext inCtx = new StringReaderInputContext(szStyle, inCtxOrig.getResponseEncoding());
			inCtx.setContentType("text/css");
			StringWriterOutputContext outCtx = new StringWriterOutputContext();

			outCtx.setContentType("text/css");

			((DefaultRequestContext)reqCtx).setInputContext(inCtx);
			((DefaultRequestContext)reqCtx).setOutputContext(outCtx);
			try
			{
			    WcScriptEngine.getInstance().render(reqCtx);
			    szRet = outCtx.getWriter().toString();
			} catch (TransportTimeoutException tte) {
			    //timed out; rethrow unless the clip has already been rendered.
			    Integer iInClip = (Integer)reqCtx.getAttribute("REQUEST_INSIDE_CLIP");
			    if (iInClip != null && iInClip == RenderConstants.RENDER_AFTER_CLIP) {
			        //if already in clip, log and ignore it.
			        Logger.instance.log("Warning: Style timeout after clip is rendered. " +
			                            "The exception is ignored and logged here.");
			        Logger.instance.log(tte);
			    } else {
			        throw tte;
			    }
			} catch (WcException wce) {
			    //ignore error.
			    Logger.instance.log("Caught exception!!");
			    Logger.instance.log(wce);
			}
			Logger.instance.log(new StringBuffer().append("Processed : ").append(szRet).toString());
		} finally {
			((DefaultRequestContext)reqCtx).setInputContext(inCtxOrig);
			((DefaultRequestContext)reqCtx).setOutputContext(outCtxOrig);
		}
		return szRet;
	}
}
