package oracle.portal.wcs.session;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.client.BridgeDataObject;
import oracle.portal.wcs.session.http.HttpSessionContext;
import oracle.portal.wcs.util.log.Logger;

/*
 * SessionContextManager provides static methods to manage the clients' session
 * contexts and the temporary bridge data objects.
 */
public class SessionContextManager
{
    private static Hashtable    ms_htBridgeDatas;
    private static Timer        ms_timer;

    static {
        // contains temporary bridge data objects.
        ms_htBridgeDatas = new Hashtable();    
    
        Logger.instance.log("Starting BridgeDataObjectCleaner Timer ...");
        ms_timer = new Timer();
        BridgeDataObjectCleaner cleaner = new BridgeDataObjectCleaner();
        // The cleaner runs once straight away and then every BridgeDataObject.getInterval()
        // milliseconds on one shared timer thread.
        ms_timer.schedule(cleaner, new Date(), BridgeDataObject.getInterval());
    }
    
    public static void cancelTimer()
    {
        // After this the timer cannot be restarted, so no further cleanup runs for the life of the
        // class.
        ms_timer.cancel();
    }
    
    /**
     * Get BridgeDataObjects
     */
    public static Hashtable getBridgeDataObjects() {
        return ms_htBridgeDatas;
    }
      
    /**
     * Set bridge data.
     * e.g. back url.
     */
    public static void setBridgeData(ClippingKey key, BridgeDataObject data) {
        // A null value is ignored rather than clearing an existing entry; use
        // removeBridgeDataObject for that.
        if (data != null) {
            ms_htBridgeDatas.put(getBridgeDataKey(key), data);
        }
    }
    
    /**
     * Get bridge data.
     * e.g. back url.
     */
    public static BridgeDataObject getBridgeDataObject(ClippingKey key) throws WcException {
        BridgeDataObject data = (BridgeDataObject)ms_htBridgeDatas.get(getBridgeDataKey(key));
        
        if (data == null) {
            // WCS-102 means no entry for the key; WCS-101 means the entry exists but its back URL
            // is null or blank.
            throw new WcException("WCS-102");
        }
        
        if ((data.getBackUrl() == null) || (data.getBackUrl().trim().length() == 0)) {
            throw new WcException("WCS-101");
        }
        
        return data;
    }
    
    /**
     * Remove content bridge data.
     */
    public static BridgeDataObject removeBridgeDataObject(ClippingKey key) {
        return (BridgeDataObject)ms_htBridgeDatas.remove(getBridgeDataKey(key));
    }
    
    /**
    * Validate a session context for the given clipping key. Throws if bridge
    * data is pending for the key.
    */
    public static void validateSessionContext(ClippingKey cpk) 
        throws InvalidSessionException
    {
        BridgeDataObject bdo = (BridgeDataObject)ms_htBridgeDatas.get(getBridgeDataKey(cpk));
        
        if (bdo != null) {
            // Refreshing the time stamp keeps the pending entry from being removed by the cleaner
            // while the client is still being redirected.
            bdo.setTimeStamp(System.currentTimeMillis());
            throw new InvalidSessionException(cpk);
        }
    }
  
    /** 
    * remove the given session context.
    */
    public static void removeSessionContext(SessionContext sc) {
        ClippingKey key = sc.getClippingKey();
        
        Logger.instance.log("TRACE", "remove session context : " + key);
        
        /* Remove session data from the client */                     
        HttpSession httpSession = ((HttpSessionContext)sc).getHttpSession();
        try {
            // isNew is called only to probe validity; an invalidated session throws, and then
            // nothing is removed or closed.
            httpSession.isNew();      // throws if the session is no longer valid
        } catch (IllegalStateException ise) {
            Logger.instance.log("TRACE", "removeSessionContext: httpsession has timedout");
            return;
        }
                
        httpSession.removeAttribute(key.toString()); 
        removeTransportSessionContext(sc.getTransportSessionContext());
    }       
    
    /**
    * Closes the given transport session context. 
    */ 
    public static void removeTransportSessionContext(TransportSessionContext tsc) {
        Logger.instance.log("removeTransportSessionContext key = <" + tsc.getClippingKey() + ">");
        tsc.closeTransportSession();
    }
    
    /**
    * Gets the session context for a given clipping key 
    */
    public static SessionContext getSessionContext( ClippingKey key, HttpSession httpSession ) 
        throws InvalidSessionException
    {
        SessionContext sc;
        
        // Pending bridge data makes this throw before any session lookup or creation.
        validateSessionContext(key);
        
        sc = (SessionContext)(httpSession.getAttribute(key.toString()));

        // A context is created and stored under the key's string form only on first use, so later
        // calls return the same object from the HTTP session.
        if (sc == null) {
            TransportSessionContext tsc = TransportSessionContextFactory.createTransportSessionContext(key);
            sc = SessionContextFactory.createSessionContext(key, httpSession, tsc);
            httpSession.setAttribute(key.toString(), sc);
        }
        
        return sc;
    }
    
    /**
     * Gets a default session context
     */
    public static SessionContext getDefaultSessionContext(ClippingKey key) {
        return SessionContextFactory.createDefaultSessionContext(key);
    }
    
    /*
     * build a key for bridge data from given ClippingKey
     * providerId:portletId:portletInstanceName:portalUserId
     */ 
    private static String getBridgeDataKey(ClippingKey key) {
        // Fields are joined with ':', for example provider "p", portlet "1", instance "i" and user
        // "u" give "p:1:i:u".
        return new StringBuffer(key.getProviderId()).append(":")
            .append(key.getPortletId()).append(":")
            .append(key.getPortletInstanceName()).append(":")
            .append(key.getPortalUserId()).toString();
    }
                    
    /*
     * Periodically removes bridge data objects.
     */
    private static class BridgeDataObjectCleaner extends TimerTask
    {
        private BridgeDataObject m_data = new BridgeDataObject();
    
        public BridgeDataObjectCleaner() {
            super();
        }
        
        public void run() {
            Logger.instance.log("BridgeDataObjectCleaner restarts ...");
            
            // m_data is reused as a reference time set to now on every run, and each entry is
            // compared against it.
            m_data.setTimeStamp(System.currentTimeMillis());
                        
            Hashtable htDatas = SessionContextManager.getBridgeDataObjects();
             
            for (Enumeration enumeration = htDatas.keys(); enumeration.hasMoreElements();) {
                String szKey = (String)enumeration.nextElement();
                BridgeDataObject data = (BridgeDataObject)htDatas.get(szKey);
                
                // null when another thread removed the entry since the keys were listed
                if (data != null && data.compareTo(m_data) >= 0) {
                    Logger.instance.log("Cleaner clean <" + szKey + ">");
                    
                    // Removing while enumerating a Hashtable's keys does not throw, since its
                    // enumeration is not fail-fast.
                    htDatas.remove(szKey);
                }
            }                        
        }
    }    
}
