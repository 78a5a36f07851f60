package oracle.portal.wcs.provider;

import java.util.List;

import oracle.portal.provider.v2.DefaultProviderDefinition;
import oracle.portal.provider.v2.PortletDefinition;
import oracle.portal.provider.v2.PortletException;
import oracle.portal.provider.v2.ProxyInformation;
import oracle.portal.utils.xml.v2.NodeHandlerException;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.PortalApplicationContextListener;
import oracle.portal.wcs.provider.info.DatabaseInformation;
import oracle.portal.wcs.util.SecurityUtil;

/**
 * Provider definition that stores its settings as properties in the
 * application context. preInitialize() clears the application context.
 */
public class WcProviderDefinition extends DefaultProviderDefinition {
    /** The field name for the redirect URL. */
    private String m_szRedirectFieldName = null;

    /**
     * PreInitialize data. This method is called after the XML parsing of the provider 
     * definition has started, but before any sub-tags have been parsed.
     * 
     * @param parent parent object
     * @throws NodeHandlerException if an exception occurs while initializing the data
     * @see oracle.portal.provider.v2.DefaultProviderDefinition#preInitialize(java.lang.Object)
     */
    public void preInitialize(Object parent) throws NodeHandlerException {
        // The application context is cleared after the superclass setup but before any sub-tag
        // setter runs, so properties from a previous load do not survive a reparse.
        super.preInitialize(parent);
        ApplicationContext.getInstance().clear();
    }

    /**
     * Post-Initialize data. This method is called after the XML parsing of the provider
     * definition file has finished.
     * 
     * @throws NodeHandlerException if an exception occurs while post-initializing the data
     * @see oracle.portal.provider.v2.DefaultProviderDefinition#postInitialize()
     */
    public void postInitialize() throws NodeHandlerException {
        super.postInitialize();
    }

    /**
     * Get the list of PortletDefinition objects.
     * 
     * @return The list of portlet definitions
     * @see oracle.portal.provider.v2.DefaultProviderDefinition#getPortletDefinitions()
     */
    public List getPortletDefinitions() {
        return super.getPortletDefinitions();
    }

    /**
     * Add a PortletDefinition object to the list.
     * 
     * @param pd PortletDefinition object to add
     * @see oracle.portal.provider.v2.DefaultProviderDefinition#addPortletDefinition(PortletDefinition)
     */
    public void addPortletDefinition(PortletDefinition pd) {
        super.addPortletDefinition(pd);
    }

    /**
     * Set the HttpProxy info. Store the data in the Application Context
     * 
     * @param httpProxyInfo httpProxyInfo
     * @throws PortletException if an exception occurs while setting the HTTP proxy info
     */
    public void setProxyInfo(Object httpProxyInfo) throws PortletException {
        // A null argument also fails this check and raises PortletException.
        if (!(httpProxyInfo instanceof ProxyInformation)) {
            throw new PortletException(
                    "Object is not instance of ProxyInformation");
        }
        ProxyInformation pi = (ProxyInformation) httpProxyInfo;
        setHttpProxyHost(pi.getHttpProxyHost());
        // The port is always stored, since an int is never null; string values that are null are
        // silently skipped by setProperty.
        setHttpProxyPort(pi.getHttpProxyPort());
        setHttpProxyUsername(pi.getProxyUser());
        setHttpProxyPassword(pi.getProxyPassword());
        setHttpProxyAuthRealm(pi.getProxyRealm());
        setHttpProxyAuthType(pi.getProxyAuthType());

        String[] dontProxy = pi.getDontProxyFor();
        // With no entries the earlier no-proxy list is kept, not cleared.
        if ((dontProxy == null) || (dontProxy.length == 0)) {
            return;
        }
        // Joins with commas and no trailing comma, e.g. {"a","b","c"} gives "a,b,c".
        StringBuffer sb = new StringBuffer(50);
        for (int i = 0; i < dontProxy.length; i++) {
            sb.append(dontProxy[i]);
            if (i < (dontProxy.length - 1)) {
                sb.append(',');
            }
        }
        setHttpNoProxyList(sb.toString());
    }

    /**
     * Set the database information.
     * 
     * @param databaseInfo database information
     * @throws PortletException if an exception occurs while setting database information
     */
    public void setRepositoryInfo(Object databaseInfo) throws PortletException {
        if (!(databaseInfo instanceof DatabaseInformation)) {
            throw new PortletException(
                    "Object is not an instance of DatabaseInformation");
        }
        DatabaseInformation di = (DatabaseInformation) databaseInfo;

        // Determine whether or not the repository changed
        String szUseRaa = String.valueOf(di.isUsingRAA());
        // The old value is null on first load, so the RAA flag is always written then and a
        // reconnect is flagged.
        String szOldUseRaa = getProperty("wcr.db.use.raa");

        // Save whether the provider is using the RAA
        if (!szUseRaa.equals(szOldUseRaa)) {
            setUseRAA(szUseRaa);
            // The reconnect flag is only ever set to true here; nothing in this class resets it.
            setProperty("wcr.db.reconnect", String.valueOf(true)); // reconnect
        }

        // Save the connection parameters
        if (szUseRaa.equals("false")) {
            String szConnectionUrl = di.getConnectionUrl(false);
            String szUsername = di.getDatabaseUsername();
            // The password is stored decrypted, and compared decrypted against the stored value.
            String szPassword = SecurityUtil.decrypt(di.getDatabasePassword());
            String szUseAso = String.valueOf(di.isUsingASO());

            String szOldConnectionUrl = getProperty("wcr.db.url");
            String szOldUsername = getProperty("wcr.db.username");
            String szOldPassword = getProperty("wcr.db.password");
            String szOldUseAso = getProperty("wcr.db.use.aso");

            // The URL compares case-insensitively, the other values exactly; a null from the
            // repository info would throw here. On first load the old values are null, so all four
            // are written.
            if (!szConnectionUrl.equalsIgnoreCase(szOldConnectionUrl)
                    || !szUsername.equals(szOldUsername)
                    || !szPassword.equals(szOldPassword)
                    || !szUseAso.equals(szOldUseAso)) {
                setDatabaseUrl(szConnectionUrl);
                setDatabaseUsername(szUsername);
                setDatabasePassword(szPassword);
                setUseASO(szUseAso);
                setProperty("wcr.db.reconnect", String.valueOf(true)); // reconnect
            }
        }

        // Reset the content repositories
        PortalApplicationContextListener.setRepository();
    }

