package oracle.portal.wcs.provider.http;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.session.http.HttpClientTransportSessionContext;

/**
 * HTTP client transport session context for the provider. Keeps track of
 * whether this is a new session.
 */
public class HttpClientProviderTransportSessionContext extends
        HttpClientTransportSessionContext implements
        ProviderTransportSessionContext {
    /** Indicates whether this is a new session. */
    private boolean m_bNew = true;

    /**
     * Constructor.
     * 
     * @param key Clipping Session key
     */
    public HttpClientProviderTransportSessionContext(ClippingKey key) {
        super(key);
    }

    /**
     * Determine whether the session is new.
     * 
     * @return boolean indicating whether this is a new session.
     */
    public boolean isNew() {
        return m_bNew;
    }

    /**
     * Set whether this is a new session.
     * 
     * @param bNew new
     */
    public void setNew(boolean bNew) {
        m_bNew = bNew;
    }

    /**
     * Reduces the session timeout by the time taken, keeping it at least 1.
     * 
     * @param iTime Time consumed.
     */
    public void timeConsumed(int iTime) {
        // The timeout never drops below 1 after a call, e.g. 5 minus 8 gives 1 rather than -3,
        // which keeps it from reading as zero or negative.
        m_iTimeout = m_iTimeout - iTime;
        if (m_iTimeout <= 0) {
            m_iTimeout = 1;
        }
    }

    /**
     * Whether authentication is pending for the session; always false.
     * 
     * @return AuthPending
     */
    public boolean isAuthPending() {
        // No authentication handshake is ever reported pending for this session type.
        return false;
    }
}
