/*
 * Singleton provider engine that wraps the base render in a business-log entry and timing, records
 * the clip output for that log, and stores a new clip locator when the match is weak. The base
 * render calls the fuzzyMatch override here on a missing or failed clip. That override first
 * replays the earlier requests of the input chain on a fresh transport session, then runs the base
 * fuzzy pass and saves the located path and signature. The entry that render stores on the request
 * must exist before fuzzyMatch runs. Clip removal and revert delegate to the static repository
 * held by WcEngine.
 */
package oracle.portal.wcs.engine;

import java.sql.SQLException;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.handler.html.clipper.ClipNotFoundException;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.repository.BusinessLogEntry;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.repository.WcRepository;
import oracle.portal.wcs.request.DefaultProviderRequestContext;
import oracle.portal.wcs.request.RequestConstants;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.BufferedOutputContext;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.transport.http.WcrHttpInputContext;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.stats.PhaseVariable;
import oracle.portal.wcs.util.stats.VariableFactory;
import oracle.webclipping.data.WcResultSet;

/**
 * Provides services specifically to WebClipper.
 */
public class WcProviderEngine extends WcEngine implements RequestConstants, RenderConstants {
    /**
     * A single instance is created when the class loads, and getInstance returns that same object
     * each time.
     */
    private static WcProviderEngine ms_self = new WcProviderEngine();
    public static WcProviderEngine getInstance()
    {
        return ms_self;
    }

    /**
     * Removes the clip definition from the repository.
     */
    public void removeClipping(ClippingKey ck)
    throws NoClipDefFoundException
    {
        // Goes through WcEngine.getRepository, which throws IllegalStateException if setRepository
        // was never called; a missing definition propagates here, unlike in revertToDefault.
        WcEngine.getRepository().removeClippingDef(ck);
    }

    /**
     * Removes all customizable properties for the given clip definition.
     * Doing as the portal manager revert a clip to its default view.
     */
    public void revertToDefault(ClippingKey ck)
    {
        WcRepository wcr = WcEngine.getRepository();

        // A missing definition is only logged, so the customizations below are removed whether or
        // not the definition existed.
        try {
            // remove and purge the clip
            wcr.removeClippingDef(ck);
        } catch ( NoClipDefFoundException ignored )
        {
            Logger.instance.log("WcProviderEngine.revertToDefault gets NoClipDefFoundException");
        }

        Logger.instance.log("revertToDefault: removing customization from clip <" + ck + ">");
        // remove all customizations
        wcr.removeClippingCusts(ck);
    }
    
    public void removePortletInstance(ClippingKey key) throws NoClipDefFoundException
    {
        WcRepository wcr = WcEngine.getRepository();
        wcr.removePortletInstance(key);
    }
    
    /**
     * Parses the clip id: "42" gives 42 and a missing id gives -1, while a non-numeric id throws
     * NumberFormatException before any entry is stored.
     */
    private static BusinessLogEntry setBusinessLogEntry(RequestContext reqCtx)
    {
        String szClipId = (String) reqCtx.getAttribute("REQUEST_CLIP_ID");
        int iClipId = (szClipId != null ? Integer.parseInt(szClipId): -1);
        BusinessLogEntry ble = new BusinessLogEntry(iClipId);
        reqCtx.setAttribute("REQUEST_BIZ_LOG_ENTRY", ble);
        return ble;
    }
    
    private static BusinessLogEntry getBusinessLogEntry(RequestContext reqCtx)
    {
        return (BusinessLogEntry) reqCtx.getAttribute("REQUEST_BIZ_LOG_ENTRY");
    }
    
