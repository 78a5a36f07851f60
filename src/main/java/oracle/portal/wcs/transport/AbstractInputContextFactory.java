/*
 * Base class for input context factories. The static getInputContextFactory picks a factory by
 * type constant, and subclasses implement the five createInputContext overloads, which are
 * declared again here from InputContextFactory.
 */
package oracle.portal.wcs.transport;

import java.util.Hashtable;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.request.StudioRequestContext;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.http.HttpInputContextFactory;

public abstract class AbstractInputContextFactory implements InputContextFactory
{
    public static final InputContextFactory getInputContextFactory(int iType)
    {
	switch (iType)
	{
	case HTTP_INPUT_CONTEXT:
	    	return HttpInputContextFactory.getInstance();
		
	// Only HTTP has its own case. FTP_INPUT_CONTEXT falls through to the return below, and so does
	// any other value, so every type yields the HTTP factory singleton.
	case FTP_INPUT_CONTEXT:
	}
	return HttpInputContextFactory.getInstance();
    }
	
    public abstract InputContext createInputContext(StudioRequestContext stmReqCtx,TransportSessionContext tsc);
    
    /**
     * Builds a context from a raw URL, a method name and a parameter table.
     * HttpClientTransportSessionContext calls this with either an empty property table or null.
     */
    public abstract InputContext createInputContext(TransportSessionContext tsc, String szUrl, String szMethod,
						    Hashtable htParams, Hashtable htProps);
						    
    public abstract InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params)
    	throws NoClipDefFoundException, TransportException;
    
    public abstract InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params, WcExternalPrincipal pi)
    	throws NoClipDefFoundException, TransportException;

    public abstract InputContext createInputContext(String url, TransportSessionContext tsc, Hashtable params, RequestContext reqCtx)
    	throws WcException;
    
}
