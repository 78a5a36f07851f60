package oracle.portal.wcs.session;

import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.http.HttpAuthorizationInfo;
import oracle.portal.wcs.util.log.Logger;

/*
 * A content session to store content context data inside a client session
 */
public abstract class DefaultTransportSessionContext implements TransportSessionContext
{    
    protected int                   m_iTimeout;
    protected ClippingKey           m_key;
    protected Hashtable             m_htHttpAuthInfos;
    protected boolean               m_bAuthPending = false;
    protected String                m_szAuthRealm;
    protected String                m_szAuthType;    

    public DefaultTransportSessionContext(ClippingKey key) 
    {
        m_key = key;
    }
    
     /**
     * Open the transport session.
     */
    public abstract void openTransportSession();
    
     /**
     * Close the transport session
     */
    public abstract void closeTransportSession();
        
     /**
     * Save the transport session
     */
    public abstract void saveTransportSession();
    
    /**
     * Reset the transport session
     */
    public abstract void resetTransportSession();
    
    /**
    * Get all cookies .
    */
    public abstract Vector getTransportSessionCookies();
    
    /**
    * Returns the key of the clipping 
    */
    public ClippingKey getClippingKey() {
        return m_key;
    }
        
    /**
     * Sets the timeout value for the content session object.
     */
    public void setTimeout(int iTimeout) {
        m_iTimeout = iTimeout;            
    }    

    /**
     * Gets the timeout value for the content session object.
     */
    public int getTimeout() {
        return m_iTimeout;
    }    
    
    /**
     * Adds an HTTP authorization record to the session, keyed by host and port.
     *
     * @param info   the HTTP authorization information that contains
     *               the user name, password and host.
     */
    public void addHttpAuthorizationInfo(HttpAuthorizationInfo info)
    {
            // A null record is ignored, and the table is only created on the first real record.
            if (info == null) return;
    
            if (m_htHttpAuthInfos == null) {
                    m_htHttpAuthInfos = new Hashtable();
            }
            
            // The key is the host and the port joined by a colon, for example "host" and 8080 give
            // "host:8080", so a later record for the same host and port replaces an earlier one.
            m_htHttpAuthInfos.put(new StringBuffer()
                                    .append(info.getHost()).append(':').append(info.getPort()).toString(), 
                                  info);
    }
    
    /**
     * Returns the HTTP authentication record for the specified host and port.
     *
     * @param szHost    The host server that requires authentication
     * @param iPort     The port of the host server
     */
    public HttpAuthorizationInfo getHttpAuthorizationInfo(String szHost, int iPort)
    {
            // Returns null until any record has been added.
            if (m_htHttpAuthInfos == null) return null;

            // Must build the key exactly as addHttpAuthorizationInfo does, or lookups miss.
            return (HttpAuthorizationInfo)m_htHttpAuthInfos
                                            .get(new StringBuffer().append(szHost).append(':').append(iPort).toString());
    }
    
    /**
     * Returns the host's authentication realm 
     */
    public String getAuthRealm() {
        return m_szAuthRealm;
    }
        
    /**
     * Sets the host's authentication realm
     */
    public void setAuthRealm(String szAuthRealm) {
        m_szAuthRealm = szAuthRealm;
    }

    /**
     * Returns the host's authentication Scheme 
     */
    public String getAuthType() {
        return m_szAuthType;
    }
        
    /**
     * Sets the host's authentication Scheme
     */
    public void setAuthType(String szAuthType) {
        m_szAuthType = szAuthType;
    }

    /**
     * Returns whether the client is waiting for host authentication.
     *
     * @return  true if the client is waiting for the host's authentication
     *          information.
     */
    public boolean isAuthPending() {
        return m_bAuthPending;
    }
    
    /**
     * Sets whether the client is waiting for the host's authentication.
     *
     * @param pending   true if the client is waiting for the host's 
     *                  authentication information.
     */
    public void setAuthPending(boolean pending) {
        Logger.instance.log("setAuthPending = " + pending + " for key = " + m_key);
        m_bAuthPending = pending;
    }

    /**
    * Add the time spent doing processing. Does nothing by default.
    */
    public void timeConsumed(int iTime)
    {
    }

    /**
    * Two transport session contexts are equal if their clipping keys are equal.
    */
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if ((o instanceof TransportSessionContext) == false) {
            return false;
        }
        
        // Equality covers any TransportSessionContext, not only subclasses of this class, and
        // depends only on the clipping key; a null key would throw here.
        return (getClippingKey().equals(((TransportSessionContext)o).getClippingKey()));
    }
    
    /**
    * Hash code of the clipping key.
    */
    public int hashCode()
    {
        // Kept consistent with equals by hashing only the clipping key.
        return getClippingKey().hashCode();
    }
    
    /**
     * Login
     * @param externalPrincipal external Principal
     */
    public abstract void login(WcExternalPrincipal externalPrincipal) throws TransportException ;

    /**
     * Passes the external principal to the transport session.
     * @param externalPrincipal external Principal
     */
    public abstract void pass(WcExternalPrincipal externalPrincipal);
}
