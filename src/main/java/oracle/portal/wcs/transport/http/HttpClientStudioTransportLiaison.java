/*
 * Carries Basic credentials between requests through the session context. A 401 marks the session
 * auth-pending; the next setupHttpAuthorization then takes user and password from the incoming
 * authorization header, sets the session's auth type and realm on the input context, and stores
 * the result in the session. When nothing is pending, credentials stored for the target host and
 * port are copied into the context instead. A 200 saves the transport session, clears the pending
 * flag and, for a new context, checks whether cookies changed; without a session context both
 * hooks do nothing.
 */
package oracle.portal.wcs.transport.http;

import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.util.HttpServletRequestUtil;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;

public class HttpClientStudioTransportLiaison extends HttpClientTransportLiaison
{
    protected HttpClientStudioTransportLiaison(HttpInputContext ctx)
    {
        super(ctx);
    }

    protected void setupHttpAuthorization() throws HttpTransportException
    {
        TransportSessionContext tsc = m_ctx.getSessionContext();

        if (tsc == null)
            return;

        if (tsc.isAuthPending())
        {
            // Only BASIC server authentication is handled
            Logger.instance.log("==> Auth Pending ...");
            // Looked up under the lowercase key authorization; Hashtable lookup is case-sensitive,
            // so a differently cased key is not found.
            Hashtable htHeaders = m_ctx.getHeaders();
            String szAuthorizationHeaderValue =
                (String)htHeaders.get("authorization");

            Logger.instance.log(
                "Authorization header present : " + (szAuthorizationHeaderValue != null));

            if (szAuthorizationHeaderValue != null)
            {

                // Drops the scheme word before the first space, so Basic xyz passes xyz; with no
                // space indexOf gives -1 and the whole value is decoded.
                int iSpace = szAuthorizationHeaderValue.indexOf(" ");
                handleBasicAuthorization(
                    szAuthorizationHeaderValue.substring(iSpace + 1));

                // Auth type and realm come from the session, not from the header, which only
                // supplies user and password.
                m_ctx.setAuthType(m_ctx.getSessionContext().getAuthType());
                m_ctx.setAuthRealm(
                m_ctx.getSessionContext().getAuthRealm());

                // Stored in the session so later requests, no longer pending, find it through
                // copyHttpAuthorizationInfo.
                m_ctx.getSessionContext().addHttpAuthorizationInfo(
                    getHttpAuthorizationInfo());
            }
        }
        else
        {
            Logger.instance.log("==> Auth Not Pending ...");

            // Check if AuthorizationInfo exists in the session
            copyHttpAuthorizationInfo();
        }
    }

    protected void handleStatusCode(int iStatusCode, String szReasonLine)
        throws HttpTransportException
    {
        TransportSessionContext tsc = m_ctx.getSessionContext();

        if (tsc == null)
            return;

        switch (iStatusCode)
        {
            case 200:
            {
                // For a new context the session cookies are snapshotted before and after saving,
                // and equal snapshots mark the context unchanged.
                if (m_ctx.isNew())
                {

                    Cookie[] aInitServletCookies =
                        HttpServletRequestUtil.httpClientCookiesToServletCookies(
                            tsc.getTransportSessionCookies());

                    Logger.instance.log(
                        "saveTransportSession in getHttpResponse ...");
                    tsc.saveTransportSession();

                    Cookie[] aRespServletCookies =
                        HttpServletRequestUtil.httpClientCookiesToServletCookies(
                            tsc.getTransportSessionCookies());

                    checkInputContextCookieState(
                        aInitServletCookies,
                        aRespServletCookies);

                    copyHttpAuthorizationInfo();
                }
                else
                {
                    tsc.saveTransportSession();
                }

                // Any 200 ends a pending authentication, so later requests reuse stored
                // credentials.
                tsc.setAuthPending(false);
                break;
            }
            case 401:
            {
                // A 401 does not throw; it marks authentication pending so the next request
                // supplies credentials.
                tsc.setAuthPending(true);
                handleError();
                break;
            }
            default:
            {
                // handleError runs before the status is logged and WCS-514 is thrown with status,
                // URL and method.
                handleError();
                Logger.instance.log(
                    "Status code = "
                        + iStatusCode
                        + ", reason = "
                        + szReasonLine);

                throw new HttpTransportException(
                    "WCS-514",
                    new Integer(iStatusCode),
                    m_ctx.getUrl(),
                    m_ctx.getMethod());
            }
        }
    }

    private void checkInputContextCookieState(
        Cookie[] aInitServletCookies,
        Cookie[] aRespServletCookies)
    {

        // Only equal cookie sets clear the flag; different cookies leave it at its initial true.
        if (HttpServletRequestUtil
            .isEqual(aInitServletCookies, aRespServletCookies))
        {
            m_ctx.setNonStateChanged();
        }
    }

    /**
     * Looks up credentials stored for the host and port of the target URI and, when found,
     * overwrites the context's scheme, realm, user and password; when none exist the context keeps
     * its current values.
     */
    private void copyHttpAuthorizationInfo()
    {
        // Retrieve AuthorizationInfo from session context
        // Copy into current m_ctx
        HttpAuthorizationInfo authInfo =
            m_ctx.getSessionContext().getHttpAuthorizationInfo(
                m_uri.getHost(),
                UrlUtil.getPort(m_uri));

        Logger.instance.log(
            "Copy into current HIC of AuthorizationInfo = " + authInfo);

        if (authInfo != null)
        {
            m_ctx.setAuthType(authInfo.getScheme());
            m_ctx.setAuthRealm(authInfo.getRealm());
            m_ctx.setAuthUsername(authInfo.getUsername());
            m_ctx.setAuthPassword(authInfo.getPassword());
        }
    }

    private void handleBasicAuthorization(String szAuth)
        throws HttpTransportException
    {
        String szValue = null;
        try
        {
            // Input that is not valid Base64 surfaces as WCS-513 wrapping the decoder's exception.
            byte[] baValue = java.util.Base64.getDecoder().decode(szAuth);
            szValue = new String(baValue);
        }
        catch (IllegalArgumentException iae)
        {
            throw new HttpTransportException("WCS-513", iae);
        }

        // Splits at the first colon, so a password may itself contain colons, for example "u:p:q"
        // gives user "u" and password "p:q". With no colon the value is no Basic credentials.
        int iCol = szValue.indexOf(':');
        if (iCol < 0)
        {
            throw new HttpTransportException("WCS-513");
        }
        m_ctx.setAuthUsername(szValue.substring(0, iCol));
        m_ctx.setAuthPassword(szValue.substring(iCol + 1));
    }

}
