/*
 * Keeps the HTTPClient library's cookie and authorization state for one clipping session, using
 * this object as the context key for every CookieModule and AuthorizationInfo call. Between
 * requests the cookies live in m_vctCookies: openTransportSession loads them into the CookieModule
 * and saveTransportSession copies them back, so a caller opens before issuing requests and saves
 * afterwards. login and pass seed the session either with cookies from an external principal or
 * with Basic or Digest credentials through addHttpAuthorizationInfo. closeTransportSession drops
 * the cookies, the registered credentials and the configured proxy credentials.
 */
package oracle.portal.wcs.session.http;

import HTTPClient.AuthorizationInfo;
import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.NVPair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.HttpHeaderConstants;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.session.DefaultTransportSessionContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.http.HttpAuthorizationInfo;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.transport.http.HttpInputContextFactory;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;

public class HttpClientTransportSessionContext extends DefaultTransportSessionContext implements HttpHeaderConstants
{
    /**
     * Saved cookies of the session. getTransportSessionCookies hands out this same vector, so a
     * caller's changes alter what the next openTransportSession loads.
     */
    protected Vector    m_vctCookies = new Vector();

    public HttpClientTransportSessionContext(ClippingKey key)
    {
	super(key);
    }

    public void openTransportSession()
    {
	// Discarding first leaves the module holding exactly the saved cookies, with nothing left over
	// from an earlier request on this context.
	CookieModule.discardAllCookies(this);
	Enumeration	enumCookies = m_vctCookies.elements();
	while (enumCookies.hasMoreElements())
	{
	    Cookie	cookie = (Cookie)(enumCookies.nextElement());
	    CookieModule.addCookie(cookie, this);
	}
    }

    public void saveTransportSession()
    {
	Cookie[]	cookies = CookieModule.listAllCookies(this);
	// Replaces rather than merges, because the module's list already holds the cookies loaded at
	// open plus any set since then.
	m_vctCookies.clear();
	for (int i=0; i<cookies.length; i++)
	{
	    m_vctCookies.addElement(cookies[i]);
	}
    }

    public void resetTransportSession()
    {
	// Clears only the module and keeps m_vctCookies, so the next openTransportSession restores the
	// last saved cookies.
	CookieModule.discardAllCookies(this);
    }

    public Vector getTransportSessionCookies()
    {
	return m_vctCookies;
    }

    public void addHttpAuthorizationInfo(HttpAuthorizationInfo info)
    {
	if (info == null)	return;

	// The info goes to the superclass before the checks below, so incomplete info is still
	// recorded there even though it is not registered with HTTPClient.
	super.addHttpAuthorizationInfo(info);
	
	String	szAuthType = info.getScheme();
	Logger.instance.log("TSC Auth type : " + szAuthType);	
	String	szAuthRealm = info.getRealm();
	Logger.instance.log("TSC Auth realm : " + szAuthRealm);	
	String	szAuthUsername = info.getUsername();
	Logger.instance.log("TSC Auth username : " + szAuthUsername);
	String	szAuthPwd = info.getPassword();
	// Logs only whether a password is set, not its value.
	Logger.instance.log("TSC Auth pwd : " + (szAuthPwd != null));
	
	if ((szAuthType == null) || (szAuthRealm == null) || (szAuthUsername == null) || (szAuthPwd == null))
	    return;

	// The match is case-sensitive, so any other scheme, including "basic" in lower case, is
	// registered as Digest.
	if ("Basic".equals(szAuthType))
	{
	    AuthorizationInfo.addBasicAuthorization(info.getHost(), info.getPort(), szAuthRealm, szAuthUsername, szAuthPwd, this);
	    Logger.instance.log("TSC setupHttpAuthorication ...\n\t scheme     = Basic" + "\t realm      = " + szAuthRealm + "\t username   = " + szAuthUsername);
	}
	else
	{
	    AuthorizationInfo.addDigestAuthorization(info.getHost(), info.getPort(), szAuthRealm, szAuthUsername, szAuthPwd, this);
	    Logger.instance.log("TSC setupHttpAuthorication ...\n\t scheme     = Digest" + "\t realm      = " + szAuthRealm + "\t username   = " + szAuthUsername);
	}
    }

    public void closeTransportSession()
    {
	Logger.instance.log("closeTransportSession key = " + m_key);
	
	m_vctCookies.clear();
	CookieModule.discardAllCookies(this);
	
	// When no auth infos are recorded, this return also skips removeProxyAuthorizationInfo, so the
	// proxy entry stays in place.
	if (m_htHttpAuthInfos == null)
	{
	    return;
	}
	
	Enumeration enumeration = m_htHttpAuthInfos.elements();
	while (enumeration.hasMoreElements())
	{
	    HttpAuthorizationInfo info = (HttpAuthorizationInfo)enumeration.nextElement();
	    // Removes each entry by the same host, port, scheme and realm it was registered under for
	    // this context.
	    AuthorizationInfo.removeAuthorization(info.getHost(), info.getPort(), info.getScheme(), info.getRealm(), this);
	}
	m_htHttpAuthInfos.clear();
	
	removeProxyAuthorizationInfo();
    }

