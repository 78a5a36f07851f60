package oracle.portal.wcs.request;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.OutputContext;

/**
 * Base class of RequestContext including the default implementation
 */
public abstract class DefaultRequestContext 
    implements RequestContext, RequestConstants, RenderConstants 
{
    
    protected ClippingKey m_key;
    protected String m_szBaseUri;
    protected InputContext  m_inCtx;
    protected OutputContext m_outCtx;
    protected Hashtable     m_htPropertyBag = new Hashtable();       
    protected Hashtable     m_htOutputParams = new Hashtable();       
    protected String        m_szJsUrl;
    protected String        m_szApplicationUrl;
    protected Hashtable     m_htInputHeaders;
    protected Hashtable     m_htInputParams;
    
    
    protected DefaultRequestContext() 
    {
        super();
        // Every context starts in the before-clip render state, so the attribute is present even
        // when no key or transport contexts are given.
        setAttribute("REQUEST_INSIDE_CLIP", RENDER_BEFORE_CLIP);
    }    
    
    /**
    * Constructs a new request context for the specified key.
    * @param key the clipping key identifying the portlet generating the
    *          requests, must not be null
    */
    public DefaultRequestContext(ClippingKey key)
    {
        this();
        m_key = key;
    }
    
    /**
    * Constructs a new request context for the specified key with the given
    * input and output contexts.
    * @param key the clipping key identifying the portlet generating the
    *          requests, must not be null
    */
    public DefaultRequestContext(ClippingKey key, 
        InputContext inCtx, OutputContext outCtx)
    {
        this(key);
        m_inCtx  = inCtx;
        m_outCtx = outCtx;
    }

    /**
    * Returns the Url of the Jsp engine.
    * @return The Url of jspengine.
    */
    public String getJsUrl()
    {
        return m_szJsUrl;
    }

    /**
    * Sets the Url of the Jsp engine.
    * @param szJsUrl the url of the jsp engine.
    */
    public void setJsUrl(String szJsUrl)
    {
        m_szJsUrl = szJsUrl;
    }

    /**
    * Returns the Url of the WebCenter Suite.
    * @return The url of the WebCenter Suite.
    */
    public String getApplicationUrl()
    {
        return m_szApplicationUrl;
    }

    /**
    * Sets the Url of the WebCenter Suite.
    * @param szApplicationUrl the url of the WebCenter Suite Application.
    */
    public void setApplicationUrl(String szApplicationUrl)
    {
        m_szApplicationUrl = szApplicationUrl;
    }

    /**
    * Stores the base URL to this context.  This value may be accessed
    * to set the portlet's context path using the BASE tag in HTML.
    */
    public void setBaseUri(String szBaseUri) 
    {
        m_szBaseUri = szBaseUri;
    }

    /**
    * Returns the base URI of this context (see setBaseUri).
    * 
    * If base URI is not set explicitly then it would default to the effective
    * request URL
    */
    public String getBaseUri() throws WcException
    {
        // The base URI is resolved lazily from the input context and then cached, so later changes
        // to the input context do not alter it; an input context must be set before the first call
        // if no base URI was given.
        if (m_szBaseUri == null)
            m_szBaseUri = m_inCtx.getEffectiveUri();
        
        return m_szBaseUri;
    }                       
    
    /**
    * Add parameters to output (e.g. in the query)
    */
    public DefaultRequestContext addOutputParam(Hashtable htParams)
    {
        // Every key and value must be a String or the casts fail; entries are copied one by one,
        // so later names overwrite earlier ones of the same name.
        for (Enumeration e = htParams.keys(); e.hasMoreElements();) {
            String szName = (String)e.nextElement();
            String szValue = (String)htParams.get(szName);
            
            addOutputParam(szName, szValue);
        }
        
        return this;
    }
    
    /**
    * Add parameter to output (e.g. in the query)
    */
    public DefaultRequestContext addOutputParam(String szName, String szValue)
    {
        // Output parameters are kept in a single Hashtable, so adding a name twice keeps only the
        // last value and null names or values are rejected.
        m_htOutputParams.put(szName, szValue);
        
        return this;
    }
    
    public Hashtable getOutputParams()
    {
        // The live table is returned, so callers who change it change this context's output
        // parameters.
        return m_htOutputParams;
    }
    
    /**
    * Sets the input context which is used to construct the request.
    */    
    public void setInputContext(InputContext inCtx)
    {
        m_inCtx = inCtx;
    }

    public void setOutputContext(OutputContext outCtx)
    {
        m_outCtx = outCtx;
    }

    /**
    * Gets a property from this context.
    * @param szPropertyName the name of the property, must not be null, if the
    *           property does not exist, this method returns null
    * @return the value of the property or null if there is no such property
    */
    public Object getAttribute(String szPropertyName)
    {
        if (szPropertyName == null)
            return null;
        
        // A missing name yields null here rather than relying on the table lookup, so absent and
        // never-set attributes look the same to callers.
        if (!m_htPropertyBag.containsKey(szPropertyName))
            return null;
        
        return m_htPropertyBag.get(szPropertyName);
    }    
    
    public InputContext getInputContext()
    {
        return m_inCtx;
    }                     
       
    public OutputContext getOutputContext()
    {
        return m_outCtx;
    }                     
    
    /**
    * Sets a property in this context.
    * @param szPropertyName the name of the property, must not be null.  If the
    *           property already exists, the value is overwritten.
    * @param oPropertyValue the value of the property, null if no value
 */            
    public void setAttribute(String szPropertyName, Object oPropertyValue)
    {
        if (szPropertyName == null)
            return;
        
        // The backing Hashtable rejects null values, so setting null removes the attribute
        // instead; getAttribute then returns null for it as well.
        if (oPropertyValue == null) {
            m_htPropertyBag.remove(szPropertyName);
            return;
        }
        
        m_htPropertyBag.put(szPropertyName, oPropertyValue);
    }    
    
    /**
    * Removes a property set with setAttribute.
    * @param szPropertyName the name of the property, must not be null
 */            
    public void removeAttribute(String szPropertyName)
    {
        // Unlike setAttribute, this has no null guard, so a null name is passed straight to the
        // Hashtable.
        m_htPropertyBag.remove(szPropertyName);
    }    

    /**
    * Returns the the names of all the property values in the request
    * @return the names of the property values as an Enumeration 
 */            
    public Enumeration getAttributeNames()
    {
        return m_htPropertyBag.keys();
    }
    
    /**
    * Returns the key that identifies the portlet that this is the request 
    * context for.
    */
    public ClippingKey getClippingKey()
    {
        return m_key;
    }
    
    /**
    * Returns the locale of the end user (the original client of the portlet
    * hosted by the web center suite).
    * @return the end user's locale
    */
    public Locale getLocale()
    {
        // The JVM default locale is returned, not one taken from the request.
        return Locale.getDefault();        
    }
    
    /**
    * Returns remote URI of this context.  In the case of a content based
    * portlet, this method returns the URL of the content.  In the case of 
    * a stub portlet, this may be null.
    */
    public String getRemoteUri()
    {
        return null;        
    }    

    /**
    * Retrieves the rendering mode for the portlet.
    *
    * @return Rendering mode of the portlet (see RENDER_* fields)
    */
    public int getRenderMode() throws WcException
    {
        try {
            // The mode is stored as a decimal string, so it is parsed back here; a missing or
            // non-numeric value becomes WCS-014 carrying the stored value.
            return Integer.parseInt((String)getAttribute("REQUEST_RENDER_MODE"));
        } catch (Exception e) {
            throw new WcException("WCS-014", getAttribute("REQUEST_RENDER_MODE"));
        }
    }    

    /**
    * Sets the rendering mode for the portlet.
    *
    * @param nRenderMode Rendering mode of the portlet (see RENDER_* fields)
    */
    public void setRenderMode(int nRenderMode) {
        // Stored as a string to match what getRenderMode parses.
        setAttribute("REQUEST_RENDER_MODE", Integer.toString(nRenderMode));
    }
    
    /**
    * Enables the rendering mode for the portlet.
    *
    * @param nRenderMode Rendering mode of the portlet (see RENDER_* fields)
    */
    public void enableRenderMode(int nRenderMode) throws WcException {
        // Only the two flag values 256 and 512 may be toggled; they are OR-ed into the current
        // mode, for example 1 | 256 gives 257. The current mode must already be set, or
        // getRenderMode throws.
        if ((nRenderMode == RENDER_MODE_CHARSET) || (nRenderMode == RENDER_MODE_FUZZY))
        {
            setAttribute("REQUEST_RENDER_MODE", Integer.toString(nRenderMode | getRenderMode()));
        }
        else
        {                    
            throw new WcException("WCS-014", new Integer(nRenderMode));
        }
    }
    
    /**
    * Disables the rendering mode for the portlet.
    *
    * @param nRenderMode Rendering mode of the portlet (see RENDER_* fields)
    */
    public void disableRenderMode(int nRenderMode) throws WcException {
        if ((nRenderMode == RENDER_MODE_CHARSET) || (nRenderMode == RENDER_MODE_FUZZY))
        {
            // Clearing uses the complement mask, for example 257 with 256 removed gives 1; other
            // bits are kept.
            setAttribute("REQUEST_RENDER_MODE", Integer.toString((~nRenderMode) & getRenderMode()));
        }
        else
        {                    
            throw new WcException("WCS-014", new Integer(nRenderMode));
        }
    }
                        
    public abstract HandlerFactory getHandlerFactory();
    
    /**
    * Returns a list of the HTTP headers in the request made to the server.
    * Headers which were added or modified by the WebCenter Suite server are also present.
    * @return a list of the HTTP headers in the request
    */
    public Hashtable getInputHeaders()
    {
        // May be null until a subclass fills it in.
        return m_htInputHeaders;
    }
    
    /**
    * Returns a list of the parameters in the request made to the server.
    * @return a list of the parameters in the request
    */
    public Hashtable getInputParams()
    {
        return m_htInputParams;
    }
        
}
