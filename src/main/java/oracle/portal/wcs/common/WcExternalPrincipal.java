/*
 * Holds a user's credentials for an external web application, logs in to it through an
 * HTTPClient-based transport session, and keeps the resulting cookies or HTTP authorization info.
 * login() hands this principal to the session context, then records cookies for a form login or
 * authorization info for BASICAUTH, and closes the session. serialize() turns the principal into a
 * base64 string and deserialize() rebuilds it, accepting only a fixed set of classes in the
 * stream. The session context is transient and is rebuilt on demand after deserialization.
 */
package oracle.portal.wcs.common;

import HTTPClient.Codecs;
import HTTPClient.Cookie;
import HTTPClient.CookieModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import oracle.portal.provider.v2.security.AuthenticationException;
import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.session.http.HttpClientTransportSessionContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.http.HttpAuthorizationInfo;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;

/**
 * This class stores the sign in information from login.jsp and eventually
 * logs the principal into the appropriate external application.  The actual
 * login is done through HTTPClient.
 */

public class WcExternalPrincipal implements Principal, Serializable
{
  public static final String      SSO_EFFECTIVE_URI = "http://sso.effective.uri";
  /**
   * Authentication method value that selects HTTP Basic login; getParams, login and isSSOEnabled
   * compare it ignoring case.
   */
  public static final String      BASIC_AUTH = "BASICAUTH";
  public static final String      SSO_P_URL_NAME = "p_url_name";
  public static final String      SSO_P_URL_VALUE = "p_url_value";
  /**
   * Key in the extra field map whose value is returned by getRedirectFieldName and tested by
   * isSSOEnabled.
   */
  public static final String      REDIRECT_FIELD_NAME = "redirectFieldName";
  /**
   * Transient, so null after deserialization; getTransportSessionContext creates a new one when
   * needed.
   */
  transient private TransportSessionContext m_tsc = null;

  /**
   * Filled by a form login from the session's cookies; not set by a Basic login.
   */
  private Cookie[]                m_aCookies;
  private String                  m_szProviderId = null;
  private String                  m_szUsername = null;
  private String                  m_szName = null;
  private String                  m_szPassword = null;
  private String                  m_szUserFieldName = null;
  private String                  m_szPassFieldName = null;
  private String                  m_szAuthMethod = null;
  private String                  m_szAuthUrl = null;
  /**
   * A copy of the caller's map, so later changes to that map do not reach this principal; empty
   * rather than null when fields is null.
   */
  private Map                     m_FieldMap = null;
  private String                  m_szEffectiveUri = null;
  /**
   * Set by a Basic login to the authorization info for the auth URL's host and port.
   */
  private HttpAuthorizationInfo   m_httpInfo;

  
    //serialization 
    protected WcExternalPrincipal() {
    }

    public WcExternalPrincipal(String szProviderId, String szUsername, 
      String name, String password, String authMethod, String userField,
        String passField, String authUrl, Map fields) {
      m_szProviderId = szProviderId;
      m_szUsername = szUsername;
      m_szName = name;
      m_szPassword = password;
      m_szUserFieldName = userField;
      m_szPassFieldName = passField;
      m_szAuthMethod = authMethod;
      m_szAuthUrl = authUrl;
    	m_FieldMap = fields != null ? 
						new HashMap(fields) : new HashMap();
    }  

    /**
     * Uses Java serialization, base64-encodes the bytes and returns them as an ISO8859_1 string;
     * returns null if writing the object or the encoding fails.
     */
    public String serialize() {
        ByteArrayOutputStream baos =null;
        String szRet;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            szRet= null;
        }
        catch (IOException ioe){
          //This should never happen
          Logger.instance.log(ioe);
          return null;
        }

        try {
          szRet = new String(Codecs.base64Encode(baos.toByteArray()), "ISO8859_1");
        } catch (UnsupportedEncodingException e) {
          Logger.instance.log(e);
        }


        // The serialized form holds the password, so it is not logged.
        Logger.instance.log("serialize ExternalPrincipal");