    public void render(RequestContext reqCtx) throws WcException
    {
        Logger.instance.log("WcProviderEngine render called ...");

        // The entry is stored before super.render, because the fuzzyMatch override reads it back
        // through getBusinessLogEntry.
        BusinessLogEntry ble = setBusinessLogEntry(reqCtx);
        PhaseVariable pv = VariableFactory.getInstance().createPhaseVariable("Run-time render", "Timing the render call");
            
        ClippingKey ck = reqCtx.getClippingKey();
        OutputContext oc = reqCtx.getOutputContext();
        
        try {

            // Any request context of another type fails here with ClassCastException, which is not
            // a WcException, so no status is set, though the entry is still logged in finally.
            DefaultProviderRequestContext rc = (DefaultProviderRequestContext) reqCtx;            
            ClippingDef cdef = rc.getClippingDef();
                       
            ble.setDbLookup(cdef.getCreationTime());
            ble.setType(rc.getRenderMode());
            ble.setRenderUser(ck.getPortalUserId());
            
            ble.setStartTime(pv.start());
            
            
            // WcEngine.render reads the output context at its start, so the whole render,
            // including its commit, writes through this wrapper, which keeps a copy of the output
            // for the log.
            BufferedOutputContext boc = new BufferedOutputContext(oc);//record clip output
            reqCtx.setOutputContext(boc);
            
            super.render(reqCtx);

            Double DMatchedPercentage = (Double) reqCtx.getAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE");
            // A match of 0.85 updates the stored locator; 0.95 or a missing value leaves it
            // unchanged.
            if ( DMatchedPercentage != null && DMatchedPercentage < 0.9 )
            {
                  Logger.instance.log("INFO", "Regular update repository");
                  updateRepository(rc);
            }
            
            StringBuffer sbClipOutput = boc.getOutput();        
            // Scraped results are added after a newline to the logged output only, not to the
            // page.
            WcResultSet rs = (WcResultSet)reqCtx.getAttribute("REQUEST_SCRAPE_RESULTSET");
            if(rs != null)
                sbClipOutput.append("\n").append(rs.toString());
            
            ble.setClipOutput(sbClipOutput.toString());
            
            // Read after rendering; after a fuzzy pass this is the BufferedInputContext installed
            // by WcEngine.fuzzyMatch.
            int iLatency = reqCtx.getInputContext().getTimeConsumed();
            ble.setLatency(iLatency);
            
        } catch (WcException ex) {
            // Status 1 marks a failed render, with the exception message as the cause.
            ble.setStatus(1);
            ble.setCause(ex.getMessage());            
            throw ex;
        } finally {
            // Puts the caller's own output context back and logs the entry on every exit path,
            // including failures.
            reqCtx.setOutputContext(oc);
            ble.setStopTime(pv.stop());
            BusinessLogger.getInstance().log(ble);
        }
        
        Logger.instance.log("WcProviderEngine render called DONE");
    }

    
    /**
     * Throws WcException.
     */
    protected void fuzzyMatch(RequestContext reqCtx)
    throws ClipNotFoundException, WcException
    {
        
        VariableFactory vf = VariableFactory.getInstance();
        // The counter increases on each fuzzy call, but the phase timer is stopped only when
        // super.fuzzyMatch returns normally.
        vf.createCountVariable("Fuzzy Matching", "Run time occerences of fuzzy matching").increment();
        PhaseVariable pv = vf.createPhaseVariable("FuzzyDuration", "Timing the fuzzy path");
        pv.start();
        
        // Requires the entry stored by render; without it, getBusinessLogEntry returns null and
        // setFuzzy throws NullPointerException.
        BusinessLogEntry ble = getBusinessLogEntry(reqCtx);
        ble.setFuzzy(true);
        
        Logger.instance.log("INFO", "Provider FuzzyMatch");

        // try to reach the page with forms submitted
        replay(reqCtx);

        // go with the fuzzy match
        super.fuzzyMatch(reqCtx);
        // After a successful fuzzy pass, the locator is stored whatever the matched percentage.
        Logger.instance.log("INFO", "Fuzzy update repository");
        updateRepository((DefaultProviderRequestContext)reqCtx);
        
        pv.stop();
    }

    protected void replay(RequestContext reqCtx) throws WcException
    {
        DefaultProviderRequestContext rc = null;
        ClippingDef cdef = null;
        ProviderTransportSessionContext ptsc =null;

        rc = (DefaultProviderRequestContext) reqCtx;            
        cdef = rc.getClippingDef();

        // The transport session is closed and marked new, with the clip's timeout, before any
        // replay, so replayed requests start on a fresh session.
        ptsc = rc.getTransportSessionContext(cdef);
        ptsc.closeTransportSession();
        ptsc.setNew(true);
        ptsc.setTimeout(cdef.getTimeout());

        WcrHttpInputContext wcrhic = (WcrHttpInputContext)reqCtx.getInputContext();
        // A single request leaves nothing to replay, though the session has already been reset
        // above.
        if ( !wcrhic.hasPrevious() )
        {
            return; // No previous request to replay
        }

        // Walks the previous links back to the oldest request in the chain.
        WcrHttpInputContext first = wcrhic.getPrevious();
        while ( first.getPrevious() != null )
        {
            first = first.getPrevious();
        }

        // first hit the server with posts by following the redirects
        do
        {
            Logger.instance.log("WcProviderEngine#replay url : " + first.getUrl());

            first.open();  // trigger an end-to-end connection
            first.close();
            // For the chain A to B to C, with C current, A and B are opened and closed, and the
            // loop stops on reaching C, which the fuzzy pass then requests.
            first = first.getNext();
        } while ( first.getNext() != null );
    }

    protected void updateRepository(DefaultProviderRequestContext reqCtx)
    throws WcException
    {
        ClippingKey ck = reqCtx.getClippingKey();
        String szNewPath = (String)reqCtx.getAttribute("REQUEST_CLIP_PATH");
        String szNewSig = (String)reqCtx.getAttribute("REQUEST_CLIP_SIGNATURE");
        Double DMatchPercentage = (Double)reqCtx.getAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE");

        Logger.instance.log("Key:" + ck);
        Logger.instance.log("new path:" + szNewPath);
        Logger.instance.log("new sig:" + szNewSig);
        Logger.instance.log("percentage:" + DMatchPercentage);

        try {
             // A null path or signature is passed through unchanged; a database failure is wrapped
             // as WcException "WCS-300", which keeps the SQLException as its cause.
             WcEngine.getRepository().updateClippingDefLocator(ck, szNewPath, szNewSig);
        } catch ( SQLException ex )
        {
            Logger.instance.warn("UNABLE_TO_UPDATE_LOCATOR");           
            throw new WcException("WCS-300", ex );
        }
    }    
}
