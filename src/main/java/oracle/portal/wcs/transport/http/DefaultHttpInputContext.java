/*
 * Holds the request side of an HTTP call made through a transport liaison: URL, method,
 * multi-valued parameters, headers, credentials and session context. The liaison is created lazily
 * and serves every response accessor, such as content type, encoding, status, headers, cookies,
 * effective URI and input stream, and several of these cache their first answer in fields. When
 * the response declares no usable charset, getReader builds a reader whose encoding can be set
 * later, and setResponseEncoding pushes a late encoding into it. close() drops the cached reader
 * before closing the liaison.
 */
package oracle.portal.wcs.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.common.HttpHeaderConstants;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.AbstractInputContext;
import oracle.portal.wcs.transport.EncodingNotSetInputStreamReader;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.util.ContentTypeUtil;
import oracle.portal.wcs.util.OrderedHashtable;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.WcEncoder;
import oracle.portal.wcs.util.log.Logger;

/**
 * This class implements the Http Input Context object. It is reponsible for
 * the initialization of the request and gathering the request information.
 * @see HttpInputContext
 */
public class DefaultHttpInputContext extends AbstractInputContext implements HttpInputContext, HttpHeaderConstants
{
    protected String m_szUrl;
    protected String m_szMethod;
    /**
     * Maps each parameter name to a String[] of its values; stays null when the four-argument
     * constructor gets no parameters, until addParam creates it.
     */
    protected Hashtable m_htParams;
    /**
     * The four-argument constructor and setHeaders keep the caller's table itself, so changes made
     * through either reference are shared.
     */
    protected Hashtable m_htHeaders;

    protected String m_szAuthType;
    protected String m_szAuthRealm;
    protected String m_szUsername;
    protected String m_szPassword;
    protected TransportSessionContext m_tsc;
    /**
     * Both flags start true; setNonStateChanged and setOld only ever clear them, and nothing in
     * this class sets them back.
     */
    protected boolean m_bStateChanged = true;
    protected boolean m_bNew = true;

    /**
     * Proxy and wallet settings come from this shared instance, not from per-request fields.
     */
    protected HttpTransportProperties m_props =
        HttpTransportProperties.getInstance();
    /**
     * Created on first use by getTransportLiaison; being transient it is left out of Java
     * serialization, and a null value is simply recreated on the next access.
     */
    protected transient HttpTransportLiaison m_transport;
    /**
     * Set by getEffectiveUri after the first liaison lookup and not cleared by close.
     */
    protected String m_szEffectiveUri;

    protected DefaultHttpInputContext()
    {
    }
    public DefaultHttpInputContext(String szUrl)
    {
        m_szUrl = szUrl;
        // The method defaults to lowercase "get"; parameters and headers start as empty tables
        // rather than null.
        m_szMethod = "get";
        m_htParams = new OrderedHashtable();
        m_htHeaders = new Hashtable();
    }
    public DefaultHttpInputContext(String szUrl,
                                   Hashtable htParams,
                                   Hashtable htHeaders,
                                   String szMethod)
    {
        // Unlike the one-argument constructor, the URL goes through UrlUtil.toExternalForm and the
        // method is taken as given, possibly null.
        m_szUrl = UrlUtil.toExternalForm(szUrl);
        m_szMethod = szMethod;
        // With null parameters m_htParams stays null, so getParamNames and getQueryString return
        // null until addParam is called.
        if (htParams != null)
            m_htParams = new OrderedHashtable(htParams);
        m_htHeaders = htHeaders;
        m_bNew = true;
    }
    public HttpTransportLiaison getTransportLiaison()
    {
        // Whoever first calls a response accessor, open or close triggers creation; subclasses can
        // choose the liaison type by overriding createHttpTransportLiaison.
        if (m_transport == null)
        {
            m_transport = createHttpTransportLiaison();
        }

        return m_transport;
    }
    protected HttpTransportLiaison createHttpTransportLiaison()
    {
        Logger.instance.log(
            "Studio : create HttpClientStudioTransportLiaison for URL" +
            " = <" + getUrl() + ">");
        return new HttpClientStudioTransportLiaison(this);
    }
    public Reader getReader() throws TransportException
    {
        // The reader is built once and reused until close clears it.
        if (m_r != null)
            return m_r;
        // With no response encoding known, the reader is one whose encoding can be set later by
        // setResponseEncoding; otherwise the superclass builds the reader.
        if (getResponseEncoding() == null)
        {
            m_r = new EncodingNotSetInputStreamReader(getInputStream());
            return m_r;
        }
        return super.getReader();
    }