        return szRet;
    }
    public static WcExternalPrincipal deserialize(String szValue) {
        // The serialized form holds the password, so it is not logged.
        Logger.instance.log("deserialize ExternalPrincipal");
        
        WcExternalPrincipal wcep = null;
        try {
            // base64Decode here yields a String; its ISO8859_1 bytes map one-for-one back to the
            // serialized bytes, mirroring serialize().
            ByteArrayInputStream bais = new ByteArrayInputStream(Codecs.base64Decode(szValue).getBytes("ISO8859_1"));
            ObjectInputStream ois = new ObjectInputStream(bais) {
                // Every class named in the stream, including field and array types, is checked
                // before loading; one outside isPrincipalFormClass aborts reading with
                // InvalidClassException, which the catch below logs, so null is returned.
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                    if (!isPrincipalFormClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in serialized principal");
                    return super.resolveClass(desc);
                }
            };
    
            wcep = (WcExternalPrincipal)ois.readObject();
            bais.close();
        }
        catch (Exception e){
            Logger.instance.log(e);
        }

        return wcep;
    }

  /**
   * Checks whether a class may appear in the serialized form of a principal.
   */
  private static boolean isPrincipalFormClass(String szClass)
  {
    // Array names are reduced to their element type: leading '[' are stripped, a one-letter
    // remainder is a primitive array and passes, and "L...;" is unwrapped. So "[[I" passes,
    // "[Ljava.lang.String;" becomes "java.lang.String" and passes, and "[Ljava.lang.Object;"
    // becomes "java.lang.Object" and fails below.
    String szName = szClass;
    boolean bArray = false;
    while (szName.startsWith("[")) {
      szName = szName.substring(1);
      bArray = true;
    }
    if (bArray) {
      if (szName.length() == 1)
        return true;
      if (szName.startsWith("L") && szName.endsWith(";"))
        szName = szName.substring(1, szName.length() - 1);
    }
    // Accepts classes under the oracle.portal.wcs and HTTPClient packages plus an exact list of
    // JDK types; a subclass of a listed JDK type fails since names must match exactly.
    return szName.startsWith("oracle.portal.wcs.")
      || szName.startsWith("HTTPClient.")
      || szName.equals("java.lang.String")
      || szName.equals("java.lang.Number")
      || szName.equals("java.lang.Integer")
      || szName.equals("java.lang.Long")
      || szName.equals("java.lang.Boolean")
      || szName.equals("java.util.Date")
      || szName.equals("java.util.HashMap")
      || szName.equals("java.util.Hashtable")
      || szName.equals("java.util.Vector")
      || szName.equals("java.util.ArrayList");
  }

  /**
   * Returns Principal's name.
   */
  public String toString()
  {
    if (m_szName == null)
      return "";
    else
      return m_szName;
  }

  public int hashCode() {
    // Hashes only the name, in line with equals; all principals without a name hash to
    // Integer.MIN_VALUE.
    if (m_szName != null)
      return m_szName.hashCode();
    else
      return Integer.MIN_VALUE;
  }

  public boolean equals(Object o) {
    if (!(o instanceof WcExternalPrincipal))
      return false;

    WcExternalPrincipal test = (WcExternalPrincipal) o;

    // Equal only when both names are non-null and match; provider, password and fields are not
    // compared.
    if (this.getName() == null || test.getName() == null)
      return false;

    return this.getName().equals(test.getName());
  }

  /**
   * Returns the user name.
   */
  public String getName() { return m_szName; }
  
  /**
   * Returns the password.
   */
  public String getPassword() { return m_szPassword; }
  
  /**
   * Returns the user-name field name.
   */
  public String getUserFieldName() { return m_szUserFieldName; }
  
  /**
   * Returns the password field name.
   */
  public String getPasswordFieldName() { return m_szPassFieldName; }
  
  /**
   * Returns the authentication method.
   */
  public String getAuthMethod() { return m_szAuthMethod; }
  
  /**
   * Returns the authentication url.
   */
  public String getAuthUrl() { return m_szAuthUrl; }
  
  public void setField(String szName, String szValue) {
    // Ignored when the map is null, as for an instance made by the protected constructor.
    if (m_FieldMap!=null) m_FieldMap.put(szName, szValue);
    Logger.instance.log("Fieldmap: " + m_FieldMap);
  }
  
  public String getField(String name) {
    if (m_FieldMap==null)
      return null;
    else
      return (String) m_FieldMap.get(name);
  }
  public Iterator getFields() {
    if (m_FieldMap==null)
      return null;
    else
      return m_FieldMap.keySet().iterator();
  }

  /**
   * Returns the HTTP parameters.
   */
  public Hashtable getParams()
  { 
    // Returns null if
    // HTTP basic authorization is used.
    //
    if (getAuthMethod().equalsIgnoreCase("BASICAUTH"))
      return null;
    
    // Each value is a one-element String array; extra fields are put after the user and password
    // entries, so a field with the same name replaces them, e.g. user field "u" plus field "u"
    // mapped to "x" gives u -> {"x"}.
    Hashtable htParams = new Hashtable();
    
    htParams.put(getUserFieldName(), new String[] {getName()});
    htParams.put(getPasswordFieldName(), new String[] {getPassword()});

    Iterator it = getFields();

    if (it != null) {
      while (it.hasNext()) {
        String szName = (String)it.next();
        String szValue = getField(szName);
        
        htParams.put(szName, new String[] {szValue});
      }
      
      return htParams;
    }

  
    return htParams; 
  }
  
  /**
   * Returns the provider Id.
   */
  public String getProviderId() { return m_szProviderId; }

  /**
   * Returns the Oralce Portal username.
   */
  public String getUsername() { return m_szUsername; }
  
  /**
   * Login in to external application.
   */
  public void login() throws AuthenticationException
  {
    // Prepare to login and register cookies
    // for external application.
    //
    TransportSessionContext tsc = getTransportSessionContext();

    try
    {
      // The session context sends this principal's details to the external application; a
      // TransportException is logged and rethrown as AuthenticationException, so callers see one
      // failure type.
      tsc.login(this);
    }
    catch (TransportException e)
    {
      Logger.instance.log(e);
      throw new AuthenticationException(e.getMessage());
    }

    // Handle authentication as basic or form.
    //
    if (getAuthMethod().equalsIgnoreCase("BASICAUTH"))
    {
      handleBasicHttpAuthentication();
    }
    else
    {
      handleFormLoginAuthentication();
    }

    // Close transport session.
    //
    tsc.closeTransportSession();
  }
  
  // protected methods ////////////////////////////////////////////////////////////////////////////////

  /**
   * Login using basic html authentication.
   * Basic html authentication is achieved by setting AuthorizationInfo into TransportSession.
   */
  protected final void handleBasicHttpAuthentication()
    throws AuthenticationException
  {
    TransportSessionContext tsc = getTransportSessionContext();
    
    // An authorization still pending after login is reported as a failed Basic login; otherwise a
    // missing authorization info for the auth URL's host and port is also reported as an error.
    if (tsc.isAuthPending())
    {
      throw new AuthenticationException("HTTP Basic Authentication failed");
    }
    else
    {
      m_httpInfo = tsc.getHttpAuthorizationInfo(UrlUtil.getHostname(getAuthUrl()), UrlUtil.getPort(getAuthUrl()));
      
      if (m_httpInfo == null)
        throw new AuthenticationException("HTTP Basic Authentication not necessary");
    }
  }
  
  /**
   * Login using login form.
   */
  protected final void handleFormLoginAuthentication()
    throws AuthenticationException
  { 
    // Get cookies.
    //
    TransportSessionContext tsc = getTransportSessionContext();
    
    // Collects every cookie the session holds after login; none at all counts as a failed form
    // login.
    m_aCookies = CookieModule.listAllCookies(tsc);
    
    if (m_aCookies == null  || m_aCookies.length == 0 )
    {
      Logger.instance.log("ERROR", "No cookie returns from External Application.");
      
      throw new AuthenticationException("No cookie returns from External Application");
    }
  }

  // Get methods.
  //
  public Cookie[] getCookies() { return m_aCookies; }

  public HttpAuthorizationInfo getHttpAuthInfo() { return m_httpInfo; }

  // private methods ///////////////////////////////////////////////////////////////

  private ClippingKey getClippingKey()
  {
    // Built from the provider id and Portal username, with "-" in the two middle parts.
    return new DefaultClippingKey(m_szProviderId, "-", "-", m_szUsername); 
  }

  private TransportSessionContext getTransportSessionContext()
  {
    // Created once and kept, so login() and close() work on the same session context.
    if (m_tsc == null) 
      m_tsc = new HttpClientTransportSessionContext(getClippingKey());
    
    return m_tsc;
  }
  
  public void close()
  {
    // Does nothing if no session context was ever created.
    if (m_tsc != null) 
      m_tsc.closeTransportSession();
  }

  public String getRedirectFieldName() { return this.getField(REDIRECT_FIELD_NAME); }
  
  /**
   * True for BASICAUTH whatever the fields; otherwise true only when the redirect field entry
   * exists and is non-empty.
   */
  public boolean isSSOEnabled() 
  { 
    // Check BasicAuthentication flag.
    //
    if (this.getAuthMethod().equalsIgnoreCase(BASIC_AUTH))
      return true;
    
    // Check if redirect field set.
    //
    return (this.getRedirectFieldName() == null || this.getRedirectFieldName().length() <= 0) ? false : true;
  }
  
  public void setEffectiveUri(String szUri) { m_szEffectiveUri = szUri; }

  public String getEffectiveUri() { return m_szEffectiveUri; }
}
