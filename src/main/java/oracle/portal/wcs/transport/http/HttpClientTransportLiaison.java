/*
 * Sends one HTTP GET or POST request through the HTTPClient library, built from an
 * HttpInputContext, and exposes the response's stream, content type, effective URI, selected
 * headers and status. open() runs parseUrl, buildHttpConnection and getHttpResponse in that order,
 * and retrieveResponse fills the m_ fields that the public getters read, each getter calling
 * open() while its field is unset. The parsed URI and connection are built once and survive
 * close(), which clears only the per-response fields. Subclasses supply setupHttpAuthorization,
 * run before each request, and handleStatusCode, run after it, while a static block probes SSL
 * support once when the class loads.
 */
package oracle.portal.wcs.transport.http;

import HTTPClient.AuthorizationInfo;
import HTTPClient.Codecs;
import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.HttpHeaderConstants;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.TransportTimeoutException;
import oracle.portal.wcs.util.HttpServletRequestUtil;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;
import oracle.security.ssl.OracleSSLCredential;

/**
 * HTTPClient based HttpTransportLiaison.
 */
public abstract class HttpClientTransportLiaison implements
        HttpTransportLiaison, HttpHeaderConstants {

    /**
     * Source of every request setting (URL, method, query, headers, timeout, proxy, wallet,
     * credentials) and the holder of the optional session context.
     */
    protected HttpInputContext m_ctx = null;

    /**
     * Created on the first open() and reused by later calls, since buildHttpConnection returns at
     * once when it is already set.
     */
    protected HTTPConnection m_conn = null;

    /**
     * Non-null only after a response was retrieved; getInputStream and getContentType use it to
     * decide whether a request still has to be sent.
     */
    protected InputStream m_is = null;

    protected String m_szContentType = null;

    protected String m_szEffectiveUri = null;

    /**
     * Holds only the WWW-Authenticate and Expires response headers, not every header the server
     * sent.
     */
    protected Hashtable m_htHeaders = null;

    /**
     * -1 means no response has been read yet; getStatus calls open() only while it holds this
     * value.
     */
    protected int m_iStatusCode = -1;

    /**
     * Milliseconds from just before the request to the status check, set only for a 200 reply to a
     * new context; it stays 0 otherwise.
     */
    protected int m_iTimeConsumed = 0;

    /**
     * Parsed once from the context URL by parseUrl and kept for later opens and for
     * getHttpAuthorizationInfo.
     */
    protected URI m_uri = null;
    
    static {
        // The probe attaches an empty SSL credential to a throwaway connection through reflection,
        // and any Throwable (missing method, missing class) means SSL is off, because the flag is
        // then never set.
        try{
            HTTPConnection httpsConnection = new HTTPConnection("http://www.portal.example");
            OracleSSLCredential credential = new OracleSSLCredential();
            HTTPConnection.class.getMethod("setSSLCredential", OracleSSLCredential.class).invoke(httpsConnection, credential);

            // buildHttpConnection reads this flag to refuse https URLs with WCS-518 and to decide
            // whether to attach a wallet credential.
            ApplicationContext.getInstance().setProperty("wcs.http.ssl.enabled", String.valueOf(true));
            Logger.instance.log("INFO", "HTTPS Connection is supported");
        }catch (Throwable t){
            Logger.instance.log("WARNING", "HTTPS Connection is not supported");
        }

        // These library-wide defaults apply to every later connection; each connection still gets
        // its own timeout from the context in buildHttpConnection.
        HTTPConnection.setDefaultAllowUserInteraction(false);
        HTTPConnection.setDefaultTimeout(0);
    }
    
    /**
     * Only stores the context; no parsing or network work happens until open() or a lazy getter
     * runs.
     */
    protected HttpClientTransportLiaison(HttpInputContext ctx) {
        m_ctx = ctx;
    }

    /**
     * Parse the uri in the http input context. Feel worthless to do it twice.
     */
    private void parseUrl() throws HttpTransportException {
        // Parses only while m_uri is unset, so repeated open() calls reuse the first result; a
        // malformed URL raises WCS-515 carrying that URL.
        if (m_uri == null) {
                try {
                        m_uri = new URI(m_ctx.getUrl());
                }
                catch (ParseException pe) {
                        throw new HttpTransportException("WCS-515",m_ctx.getUrl() );
                }
        }
    }
    
    /**
     * Open a http connection based on the informaiton in the http input context.
     */
    public void open() throws TransportException {
        // Executes only once
        parseUrl();
        Logger.instance.log("TRACE",
                "transport layer openning http connection : \n" + m_ctx);
        
        // Connection setup must come first because getHttpResponse uses m_conn and m_uri directly.
        buildHttpConnection();
        getHttpResponse();

        // The elapsed time is reported after every open, and it is 0 unless this request was
        // timed.
        if (m_ctx.getSessionContext() != null) {
            m_ctx.getSessionContext().timeConsumed(getTimeConsumed());
        }
    }
    
    /**
     * Get the response Input Stream.
     */
    public InputStream getInputStream() throws TransportException {
        // The stream is the marker for a completed request, so after close() a call here sends the
        // request again on the same connection.
        if (m_is == null) {
            open();
        }

        return m_is;
    }
    
    /**
     * Get the Effective Uri.
     */
    public String getEffectiveUri() throws TransportException {
    		// Both the effective URI and the stream are cleared by close(), so this also reopens
    		// after a close.
    		if ( m_szEffectiveUri == null ){
    				open();
    		}
    		
        return m_szEffectiveUri;
    }

    /**
     * Get the response Content Type.
     */
    public String getContentType() throws TransportException {
    		// Reopens only when no response is held; a null header on a received response is
    		// returned as null rather than triggering another request.
    		if ( m_szContentType == null && m_is == null ){
    				open();
    		}
    		
        return m_szContentType;
    }
    
    /**
     * Get the response headers in a Hashtable arranged in: <
     * "http-response-header-name", "value" >
     */
    public Hashtable getHeaders() throws TransportException {
    		// close() clears this table too, so a call after close() also sends the request again.
    		if ( m_htHeaders == null ){
    				open();
    		}
    		
        return m_htHeaders;
    }

    /**
     * Get the response status code.
     */
    public int getStatus() throws TransportException {
    		// close() does not reset the status, so after a close this returns the last status
    		// without a new request.
    		if ( m_iStatusCode == -1 ){
    				open();
    		}
    		
        return m_iStatusCode;
    }

    /**
     * Retrieve response headers from http response.
     */
    private Hashtable getHeaders(HTTPResponse resp) throws IOException,
            ModuleException {

        // Only two headers are copied; every other header is just traced and dropped.
        Hashtable htHeaders = new Hashtable();

        // Names are matched case-insensitively but stored under fixed spellings, so callers can
        // look up "WWW-Authenticate" and "Expires" exactly.
        for (Enumeration enumeration = resp.listHeaders(); enumeration
                .hasMoreElements();) {
            String szName = (String) enumeration.nextElement();
            String szValue = resp.getHeader(szName);

            Logger.instance.log("TRACE",
                    "Input context header = " + szName + ":" + szValue);

            // Authentication needed?
            if (szName.equalsIgnoreCase("WWW-Authenticate")) {
                // The raw challenge is stored first, so that handleAuthChallenge can overwrite it
                // when the scheme is Digest.
                htHeaders.put("WWW-Authenticate", szValue);
                handleAuthChallenge(htHeaders, szValue);
            }
            // Cache ...
            else if (szName.equalsIgnoreCase("Expires"))
            {
                htHeaders.put("Expires", szValue);
            }                    
        }

        return htHeaders;
    }

    /**
     * Record the authentication scheme of a WWW-Authenticate challenge. For
     * Basic and Digest the realm is stored in the session context as well,
     * and a Digest challenge is replaced by a Basic one.
     */
    private void handleAuthChallenge(Hashtable htHeaders, String szChallenge) {

        // Example: "Digest realm=\"r\", nonce=\"n\"" gives type Digest, records realm r in the
        // session, and replaces the stored header with Basic realm="r".
        Logger.instance.log("WcsTxLiaison: "
                + "Authorization challenge = " + szChallenge);
        
        // When the challenge has no space, the whole string is taken as the scheme and iSpace + 1
        // is 0, so the full string reaches the parser below.
        int iSpace = szChallenge.indexOf(" ");

        String szType = (iSpace < 0) ? szChallenge : szChallenge.substring(0, iSpace);

        Logger.instance.log("WcsTxLiaison: "
                + "Authorization scheme = " + szType);

        if (!"Basic".equalsIgnoreCase(szType)
                && !"Digest".equalsIgnoreCase(szType))
        {
            // Any scheme other than Basic or Digest, such as a bare token, is only recorded on the
            // input context and never reaches the session context.
            m_ctx.setAuthType(szType);
        }
        else
        {
            // The text after the scheme is parsed into name/value pairs; only "realm" is read from
            // the result.
            Hashtable htAuthChallenge = HttpServletRequestUtil.parseHttpAuthChallengeResponse(szChallenge
                    .substring(iSpace + 1));
            // if realm auth flow is required
            if ("Basic".equalsIgnoreCase(szType))
            {
                // The auth type is written to both the input context and, when present, the
                // session context, so that it outlives this single request.
                m_ctx.setAuthType("Basic");
                if (m_ctx.getSessionContext() != null)
                    m_ctx.getSessionContext().setAuthType("Basic");
            }
            else
            {
                // A Digest challenge is answered by asking the client for Basic credentials on the
                // same realm, since the stored header is replaced below.
                m_ctx.setAuthType("Digest");
                if (m_ctx.getSessionContext() != null)
                    m_ctx.getSessionContext().setAuthType("Digest");

                // Ask the client for Basic authentication on the same realm
                htHeaders.put("WWW-Authenticate", "Basic"
                        + " " + "realm" + "=\""
                        + htAuthChallenge.get("realm") + "\"");
            }
            // The realm is stored for both Basic and Digest, and is null when the challenge
            // carried no realm.
            if (m_ctx.getSessionContext() != null)
                m_ctx.getSessionContext().setAuthRealm(
                    (String) htAuthChallenge.get("realm"));
        }
    }

    /**
     * Close http connection.
     */
    public void close() throws TransportException {
        // Only the per-response fields are reset; m_conn, m_uri and m_iStatusCode are kept for a
        // later open().
        Logger.instance.log(
                "TRACE",
                "==> close http connection <" + m_ctx.getUrl() + ">");

        m_htHeaders = null;

        // A failure to close the stream is logged and swallowed so the fields below are still
        // cleared.
        try {
            if (m_is != null) {
                m_is.close();
            }
        }
        catch (IOException ioe) {
            Logger.instance.log(ioe);
        }

        m_is = null;
        m_szContentType = null;
        m_szEffectiveUri = null;
    }

    /**
     * Runs before every request, so a change in the transport properties takes effect on the next
     * open().
     */
    private void setHttpProxy() {
        if (m_conn != null) {
            HttpTransportProperties props = HttpTransportProperties
                    .getInstance();
            
            // Host names are lowercased before matching against the non-proxy list, so the list is
            // matched against lowercase names.
            if (props.matchNonProxy(m_conn.getHost().toLowerCase())) {

                Logger.instance.log("WcsTxLiaison: No Porxy");
                // A null proxy host turns off proxying for this connection; the port value only
                // fills the call.
                m_conn.setCurrentProxy(null, DEFAULT_HTTP_PORT);
                
            }
            else {
                
                // The proxy host and port come from the shared transport properties, while
                // setupProxyAuthorization uses the proxy settings of the input context.
                m_conn.setCurrentProxy(props.getProxyHost(), props
                        .getProxyPort());
                Logger.instance.log("WcsTxLiaison: Set Porxy <"
                        + props.getProxyHost()
                        + ":"
                        + props.getProxyPort() + ">");
            }
        }
    }
    
    /**
     * Needs m_uri set by parseUrl, so it must run after parseUrl; with an existing connection it
     * returns at once and changes nothing.
     */
    private void buildHttpConnection() throws TransportException {

        if (m_conn != null) {
            return;
        }

        try {
                String szHost = m_uri.getHost();
                szHost = ( szHost.equalsIgnoreCase("localhost") || szHost.equalsIgnoreCase("127.0.0.1") ) 
                		? InetAddress.getLocalHost().getHostName() : szHost;
						
            // Checked before the connection is made: a library without SSL refuses https there.
            if (!ApplicationContext.getInstance().isTrue("wcs.http.ssl.enabled") && m_uri.getScheme().equalsIgnoreCase("https"))
                throw new HttpTransportException("WCS-518");
            // The port comes from UrlUtil.getPort on the parsed URI, which the shown code also
            // uses for the authorization info.
            m_conn = new HTTPConnection(m_uri.getScheme(), szHost, UrlUtil.getPort(m_uri));
            
            // Wallet errors become WCS-510 in getSSLCredential; a reflection failure here falls to
            // the generic catch and also becomes WCS-510.
            if (ApplicationContext.getInstance().isTrue("wcs.http.ssl.enabled")){
                OracleSSLCredential credential = getSSLCredential();
                if (credential != null)
                    HTTPConnection.class.getMethod("setSSLCredential", OracleSSLCredential.class).invoke(m_conn, credential);                	

		}

            // Reset redirection handling
            WcsRedirectionModule.resetRedirectionModule(m_conn);

            // Set the context for this connection
            TransportSessionContext tsc = m_ctx.getSessionContext();
            // Attaching the session context scopes HTTPClient state such as cookies and
            // authorization entries to that session; without one the library default context is
            // used.
            if (tsc != null) {
                m_conn.setContext(tsc);
            }
            // The context timeout overrides the zero default set in the static block.
            m_conn.setTimeout(m_ctx.getTimeout());

            // Set the authorization for the proxy
            setupProxyAuthorization();

            Logger.instance.log("TRACE", "HTTPConnection : "
                    + m_conn + " DONE");
            
        }
        catch (TransportException te) {

            // A TransportException raised inside, such as WCS-518 or WCS-512, is rethrown
            // unchanged rather than being wrapped as WCS-510.
            throw te;
        }
        catch (Exception e) {

            // Any other failure, including the host lookup and the reflective call, is wrapped
            // with the URL and method.
            throw new HttpTransportException("WCS-510", e
                    , m_ctx.getUrl()
                    , m_ctx.getMethod());
        }
    }
    
    /**
     * Setup Proxy Authentication information.
     */
    protected void setupProxyAuthorization() throws HttpTransportException {

        // All proxy credentials come from the input context and are registered under the session
        // context, the same context the connection uses.
        String szProxyHost = m_ctx.getProxyHost();
        int iProxyPort = m_ctx.getProxyPort();
        String szProxyUsername = m_ctx.getProxyUsername();
        String szProxyPassword = m_ctx.getProxyPassword();
        String szProxyAuthType = m_ctx.getProxyAuthType();
        String szProxyAuthRealm = m_ctx.getProxyAuthRealm();
        
        Logger.instance.log("WcsTxLiaison: "
                + "setupProxyAuthorization host = " + szProxyHost
                + ", user = " + szProxyUsername + ", scheme = "
                + szProxyAuthType);

        // Registration happens only when both proxy host and user name are non-blank; otherwise
        // the method does nothing, whatever the auth type.
        if (szProxyHost != null && szProxyHost.trim().length() > 0
                && szProxyUsername != null && szProxyUsername.trim().length() > 0
                )
        {
            // The auth type is compared case-insensitively, so "basic" and "BASIC" both register
            // Basic credentials.
            if ("Basic".equalsIgnoreCase(szProxyAuthType)) {

                AuthorizationInfo.addBasicAuthorization(szProxyHost,
                        iProxyPort, szProxyAuthRealm, szProxyUsername,
                        szProxyPassword, m_ctx.getSessionContext());
            }
            else if ("Digest".equalsIgnoreCase(szProxyAuthType)) {
                AuthorizationInfo.addDigestAuthorization(szProxyHost,
                        iProxyPort, szProxyAuthRealm, szProxyUsername,
                        szProxyPassword, m_ctx.getSessionContext());
            }
            else {
                // With a host and user set, any other type, including a null type, fails with
                // WCS-512 naming that type.
                throw new HttpTransportException("WCS-512",szProxyAuthType);
            }
        }
    }

    /**
     * Called by getHttpResponse before each request is sent, after the proxy is set; a failure
     * here happens outside the try block, so handleError is not run for it.
     */
    protected abstract void setupHttpAuthorization() throws HttpTransportException;
    
    /**
     * Always returns a credential; it carries a wallet only when a non-empty wallet location is
     * configured, and the password may be null.
     */
    private OracleSSLCredential getSSLCredential() throws TransportException {
        String szLoc = m_ctx.getWalletLocation();

        OracleSSLCredential credential = new OracleSSLCredential();
        String szPass = m_ctx.getWalletPassword();
        // An unreadable wallet or a wrong password is reported as WCS-510 with the URL and method.
        if (szLoc != null && !szLoc.equals("")) {
            try {
                credential.setWallet(szLoc, szPass);
            } catch (Exception e) {
                throw new HttpTransportException("WCS-510", e
                        , m_ctx.getUrl()
                        , m_ctx.getMethod());
            }
        }
        return credential;
    }

    /**
     * Pass over the data included in HttpInputContext to send a HTTP request.
     */
    private void getHttpResponse() throws TransportException {

        // resp is used after the try block, and it is non-null there because every failure path
        // inside the try throws.
        HTTPResponse resp = null;
        // Stays 0 unless the context is new, and handleStatusCode only computes a time for new
        // contexts, so the 0 is never subtracted from.
        long lStartTime = 0L;

        // The transport session is opened before the request and reset by handleError on any
        // failure inside the try.
        TransportSessionContext tsc = m_ctx.getSessionContext();
        if (tsc != null) {
            Logger.instance.log("WcsTxLiaison: openTransportSession in getHttpResponse ...");
            tsc.openTransportSession();
        }
        
        // Set proxy if necessary
        setHttpProxy();
        
        // Set the authroization for this connection
        setupHttpAuthorization();
        
        try {
            String szMethod = m_ctx.getMethod();

            NVPair[] nvpHeaders = generateHeaders();

            // Only the first request of a context is timed, because setOld at the end marks the
            // context as no longer new.
            if (m_ctx.isNew()) {
                lStartTime = Calendar.getInstance().getTime().getTime();
            }

            String szHicQuery = m_ctx.getQueryString();
            String szUriPath = m_uri.getPath();
            String szUriQuery = m_uri.getQueryString();
            String szUriPathAndQuery = m_uri.getPathAndQuery();
             
            Logger.instance.log("WcsTxLiaison: hic query = " + szHicQuery
                    + ", uri path = " + szUriPath + ", uri query = " + szUriQuery
                    );

            // Handle POST Request
            if (szMethod.equalsIgnoreCase("post")) {
                // The headers are copied with one extra slot, so the form content type is added
                // only to POST requests and nvpHeaders stays unchanged.
                NVPair[] nvpForm = java.util.Arrays.copyOf(nvpHeaders, nvpHeaders.length + 1);
                nvpForm[nvpHeaders.length] = new NVPair("Content-type", "application/x-www-form-urlencoded");
                // The body is only the context query string, decoded and re-encoded; the URI's own
                // query stays in the path. A blank context query gives an empty body, because
                // query2nv returns null and nv2query turns null into "".
                resp = m_conn.Post(szUriPathAndQuery, nv2query(query2nv(szHicQuery)), nvpForm);
            }
            // Handle GET Request
            else if (szMethod.equalsIgnoreCase("get")) {

                // With no context query, the URI path and query are sent exactly as parsed.
                if (szHicQuery == null || szHicQuery.trim().length() == 0)
                {
                    Logger.instance.log("WcsTxLiaison: HTTPClient.Get case 1 ...");

                    resp = m_conn.Get(szUriPathAndQuery,
                            (String) null, nvpHeaders);
                }
                else
                {
                    Logger.instance.log("WcsTxLiaison: HTTPClient.Get case 2 ...");

                    // The queries are merged in the order combineQuery gives, context first: URI
                    // query "a=1" and context query "b=2" give path?b=2&a=1 after decoding and
                    // re-encoding.
                    resp = m_conn.Get(szUriPath + "?" + nv2query(query2nv(combineQuery(szUriQuery, szHicQuery))),
                            (String) null, nvpHeaders);
                }
            }
            else {
                // Any method other than GET or POST, matched case-insensitively, is rejected with
                // WCS-511.
                handleError();
                throw new HttpTransportException("WCS-511",szMethod);
            }

            retrieveResponse(resp);
        }

        catch (InterruptedIOException ioe) {
            // InterruptedIOException is a subclass of IOException, so this catch must come before
            // the IOException one for read timeouts to surface as TransportTimeoutException.
            handleError();
            throw new TransportTimeoutException(ioe);
        }
        catch (TransportException te) {
            handleError();
            throw te;
        }
        catch (IOException ioe) {
                handleError();
                // The SSL test is a substring search of the message at a position after 0; a
                // message that starts with "SSLException" or lacks it gives WCS-510.
                if ( ioe.getMessage() != null && ioe.getMessage().indexOf("SSLException") > 0 )
                    throw new HttpTransportException("WCS-517", ioe
                                                        , m_ctx.getUrl()
                                                        , m_ctx.getMethod());
                else
                	throw new HttpTransportException("WCS-510", ioe
                                                        , m_ctx.getUrl()
                                                        , m_ctx.getMethod());
        }
        catch (Exception e) {
            handleError();
            throw new HttpTransportException("WCS-510", e
                                                , m_ctx.getUrl()
                                                , m_ctx.getMethod());
        }
        catch (NoClassDefFoundError ncdef) {
            // A missing class at request time, such as absent SSL support, maps to the same
            // WCS-518 used for refused https URLs.
            handleError();
            throw new HttpTransportException("WCS-518", ncdef);
            }
            catch (Throwable t) {
                    handleError();
                    throw new HttpTransportException("WCS-510", t
                                                            , m_ctx.getUrl()
                                                            , m_ctx.getMethod());
            }            

        Logger.instance.log("TRACE", "HTTP Status code: "
                + m_iStatusCode);

        // The reason line is only informative, so a failure to read it leaves an empty string and
        // does not stop status handling.
        String szReasonLine = "";
        try {
            szReasonLine = resp.getReasonLine();
        }
        catch (Exception e) {
        } // ignore ...warning

        // Status handling runs after all response fields are set, so subclass handlers can read
        // m_htHeaders and m_ctx's auth settings.
        handleStatusCode(m_iStatusCode, lStartTime, szReasonLine);
        // Marks the context as used, so later requests on it are not timed.
        m_ctx.setOld();
    }
    
    /**
     * Extract a list of information from the http response.
     */
    private void retrieveResponse(HTTPResponse resp) throws Exception {

        // The stream is assigned last, so when an earlier step throws, m_is stays null and the
        // lazy getters still treat the request as not done.
        m_szContentType = resp.getHeader("Content-Type");
        Logger.instance.log("WcsTxLiaison: http content type = "
                + m_szContentType);
        m_szEffectiveUri = resp.getEffectiveURI().toExternalForm();
        Logger.instance.log("WcsTxLiaison: http effective uri used                        = "
                + m_szEffectiveUri);

        // Get headers
        m_htHeaders = getHeaders(resp);

        // Get status code
        m_iStatusCode = resp.getStatusCode();
        // The stream belongs to this object until close() closes it; callers get the same instance
        // from getInputStream.
        m_is = resp.getInputStream();
    }

    /**
     * Reset the transport session after a failed request.
     */
    protected void handleError() {
        // Resets the session's transport state and marks the context state unchanged, so a failed
        // request leaves no half-updated session behind.
        if (m_ctx.getSessionContext() != null)
            m_ctx.getSessionContext().resetTransportSession();
        m_ctx.setNonStateChanged();
    }
    
    /**
     * Handle status code.
     */
    private void handleStatusCode(int iStatusCode, long lStartTime,
            String szReasonLine) throws TransportException {

        // Example: start 1000 and a 200 reply checked at 1250 give m_iTimeConsumed = 250 ms; other
        // statuses leave the previous value.
        if (iStatusCode == 200 && m_ctx.isNew()) {
            m_iTimeConsumed = (int) (Calendar.getInstance().getTime()
                    .getTime() - lStartTime);
        }

        // The subclass decides how to treat the status, for example whether to throw a
        // TransportException for it.
        handleStatusCode(iStatusCode, szReasonLine);
    }

    /**
     * Handle status code.
     */
    protected abstract void handleStatusCode(int iStatusCode, String szReasonLine)
            throws TransportException;
    
    /**
     * Get the time used to issue a request to get a response
     */
    public int getTimeConsumed() {

        // The value is logged on each call and is 0 until a timed 200 response has been handled.
        Logger.instance.log("WcsTxLiaison: URL <" + m_ctx.getUrl()
                + "> takes " + m_iTimeConsumed + " milliseconds to connect");
        return m_iTimeConsumed;
    }

    /**
     * Convert http name-value pair points to HTTPClient NVPair.
     */
    private NVPair[] query2nv(String szBody) throws ParseException {

        Logger.instance.log("WcsTxLiaison: query2nv : body = " + szBody);
        Logger.instance.log("WcsTxLiaison: query2nv : req encoding = "
                + m_ctx.getRequestEncoding());

        // A null or blank body yields null rather than an empty array; nv2query accepts null and
        // returns "".
        boolean bHasBody = (szBody != null && szBody.trim().length() > 0);
        
        NVPair[] nvpBody = null;

        if (bHasBody) {
            try {

                // Codecs.query2nv decodes each %XX escape to one char, which nv2query relies on
                // when it encodes the pairs back.
                nvpBody = Codecs.query2nv(szBody);
            }
            // we catch only parse exception, other exception will be cached by
            // upper layer handler in `getHttpResponse' to generate appropriate
            // HttpTransportException
            catch (ParseException pe) {
                // On a first parse failure the body is decoded and re-encoded through UrlUtil and
                // parsed once more.
                Logger.instance.log(
                        "WARNING", 
                        "### Get ParseException in HttpClientTransportLiaison.query2nv");
                
                // try to umcode szBody and encode it back
                szBody = UrlUtil.paramsToString(UrlUtil.stringToParams(szBody));

                Logger.instance.log("WcsTxLiaison: query2nv : new body = "
                        + szBody);
                
                // if we catch another exception, we will report it back to user
                try {

                    nvpBody = Codecs.query2nv(szBody);
                }
                catch (ParseException e) {
                    Logger.instance
                            .log("WcsTxLiaison: Following exception thrown in call of Codecs.query2nv on <"
                                    + szBody + ">");
                    Logger.instance.log(e);
                    // A second failure is logged with the rewritten body and rethrown, leaving
                    // getHttpResponse's handlers to turn it into an HttpTransportException.
                    throw e;
                }
            }
        }

        return nvpBody;
    }

    /**
     * Form data of the pairs. Codecs.query2nv decodes each %XX to one char, so each char is
     * encoded back as that byte (Codecs.nv2query would encode in the platform charset).
     */
    private static String nv2query(NVPair[] nvp) throws IOException {
        StringBuffer sb = new StringBuffer();
        // Pairs are joined with "&", with none before the first, and each name and value is
        // encoded separately.
        for (int i = 0; nvp != null && i < nvp.length; i++) {
            sb.append(i > 0 ? "&" : "").append(java.net.URLEncoder.encode(nvp[i].getName(), "ISO-8859-1"))
                    .append('=').append(java.net.URLEncoder.encode(nvp[i].getValue(), "ISO-8859-1"));
        }
        return sb.toString();
    }

    /**
     * Generate POST body.
     */
    private String generateBody() throws HttpTransportException {

        // The URI query comes first: context query "x=1" and URI query "y=2" give "y=2&x=1".
        String szBody = m_ctx.getQueryString();
        String szQueryString = m_uri.getQueryString();
        Logger.instance.log("TRACE", "HIC querystring = "
                + szBody + ", URL querystring = " + szQueryString
                );

        // combine the query string in uri and query string in
        // HttpInputContext
        return combineQuery(szBody, szQueryString);
    }

    /**
     * Combine the query string in uri and query string in HttpInputContext
     */
    private String combineQuery(String szBody, String szQueryString) {
        // Returns null when both parts are blank, otherwise the non-blank part alone, and puts the
        // second argument before the first when both are set.
        if ((szBody == null || szBody.trim().length() == 0)
                && (szQueryString == null || szQueryString.trim().length() == 0))
        {
            return null;
        }
        else if (szBody == null || szBody.trim().length() == 0)
        {
            return szQueryString;
        }
        else if (szQueryString == null || szQueryString.trim().length() == 0)
        {
            return szBody;
        }
        else
        {
            // Example: combineQuery("b=2", "a=1") returns "a=1&b=2"; the parts are joined as they
            // are, without trimming.
            return (new StringBuffer(szQueryString)).append("&").append(szBody)
                    .toString();
        }
    }

    /**
     * Generate http headers.
     */
    private NVPair[] generateHeaders() throws TransportException {

        // The result is never null: with no context headers it is an empty array, which the POST
        // branch's copyOf needs.
        Vector vct = new Vector();

        Hashtable htHeaders = m_ctx.getHeaders();
        if (htHeaders != null && htHeaders.size() > 0) {

            for (Enumeration enumeration = htHeaders.keys(); enumeration
                    .hasMoreElements();) {

                String szName = (String) enumeration.nextElement();
                String szValue = (String) htHeaders.get(szName);

                // An Authorization header from the context is dropped whatever its case, so it
                // never reaches the request through this path.
                if (szName.equalsIgnoreCase("authorization")) {
                    continue;
                }

                vct.addElement(new NVPair(szName, szValue));
            }
        }

        // The order follows Hashtable key enumeration, not the order in which headers were added
        // to the context.
        NVPair[] pairs = new NVPair[vct.size()];
        vct.copyInto(pairs);
        
        return pairs;
    }

    /**
     * Encode user name and password as HTTP Basic credentials.
     */
    public String encodeBasicAuthorization(String szUsername, String szPassword) {
        // A null password is sent as empty, so "user" with null gives "user:".
        String szPassTemp = "";

        if (szPassword == null) {
            szPassTemp = "";
        }
        else {
            szPassTemp = szPassword;
        }

        String szCredentials = szUsername + ":" + szPassTemp;

        // Example: "user" and "pw" give "user:pw", encoded as "dXNlcjpwdw=="; getBytes uses the
        // platform default charset, so non-ASCII characters depend on it.
        return java.util.Base64.getEncoder().encodeToString(szCredentials.getBytes());
    }
    
    /**
     * Get cookies stored in the transport session context.
     */
    private Cookie[] getHttpClientCookies() {
        // Without a session context there is no cookie store to read, so null is returned rather
        // than an empty array.
        TransportSessionContext tsc = m_ctx.getSessionContext();
        if (tsc == null) {
            return null;
        }

        // Cookies are read from the store keyed by the session context, the same context attached
        // to the connection in buildHttpConnection.
        Cookie[] cookies = CookieModule.listAllCookies(tsc);

        for (int i = 0; i < cookies.length; i++) {

            Logger.instance.log("TRACE", "cookies[" + i + "] = "
                    + cookies[i].toString());
        }

        return cookies;
    }

    /**
     * Get the cookies of the transport session as servlet cookies.
     */
    public javax.servlet.http.Cookie[] getResponseCookies() {

        // The session context must be present here, since it is dereferenced without a null check.
        return HttpServletRequestUtil.httpClientCookiesToServletCookies(m_ctx.getSessionContext()
                .getTransportSessionCookies());
    }
    
    /**
     * Construct a HttpAuthorizationInfo from m_ctx,
     * if there is a HttpAuthorizationInfo
     */
    public HttpAuthorizationInfo getHttpAuthorizationInfo() throws HttpTransportException {

        
        // The log records only whether a password is set, never its value.
        Logger.instance.log("WcsTxLiaison: "
                + "Transport auth type = "
                + m_ctx.getAuthType()
                + ", realm = " + m_ctx.getAuthRealm()
                + ", usernaem = " + m_ctx.getAuthUsername()
                + ", password = " + (m_ctx.getAuthPassword() != null));

        // Returns null unless type, realm, user name and password are all set on the context.
        if( m_ctx.getAuthType() == null
           || m_ctx.getAuthRealm() == null
           || m_ctx.getAuthUsername() == null
           || m_ctx.getAuthPassword() == null )

           return null;
           
        // Host and port come from m_uri, which is set only after parseUrl has run inside open(),
        // so this needs a prior open().
        return new HttpAuthorizationInfo( m_uri.getHost(),
                                          UrlUtil.getPort(m_uri),
                                          m_ctx.getAuthType(),
                                          m_ctx.getAuthRealm(),
                                          m_ctx.getAuthUsername(),
                                          m_ctx.getAuthPassword() );
    }
}
