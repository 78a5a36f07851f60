/*
 * Declares how input contexts are obtained. Two type constants are the values
 * AbstractInputContextFactory.getInputContextFactory switches on. Five createInputContext
 * overloads build a context from a studio request, from a raw URL with method and parameters, from
 * a clipping definition with a provider session (optionally for an external principal), or from a
 * URL with a request context. Because the interface extends the constant interfaces, every
 * implementation inherits their constants.
 */
package oracle.portal.wcs.transport;

import java.util.Hashtable;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.client.TrackingConstants;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.model.UrlNodeConstants;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.request.StudioRequestContext;
import oracle.portal.wcs.session.SessionConstants;
import oracle.portal.wcs.session.TransportSessionContext;

public interface InputContextFactory 
extends SessionConstants, UrlNodeConstants, RenderConstants, TrackingConstants
{
    /**
     * These are the cases of getInputContextFactory. A new value without a matching case there
     * gets the HTTP factory.
     */
    public final static int  HTTP_INPUT_CONTEXT = 1;
    public final static int  FTP_INPUT_CONTEXT = 2;
    
    public InputContext createInputContext(StudioRequestContext stmReqCtx,TransportSessionContext tsc);
    
    public InputContext createInputContext(TransportSessionContext tsc, String szUrl, String szMethod,
					    Hashtable htParams, Hashtable htProps);
					    
    public InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params)
    	throws NoClipDefFoundException, TransportException;
    
    public InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params, WcExternalPrincipal pi)
    	throws NoClipDefFoundException, TransportException;

    public InputContext createInputContext(String url, TransportSessionContext tsc, Hashtable params, RequestContext requestContext)
    	throws WcException;
}
