package oracle.portal.wcs.engine;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.handler.html.clipper.ClipCheckFailedException;
import oracle.portal.wcs.handler.html.clipper.ClipNotFoundException;
import oracle.portal.wcs.repository.WcRepository;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.BufferedInputContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.util.log.Logger;

/**
 * 
 * The runnable engine object inside Web Clipping Server.
 * 
 * The client application should implement its own runnable instance by
 * extending base engine object.
 *
 * @see WcProviderEngine
 * @see RequestContext
 */
public abstract class WcEngine extends AbstractWcEngine {

    /**
     * Re-processes the request in fuzzy match mode to locate the clip,
     * then renders the page again.
     */
    protected void fuzzyMatch(RequestContext reqCtx)
    throws ClipNotFoundException, WcException
    {
        // reset the base URI
        reqCtx.setBaseUri(null);

        Logger.instance.log("INFO", "matched percentage: " + reqCtx.getAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE"));

        Logger.instance.log("looking for " + reqCtx.getAttribute("REQUEST_CLIP_PATH"));
        Logger.instance.log("looking for " + reqCtx.getAttribute("REQUEST_CLIP_SIGNATURE"));


        Logger.instance.log("INFO", "Doing fuzzyMatch ...");

        // buffer the input context        
        InputContext inCtx  = reqCtx.getInputContext();
        OutputContext outCtx= reqCtx.getOutputContext();

        // The original stream is closed before it is wrapped. The buffered context has to be able
        // to serve the content again for the two processRequest calls below.
        inCtx.close();
        inCtx = new BufferedInputContext(inCtx);
        reqCtx.setInputContext(inCtx);

        // Any partial output from the failed normal pass is thrown away before the search pass.
        outCtx.clear();
        try {
            // process the current request
            reqCtx.removeAttribute("REQUEST_TOKEN_STACK");
            // RENDER_MODE_FUZZY holds only for the locate pass, and finally always turns it off
            // again. The final processRequest therefore renders in the normal mode.
            reqCtx.enableRenderMode(RENDER_MODE_FUZZY);
            processRequest(reqCtx);
            Logger.instance.log("INFO", "Fuzzy found clip with percentage "
                                             + reqCtx.getAttribute("REQUEST_FUZZY_MATCHED_PERCENTAGE"));

            // The locate pass only finds the clip and records where it is. Its output is dropped,
            // and the page is produced by the last processRequest.
            outCtx.clear();
        } catch ( ClipNotFoundException cnfEx )
        {
             outCtx.clear();
             Logger.instance.warn("FUZZY_MATCH_FAILED");
             throw cnfEx;
        }
        finally {
            reqCtx.removeAttribute("REQUEST_TOKEN_STACK");
            reqCtx.disableRenderMode(RENDER_MODE_FUZZY);
        }

        // render the page again
        processRequest(reqCtx); 
    }

    /**
     * Throws WcException.
     */
    public void render(RequestContext reqCtx) throws WcException
    {
        Logger.instance.log("WcEngine render called ...");

        InputContext inCtx  = reqCtx.getInputContext();
        OutputContext outCtx= reqCtx.getOutputContext();

        try {
            String szEncoding = inCtx.getResponseEncoding();

            Logger.instance.log("initial charset in input context = " + szEncoding);

            if ( szEncoding == null )
            {
                Logger.instance.log("INFO", "No charset in input context, try to resolve it ...");
                resolveInputContextEncoding(reqCtx);
            }

            Logger.instance.log("resolved charset in input context = " + inCtx.getResponseEncoding());

            processRequest(reqCtx);

        } catch ( ClipNotFoundException cnfe )
        {
            Logger.instance.log(cnfe);
            fuzzyMatch(reqCtx);
        } catch (ClipCheckFailedException ccfe)
        {
            Logger.instance.log(ccfe);
            fuzzyMatch(reqCtx);
        } catch ( WcException wcex )
        {
            outCtx.clear();
            throw wcex;
        } finally
        {
            // Each cleanup step swallows its own failure, so a close error never stops the commit
            // and neither hides the original exception.
            try {
                inCtx.close();
            } catch (Throwable t) {
                Logger.instance.log(t);
            }

            try {
                outCtx.commit();
            } catch (Throwable t) {
                Logger.instance.log(t);
            }
        }

        Logger.instance.log("WcEngine render called DONE");
    }

    private void resolveInputContextEncoding(RequestContext reqCtx)
    throws WcException
    {
        Logger.instance.log("WcEngine.resolveInputContextEncoding starts");

        // RENDER_MODE_CHARSET and the handler make a full processing pass that only finds the
        // charset. The handler is expected to store the charset on the input context.
        reqCtx.enableRenderMode(RENDER_MODE_CHARSET);
        DefaultInputContextEncodingFoundEventHandler handler = new DefaultInputContextEncodingFoundEventHandler(reqCtx);
        reqCtx.setAttribute("REQUEST_INPUT_CHARSET_FOUND_EVENT_HANDLER", handler);

        // dummy process request to find out input encoding
        String szOutCt = reqCtx.getOutputContext().getContentType();
        // A dummy content type is set so this pass does not set up the real response type. The
        // saved type is put back afterward, also when processRequest fails.
        reqCtx.getOutputContext().setContentType("content-type-dummy");
        try {
            processRequest(reqCtx);
        } finally {
            reqCtx.getOutputContext().setContentType(szOutCt);
            // A base tag seen during the charset pass must not count as present for the real pass.
            reqCtx.removeAttribute("REQUEST_BASE_PRESENT");
            reqCtx.disableRenderMode(RENDER_MODE_CHARSET);
        }
        Logger.instance.log("WcEngine.resolveInputContextEncoding ends");
    }

    private static WcRepository ms_repository = null;
    /**
     * Replacing the repository destroys the old one. Callers must not keep using an instance they
     * got before. The field is not synchronized.
     */
    public static final void setRepository(WcRepository wcr)
    {
        if ( ms_repository != null )
        {
            ms_repository.destroy();
        }
        ms_repository = wcr;
    }

    public static final WcRepository getRepository()
    {
        if ( ms_repository == null )
        {
            throw new IllegalStateException("Repository is not initialized in Web Clipping Engine");
        }
        return ms_repository;
    }
}
