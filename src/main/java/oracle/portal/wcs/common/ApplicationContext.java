package oracle.portal.wcs.common;

import java.util.Properties;

import oracle.portal.wcs.util.EnvUtil;

/**
 * Interface that defines the general webclipping context.
 */
public abstract class ApplicationContext extends Properties
{
  //
  // Static
  //

  private static ApplicationContext ms_self;

  /**
   * @return the ApplicationContext instance.
   * @see #setClass
   */
  public static final ApplicationContext getInstance() { return ms_self; }

  /**
   * Instanitiates the ApplicationContext using the specified class.
   * @param szClass Class that extends ApplicationContext
   */
  public static final void setClass(String szClass)
  {
    // The context class loader is used so a class packaged with the web application can be found,
    // not just one visible to this class's own loader.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();

    try
    {
      // Any failure (class missing, not a subclass, no public no-arg constructor) is only printed,
      // leaving the previous instance in place, or null if none was ever set, so getInstance
      // callers must cope with null.
      ms_self = (ApplicationContext)Class.forName(szClass, true, cl).newInstance();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  //
  // HTTP Proxy parameters.
  //

  /** http proxy hostname **/
  public static final String WC_HTTP_PROXY_HOST = "wcs.http.proxy.host";
  
  /** http proxy port **/
  public static final String WC_HTTP_PROXY_PORT = "wcs.http.proxy.port";
  
  /** http disabled list **/
  public static final String WC_HTTP_NO_PROXY_LIST = "wcs.http.no.proxy.list";

  /** http proxy username, used for basic or digest authentication **/
  public static final String WC_HTTP_PROXY_USERNAME = "wcs.http.proxy.username";

  /** http proxy password, used for basic or digest authentication **/
  public static final String WC_HTTP_PROXY_PASSWORD = "wcs.http.proxy.password";

  /** http authentication type, either basic or digest **/
  public static final String WC_HTTP_PROXY_AUTH_TYPE = "wcs.http.proxy.auth.type";

  /** http authentication realm **/
  public static final String WC_HTTP_PROXY_AUTH_REALM = "wcs.http.proxy.auth.realm";

  /** HTTPS enabled **/
  public static final String WC_HTTP_SSL_ENABLED = "wcs.http.ssl.enabled";

  /** wallet location **/
  public static final String WC_WALLET_LOCATION = "wcs.wallet.location";

  /** wallet password **/
  public static final String WC_WALLET_PASSWORD = "wcs.wallet.password";

  //
  // Obfuscation key.
  //

  /** key used for simple obfuscation encoding **/
  public static final String WC_OBFUSCATION_KEY = "wcs.obfuscation.key";

  //
  // Session parameters.
  //

  /** default maximum numper of pages per channels **/
  public static final String WC_SECTION_DEPTH = "wcs.section.depth";

  /** maximum numper of pages per channels **/
  public static final String WC_SECTION_MAX_DEPTH = "wcs.section.depth.max";

  /** minimum numper of pages per channels **/
  public static final String WC_SECTION_MIN_DEPTH = "wcs.section.depth.min";
/** initial timeout */	
  public static final String WC_MIN_CLIP_TIMEOUT = "wcs.clip.timeout";

  /** session cleaner wait interval **/
  public static final String WC_CLEANER_WAIT_INTERVAL = "wcs.session.gc.interval";

  //
  // Repository parameters.
  //

  /** Use ASO **/
  public static final String WCR_DB_USE_ASO = "wcr.db.use.aso";

  //
  // RAA feature.
  //

  /** enable RAA feature 
  **/
  public static final String WCR_DB_USE_RAA= "wcr.db.use.raa";
  

  //
  // Provider parameters.
  //

  /** use cache 
   */
  public static final String WCP_USE_CACHE= "wcs.provider.cache";

  /** XML file path used to store cache entries 
   */
  public static final String WCP_CACHE_XML_PATH= "wcs.provider.cache.xml.path";

  /** time when cache should expire in any case
   */
  public static final String WCP_CACHE_EXPIRATION = "wcs.provider.cache.expiration";

  //
  // Redirection parameters.
  //

  /**
   * WebClipping Studio url.
   */
  public static final String WCS_URL = "wcs.studio.url";

  //
  // Repository parameters
  //

  /** name of ewallet entry used to retrieve db info **/
  public static final String WCR_OID_NAME = "wcr.oid.name";  

  /** db url used to connected to the repository **/
  public static final String WCR_DB_URL = "wcr.db.url";  

  /** db username used for connecting to the repository **/
  public static final String WCR_DB_USERNAME = "wcr.db.username";  

  /** db password used for connecting to the repository **/
  public static final String WCR_DB_PASSWORD = "wcr.db.password";  

  /** db connection retries **/
  public static final String WCR_DB_RECONNECT = "wcr.db.reconnect";  


  /**
   * Separator for the value stored under WC_HTTP_NO_PROXY_LIST.
   */
  public static final String WC_HTTP_NO_PROXY_DELIMITER = ",";
  //
  // Methods
  //

  /** Sets the default properties. **/
  protected ApplicationContext() 
  { 
    // Stored as the string "false" so isTrue reads it the same way as values loaded from
    // configuration.
    this.setProperty(WC_HTTP_SSL_ENABLED, String.valueOf(false));

    // If running standalone.
    //
    String szOracleHome = EnvUtil.getOracleHome();

    // Without a home directory no wallet or cache.xml defaults are set, and those keys stay absent
    // until configured.
    if ( szOracleHome != null )
    {
      // Get default wallet location if standalone.
      //
      String szTrustedCertPath = EnvUtil.getTrustedCertPath(szOracleHome);

      if (szTrustedCertPath != null)
      {
        this.setProperty(WC_WALLET_LOCATION, szTrustedCertPath);
      }

      // Get default path to cache.xml.
      //
      String szCacheXmlPath = EnvUtil.getCacheXmlPath(szOracleHome);

      if (szCacheXmlPath != null)
      {
        this.setProperty(WCP_CACHE_XML_PATH, szCacheXmlPath);
      }
    }

  }



  /**
   * Removes the defaults set by the constructor as well, so isTrue and isDefined report false for
   * them afterwards.
   */
  public void clear() { super.clear(); }
  
  /**
   * Check whether specified key is in the ApplicationContext and has value "true".
   */
  public final boolean isTrue(String szName) { return this.containsKey(szName) && this.getProperty(szName).equalsIgnoreCase("true"); }

  /**
   * Check whether specified key is in the ApplicationContext with a non-blank value.
   */
  public final boolean isDefined(String szName) { return this.containsKey(szName) && this.getProperty(szName) != null && this.getProperty(szName).trim().length() != 0; }

  /**
   * Retrieves the specified property as an int, or -1 if the key is not present.
   */
  public final int getPositiveIntProperty(String szName) { return (this.containsKey(szName))? Integer.parseInt(this.getProperty(szName)) : -1; }

}
