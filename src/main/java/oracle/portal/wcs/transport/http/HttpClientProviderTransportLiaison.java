/*
 * Transport liaison that records HTTP authorization in the session context and accepts only status
 * 200, which saves the transport session. A 401 becomes WCS-516 carrying the request's auth type,
 * realm and URL, and any other status, including other 2xx and 3xx codes, becomes WCS-514.
 */
package oracle.portal.wcs.transport.http;

import oracle.portal.wcs.session.TransportSessionContext;

public class HttpClientProviderTransportLiaison extends HttpClientTransportLiaison
{

    protected HttpClientProviderTransportLiaison(HttpInputContext ctx)
    {
        super(ctx);
    }

    protected void setupHttpAuthorization() throws HttpTransportException
    {
        // Check AuthorizationInfo and add it to the session context if exists
        HttpAuthorizationInfo info = getHttpAuthorizationInfo();
        // Added only when the base class reports authorization info, and then the context's
        // session context must be set.
        if (info != null)
        {
            m_ctx.getSessionContext().addHttpAuthorizationInfo(info);
        }
    }

    protected void handleStatusCode(int iStatusCode, String szReasonLine)
        throws HttpTransportException
    {
        TransportSessionContext tsc = m_ctx.getSessionContext();

        switch (iStatusCode)
        {
            case 200:
                tsc.saveTransportSession();
                break;
            case 401:
                throw new HttpTransportException(
                    "WCS-516",
                    m_ctx.getAuthType(),
                    m_ctx.getAuthRealm(),
                    m_ctx.getUrl());
            default:
                throw new HttpTransportException(
                    "WCS-514",
                    new Integer(iStatusCode),
                    m_ctx.getUrl(),
                    m_ctx.getMethod());
            }
    }

}
