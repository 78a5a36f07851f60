package oracle.portal.wcs.session;

import java.io.Serializable;
import java.util.Vector;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.http.HttpAuthorizationInfo;

/**
 * Implementations are Serializable because SessionContextManager stores their owning session
 * contexts in the HTTP session.
 */
public interface TransportSessionContext extends Serializable
{
    /**
     * Open the transport session.
     */
    public void openTransportSession();
    
    /**
     * Close the transport session
     */
    public void closeTransportSession();
    
    /**
     * Save the transport session
     */
    public void saveTransportSession();
    
    /**
     * Reset the transport session
     */
    public void resetTransportSession();
    
    /**
    * Get all cookies .
    */
    public Vector getTransportSessionCookies();
    
     /**
      *  Returns the clipping key
      */
    public ClippingKey getClippingKey();
    
    /** 
     * Sets the timeout value for the content session object. 
     */
    public void setTimeout(int iValue);
    
    /** 
     * Gets the timeout value for the content session object. 
     */
    public int getTimeout();
    
    /** 
     * Adds an HTTP authorization record to the session. 
     */
    public void addHttpAuthorizationInfo(HttpAuthorizationInfo info);
    
    /** 
     * Returns the HTTP authorization record for the given host and port. 
     */
    public HttpAuthorizationInfo getHttpAuthorizationInfo(String httpHost, int iPort);
    
    /** 
     * Sets the host's authentication realm 
     */
    public void setAuthRealm(String szAuthRealm);
    
    /** 
     * Returns the host's authentication realm 
     */
    public String getAuthRealm();

    /** 
     * Sets the host's authentication Scheme 
     */
    public void setAuthType(String szAuthType);

    /** 
     * Returns the host's authentication Scheme 
     */
    public String getAuthType();

    /** 
     * Returns whether the client is waiting for host authentication. 
     */
    public boolean isAuthPending();

    /** 
     * Sets whether the client is waiting for the host's authentication. 
     */
    public void setAuthPending(boolean bAuth);

     /** 
     * Counts the time spent doing processing. 
     */
    public void timeConsumed(int iTime);
    
    /**
     * Login
     * @param externalPrincipal external Principal
     */
    public void login(WcExternalPrincipal externalPrincipal) throws TransportException;
    
    /**
     * Passes the external principal to the transport session.
     * @param externalPrincipal external Principal
     */
    public void pass(WcExternalPrincipal externalPrincipal); 
}
