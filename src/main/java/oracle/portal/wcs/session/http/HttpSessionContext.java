/*
 * Ties a clipping's session state to a servlet HttpSession as a binding listener. Binding and
 * unbinding move the bridge data object out of and into SessionContextManager. While the context
 * is bound, its bridge data and studio cookies are held as attributes of this context. The bridge
 * data's timeout is copied onto the transport session context each time that context is fetched.
 */
package oracle.portal.wcs.session.http;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.client.BridgeDataObject;
import oracle.portal.wcs.session.DefaultSessionContext;
import oracle.portal.wcs.session.SessionContextManager;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.util.log.Logger;

public class HttpSessionContext extends DefaultSessionContext implements HttpSessionBindingListener
{
    private HttpSession	m_httpSession;
    
    public	HttpSessionContext(ClippingKey skey, HttpSession httpSession, TransportSessionContext tsc)
    {
	super(skey, tsc);
	m_httpSession = httpSession;
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
	Logger.instance.log("TRACE", "clip <" + m_key + "> bound");
	// Once this context is bound, any bridge data the manager held for this key is dropped.
	SessionContextManager.removeBridgeDataObject(m_key);
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
	Logger.instance.log("TRACE", "clip <" + m_key + "> unbound");
	
	BridgeDataObject 	data = (BridgeDataObject)getAttribute("SESSION_BRIDGE_DATA_OBJECT");
	Logger.instance.log("unbound : bridge data = " + data);
	// The transport context is released before the null check, so it is released on every unbind,
	// with or without bridge data.
	SessionContextManager.removeTransportSessionContext(getTransportSessionContext());
	if (data == null)	return;
	
	// Stamps the data with the unbind time before handing it to the manager under the same key.
	data.setTimeStamp(System.currentTimeMillis());
	SessionContextManager.setBridgeData(m_key, data);
    }

    public HttpSession	getHttpSession()
    {
	return m_httpSession;
    }

    public void	addCookie(Cookie cookie)
    {
	Vector	vctCookies = (Vector)getAttribute("SESSION_STUDIO_COOKIES");
	if (vctCookies == null)
	{
	    vctCookies = new Vector();
	    // The list is created on the first cookie and stored as an attribute, so later calls
	    // append to the same vector.
	    setAttribute("SESSION_STUDIO_COOKIES", vctCookies);
	}
	vctCookies.addElement(cookie);
    }

    public Enumeration	getCookies()
    {
	Vector	vctCookies = (Vector)getAttribute("SESSION_STUDIO_COOKIES");
        // Returns null, not an empty enumeration, when no cookie was ever added.
        if (vctCookies == null)
	    return null;
        
	return vctCookies.elements();
    }
    
    public TransportSessionContext getTransportSessionContext()
    {
	TransportSessionContext tsc = super.getTransportSessionContext();
	// Refreshed on every call so that a changed bridge-data timeout reaches the transport context.
	// With no bridge data the timeout is 0.
	tsc.setTimeout(getTimeout());
	
	return tsc;
    }
    
    private int getTimeout()
    {
	BridgeDataObject	bridgeData = (BridgeDataObject)getAttribute("SESSION_BRIDGE_DATA_OBJECT");
        if (bridgeData != null)
	    return bridgeData.getTimeout();
	
	return 0;
    }
}