    public String getUrl()
    {
        return m_szUrl;
    }
    public void setUrl(String szUrl)
    {
        m_szUrl = szUrl;
    }

    public void addParam(String szName, String szValue)
    {
        if (null == m_htParams)
        {
            m_htParams = new OrderedHashtable();
        }
        // Replaces any values already stored under the name, whereas the array overload appends.
        m_htParams.put(szName, new String[] {szValue});
    }
    public void addParam(String szName, String[] szValues)
    {
        if (null == m_htParams)
        {
            m_htParams = new OrderedHashtable();
        }
        String[] szValueArray = (String[])m_htParams.get(szName);
        if (null == szValueArray)
        {
            m_htParams.put(szName, szValues);
        }
        else
        {
            // Appends the new values after the old ones: stored {"a"} plus {"b", "c"} gives {"a",
            // "b", "c"}.
            String[] szNewValueArray =
                new String[szValueArray.length + szValues.length];
            System.arraycopy(
                szValueArray,
                0,
                szNewValueArray,
                0,
                szValueArray.length);
            System.arraycopy(
                szValues,
                0,
                szNewValueArray,
                szValueArray.length,
                szValues.length);
            m_htParams.put(szName, szNewValueArray);
        }
    }
    public Enumeration getParamNames()
    {
        return m_htParams == null ? null : m_htParams.keys();
    }
    public String[] getParam(String szName)
    {
        return (String[])m_htParams.get(szName);
    }
    public String getMethod()
    {
        return m_szMethod;
    }
    public String getAuthType() throws HttpTransportException
    {
        // Only null, Basic or Digest in any letter case pass; since setAuthType does not check,
        // any other type is rejected here at read time with WCS-512.
        if (m_szAuthType != null &&
            (!"Basic".equalsIgnoreCase(m_szAuthType) &&
             !"Digest".equalsIgnoreCase(m_szAuthType)))
        throw new HttpTransportException("WCS-512", m_szAuthType);
        return m_szAuthType;
    }
    public void setAuthType(String szType)
    {
        m_szAuthType = szType;
    }
    public String getAuthUsername()
    {
        return m_szUsername;
    }
    public void setAuthUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }
    public String getAuthPassword()
    {
        return m_szPassword;
    }
    public void setAuthPassword(String szPwd)
    {
        m_szPassword = szPwd;
    }
    public String getAuthRealm()
    {
        return m_szAuthRealm;
    }
    public void setAuthRealm(String szAuthRealm)
    {
        m_szAuthRealm = szAuthRealm;
    }
    public String getProxyHost()
    {
        return m_props.getProxyHost();
    }
    public int getProxyPort()
    {
        return m_props.getProxyPort();
    }
    public String getProxyUsername()
    {
        return m_props.getProxyUsername();
    }
    public String getProxyPassword()
    {
        return m_props.getProxyPassword();
    }
    public String getProxyAuthType()
    {
        return m_props.getProxyAuthType();
    }
    public String getProxyAuthRealm()
    {
        return m_props.getProxyAuthRealm();
    }
    public String getWalletLocation()
    {
        return m_props.getWalletLocation();
    }
    public String getWalletPassword()
    {
        return m_props.getWalletPassword();
    }
    public Hashtable getHeaders()
    {
        return m_htHeaders;
    }
    public void setHeaders(Hashtable htHeaders)
    {
        m_htHeaders = htHeaders;
    }
    public String getQueryString()
    {
        if (m_htParams == null)
            return null;
        // Parameter names and values are URL-encoded with the request encoding before being joined
        // into the query string.
        return UrlUtil.paramsToString(
            WcEncoder.UrlEncode(m_htParams, getRequestEncoding()), false);
    }
    public void setSessionContext(TransportSessionContext tsc)
    {
        m_tsc = tsc;
    }
    public TransportSessionContext getSessionContext()
    {
        return m_tsc;
    }
    public int getTimeout()
    {
        // Without a session context the timeout is 0.
        if (getSessionContext() == null)
           return 0;
        else {
           int iTimeout = getSessionContext().getTimeout();
           Logger.instance.log("==> HIC getTimeout = "+iTimeout);
           // A negative session timeout becomes 1, so callers never see a negative value; zero
           // passes through unchanged.
           if (iTimeout < 0)
              iTimeout = 1;
           return iTimeout;
        }
    }
    public int getTimeConsumed()
    {
        // Time consumed is tracked by the liaison, so this call creates one if none exists yet.
        return getTransportLiaison().getTimeConsumed();
    }
    public String getContentType() throws TransportException
    {
        // Cached after the first lookup; a response without content type gets text/html with
        // charset iso-8859-1, and later calls keep returning that default.
        if (m_szContentType == null){
            m_szContentType =
                getTransportLiaison().getContentType();
            if (m_szContentType == null){
                Logger.instance.log("WARNING",
                "Warning: resource content-type is null, use default value <text/html;charset=iso-8859-1>");
                m_szContentType = "text/html;charset=iso-8859-1";
            }
        }

        return m_szContentType;
    }
    public String getResponseEncoding() throws TransportException
    {
        // Only a non-null result is cached, so when no encoding can be found the lookup runs again
        // on every call.
        if (m_szRespEncoding == null)
        {
            String szContentType =  getTransportLiaison().getContentType();
            String szRespCharset =
                ContentTypeUtil.contentTypeToMimeCharset(szContentType);
            // With no charset in the response content type, the type code comes from the cached
            // content type if getContentType has run, which may be its default, else from the
            // liaison's value; any code other than 2 gets that type's default charset, while 2
            // leaves the encoding null.
            if (szRespCharset == null) {
                int iCt = 2;
                if (m_szContentType != null)
                    iCt = ContentTypeUtil.contentTypeToInt(m_szContentType);
                else
                    iCt = ContentTypeUtil.contentTypeToInt(szContentType);
                if (iCt != 2)
                    m_szRespEncoding =
                        ContentTypeUtil.mimeCharsetToJavaEncoding(
                            ContentTypeUtil.getDefaultMimeCharset(iCt));
            }
            else if (ContentTypeUtil.isMimeCharsetValid(szRespCharset))
            {
                m_szRespEncoding =
                    ContentTypeUtil.mimeCharsetToJavaEncoding(szRespCharset);
            }
            else
            {
                // An unrecognised charset is only logged, so the encoding stays null and getReader
                // falls back to the settable reader.
                Logger.instance.log("WARNING" ,
                    "Invalid charset <" + szRespCharset +
                    "> is ignored from http header.");
            }
        }
        return m_szRespEncoding;
    }
    public void setResponseEncoding(String szEncoding)
        throws TransportException
    {
        super.setResponseEncoding(szEncoding);
        // If getReader already built a settable reader, the new encoding is passed to it so
        // reading continues with that encoding.
        if (m_r != null &&  (m_r instanceof EncodingNotSetInputStreamReader))
            ((EncodingNotSetInputStreamReader)m_r).setEncoding(szEncoding);
    }
    public void open() throws TransportException
    {
        getTransportLiaison().open();
    }
    public void close() throws TransportException
    {
        try
        {
            // Errors closing the reader are ignored so the liaison is still closed; clearing m_r
            // makes the next getReader build a fresh reader.
            if (m_r != null)
                m_r.close();
        }
        catch (IOException ioe)
        {
            // ignore
        }
        m_r = null;
        getTransportLiaison().close();
    }
    public String getEffectiveUri() throws TransportException
    {
        // Fetched once from the liaison and then reused for the life of this context.
        if (m_szEffectiveUri == null)
            m_szEffectiveUri = getTransportLiaison().getEffectiveUri();
        return m_szEffectiveUri;
    }
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\t").append(getClass().getName()).append(":").append('\n');
        sb.append("\t\tUrl:    ").append(getUrl()).append('\n');
        sb.append("\t\tMethod: ").append(getMethod()).append('\n');
        sb.append("\t\tParams: ").append('\n');
        String[] szValues;
        String szName;
        Enumeration e = getParamNames();
        // Each value gets its own Name and Value lines, so a name with three values appears three
        // times.
        while (e != null && e.hasMoreElements())
        {
            szName = (String)e.nextElement();
            szValues = getParam(szName);
            for (int i=0; i<szValues.length; i++)
            {
                sb.append("\t\t\tName:  ").append(szName).append('\n');
                sb.append("\t\t\tValue: ").append(szValues[i]).append('\n');
            }
        }
        String szAuthType = null;
        try
        {
            // An auth type that getAuthType rejects is swallowed, which leaves the whole auth
            // block out of the output.
            szAuthType = getAuthType();
        }
        catch (Exception ex)
        {
            // ignore
        }
        if (szAuthType != null)
        {
            sb.append("\t\tAuthInfo: ").append('\n');
            sb.append("\t\t\tAuthType:  ").append(szAuthType).append('\n');
            sb.append("\t\t\tAuthRealm: ").append(getAuthRealm()).append('\n');
            sb.append("\t\t\tAuthUser: ").append(getAuthUsername()).append('\n');
            // Only whether a password is set is printed, as true or false, never the password
            // itself.
            sb.append("\t\t\tAuthPwd: ").append(getAuthPassword()!=null).append('\n');
        }

        return sb.toString();
    }
    public Hashtable getResponseHeaders() throws TransportException
    {
        return getTransportLiaison().getHeaders();
    }
    public int getResponseStatus() throws TransportException
    {
        return getTransportLiaison().getStatus();
    }
    public Cookie[] getResponseCookies()
    {
        return getTransportLiaison().getResponseCookies();
    }
    public boolean isStateChanged()
    {
        return m_bStateChanged;
    }
    public void setNonStateChanged()
    {
        m_bStateChanged = false;
    }
    public boolean isNew()
    {
        return m_bNew;
    }
    public void setOld()
    {
        m_bNew = false;
    }
    public InputStream getInputStream() throws TransportException
    {
        return getTransportLiaison().getInputStream();
    }
    public DefaultHttpInputContext(HttpInputContext hic)
    {
        // Copies request data through the other context's getters; parameters come from its
        // getParams table.
        this(hic.getUrl(), hic.getParams(), hic.getHeaders(), hic.getMethod());
        setSessionContext(hic.getSessionContext());
        // If the source's getAuthType throws, the exception is ignored and the copy's auth type
        // stays null, while realm, user, password and request encoding are still copied.
        try
        {
            setAuthType(hic.getAuthType());
        }
        catch (HttpTransportException hte)
        {
            // ignore
        }
        setAuthRealm(hic.getAuthRealm());
        setAuthUsername(hic.getAuthUsername());
        setAuthPassword(hic.getAuthPassword());
        setRequestEncoding(hic.getRequestEncoding());
    }
    public Hashtable getParams()
    {
        // Builds a new plain Hashtable each call, empty rather than null when there are no
        // parameters; the value arrays themselves are shared with this context.
        Hashtable htParams = new Hashtable();
        Enumeration e = getParamNames();
        if (e != null)
        {
            while (e.hasMoreElements())
            {
                String szName = (String)e.nextElement();
                String[] szValues = getParam(szName);
                htParams.put(szName, szValues);
            }
            return htParams;
        }
        return htParams;

    }

}