    private NVPair[] getAuthDigestParams(Hashtable htParams)
    {
	if (htParams.size() < 1)	return null;
	
	// The array is one element shorter than the table, leaving room for every entry except the one
	// named response, which the loop skips. For a table of realm, nonce and response, the result
	// holds two pairs.
	int	iSize = htParams.size() - 1;
	NVPair[] nvpAuthParams = new NVPair[iSize];
	Enumeration enumParams = htParams.keys();
	int index = 0;
	while (enumParams.hasMoreElements())
	{
	    String szName = (String)(enumParams.nextElement());
	    if (szName.equalsIgnoreCase("response"))
	    {
		continue;
	    }
	    String szValue = (String)htParams.get(szName);
	    Logger.instance.log("Digest Auth : name = " + szName + ", value = " + szValue);	
	    nvpAuthParams[index++] = new NVPair(szName, szValue);
	}
	return nvpAuthParams;
    }
    
    private void removeProxyAuthorizationInfo()
    {
	ApplicationContext	appCtx = ApplicationContext.getInstance();
	String	szProxyHost = appCtx.getProperty("wcs.http.proxy.host");
	if ((szProxyHost == null) || (szProxyHost.trim().length() == 0))
	{
	    return;
	}

	String  szProxyPort = appCtx.getProperty("wcs.http.proxy.port");
	String  szProxyAuthRealm = appCtx.getProperty("wcs.http.proxy.auth.realm");
	String  szProxyAuthType = appCtx.getProperty("wcs.http.proxy.auth.type");
	try
	{
	    // A missing or non-numeric port makes parseInt throw. That exception, like any failure of
	    // the removal itself, is swallowed so that closing can continue.
	    AuthorizationInfo.removeAuthorization(szProxyHost, Integer.parseInt(szProxyPort), szProxyAuthType, szProxyAuthRealm, this);
	}
	catch (Exception ex)
	{
	    // Fail to remove authorization info
	}
    }

    public void  login(WcExternalPrincipal ep) throws TransportException
    {
	String szMethod = ep.getAuthMethod();
	// BASICAUTH principals go through a challenge-then-retry flow. A first GET shows whether
	// authorization is needed and with which scheme and realm. The credentials are then registered
	// and the URL is fetched again.
	if (szMethod.equalsIgnoreCase("BASICAUTH"))
	{
		HttpInputContext	hic = (HttpInputContext)HttpInputContextFactory.getInstance()
            	.createInputContext(this, ep.getAuthUrl(), "get", ep.getParams(), new Hashtable());
	
		try
            	{
			hic.open();
			if (!isAuthPending())	return;
			
			hic.close();
			
			// Host and port come from the auth URL, scheme and realm from this session context,
			// and user name and password from the principal.
			HttpAuthorizationInfo   info = new HttpAuthorizationInfo(UrlUtil.getHostname(ep.getAuthUrl()), UrlUtil.getPort(ep.getAuthUrl()), getAuthType(), getAuthRealm(),
									ep.getName(), ep.getPassword());
    	
	      		addHttpAuthorizationInfo(info);			
	      		hic.open();
	      		ep.setEffectiveUri(hic.getEffectiveUri());
		}
		finally
		{
	    		// Runs on every path, including the early return, so the context is closed even
	    		// after the close above.
	    		hic.close();
		}
	return;
	}

	// Other methods send a single request with the principal's own method name and parameters and
	// no property table, then record the final URI.
	HttpInputContext	hic = null;
	try
	{
	    hic = (HttpInputContext)HttpInputContextFactory.getInstance()
            .createInputContext(this, ep.getAuthUrl(), ep.getAuthMethod(), ep.getParams(), null);
	    hic.open();
	    ep.setEffectiveUri(hic.getEffectiveUri());
	}
	finally
	{
	    if (hic != null)
		hic.close();
	}
    }
    
    public void pass(WcExternalPrincipal ep)
    {
	// Non-BASICAUTH principals bring cookies, which are appended to the saved list and reach
	// requests at the next openTransportSession. BASICAUTH principals bring credentials instead.
	if(!"BASICAUTH".equalsIgnoreCase(ep.getAuthMethod()))
	{
    			Cookie[] aCookies = ep.getCookies();
    			int   iSize = aCookies.length;
    			for (int i=0; i<iSize; i++)
    			{
    			    m_vctCookies.addElement(aCookies[i]);
    			}
    			return;
    		}
    		addHttpAuthorizationInfo(ep.getHttpAuthInfo());
    	}
}