    /**
     * Set the dbConnectionUrl parameter.
     * 
     * @param szDbUrl database URL
     */
    private void setDatabaseUrl(String szDbUrl) {
        setProperty("wcr.db.url", szDbUrl);
    }

    /**
     * Set the dbUsername parameter.
     * 
     * @param szDbUsername database user name
     */
    private void setDatabaseUsername(String szDbUsername) {
        setProperty("wcr.db.username", szDbUsername);
    }

    /**
     * Set the dbPassword parameter.
     * 
     * @param szDbPassword database password
     */
    private void setDatabasePassword(String szDbPassword) {
        setProperty("wcr.db.password", szDbPassword);
    }

    /**
     * Set the minimum clipping timeout.
     *
     * @param szTimeout clipping timeout
     */
    public void setMinClipTimeout(String szTimeout) {
        setProperty("wcs.clip.timeout", szTimeout);
    }

    /**
     * Set the hostName paramater.
     * 
     * @param szHost hostname
     */
    private void setHttpProxyHost(String szHost) {
        setProperty("wcs.http.proxy.host", szHost);
    }

    /**
     * Set the port parameter.
     * 
     * @param iPort port
     */
    private void setHttpProxyPort(int iPort) {
        setProperty("wcs.http.proxy.port", Integer.toString(iPort));
    }

    /**
     * Set the list of hosts that don't need to go through the HTTP Proxy. This
     * is a comma-separated list.
     * 
     * @param szList list
     */
    public void setHttpNoProxyList(String szList) {
        setProperty("wcs.http.no.proxy.list", szList);
    }

    /**
     * Set the username parameter.
     * 
     * @param szUsername user name
     */
    private void setHttpProxyUsername(String szUsername) {
        setProperty("wcs.http.proxy.username", szUsername);
    }

    /**
     * Set the password parameter.
     * 
     * @param szPwd password
     */
    private void setHttpProxyPassword(String szPwd) {
        setProperty("wcs.http.proxy.password", szPwd);
    }

    /**
     * Set the authentication scheme.
     * 
     * @param szType type
     */
    private void setHttpProxyAuthType(String szType) {
        setProperty("wcs.http.proxy.auth.type", szType);
    }

    /**
     * Set the realm parameter.
     * 
     * @param szRealm realm
     */
    private void setHttpProxyAuthRealm(String szRealm) {
        setProperty("wcs.http.proxy.auth.realm", szRealm);
    }

    /**
     * Set the location of the wallet that contains the trusted certificates.
     * 
     * @param szLocation location
     */
    public void setTrustedCertificateLocation(String szLocation) {
        setProperty("wcs.wallet.location", szLocation);
    }

    /**
     * Set the Studio URL.
     * 
     * @param szStudioUrl Studio URL
     */
    public void setStudioUrl(String szStudioUrl) {
        setProperty("wcs.studio.url", szStudioUrl);
    }

    /**
     * Set whether or not the content repository is using ASO.
     * 
     * @param szUseASO use ASO
     */
    private void setUseASO(String szUseASO) {
        setProperty("wcr.db.use.aso", szUseASO);
    }

    /**
     * Set whether or not the content repository is using RAA.
     * 
     * @param szUseRAA use RAA
     */
    private void setUseRAA(String szUseRAA) {
        setProperty("wcr.db.use.raa", szUseRAA);
    }

    /**
     * Sets the property value.
     * 
     * @param szName name of the property
     * @param szValue value of the property
     */
    private void setProperty(String szName, String szValue) {
        // A null value is ignored rather than removing the property, so an earlier value stays.
        if ((szName == null) || (szValue == null)) {
            return;
        }
        ApplicationContext.getInstance().setProperty(szName, szValue);
    }

    /**
     * Gets the property value.
     * 
     * @param szName name of the property
     * @return value of the property
     */
    private String getProperty(String szName) {
        if (szName == null) {
            return null;
        }
        return ApplicationContext.getInstance().getProperty(szName);
    }

    /**
     * Set the redirectUrlFieldName.
     * 
     * @param szName name
     */
    public void setRedirectUrlFieldName(String szName) {
        m_szRedirectFieldName = szName;
    }

    /**
     * Get the redirectUrlFieldName.
     * 
     * @return name
     */
    public String getRedirectUrlFieldName() {
        return m_szRedirectFieldName;
    }
}
