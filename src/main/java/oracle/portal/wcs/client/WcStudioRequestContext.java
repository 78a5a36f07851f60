/*
 * Builds the context of one studio HTTP request. The clipping key comes from the request
 * parameters, and construction fails with InvalidClippingKeyException when no key can be formed.
 * The parameters and headers are copied into the context's input tables. The session context is
 * looked up by that key in the request's HTTP session, and a handler factory is held for whoever
 * sets it.
 */
package oracle.portal.wcs.client;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.wcs.InvalidClippingKeyException;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.request.DefaultStudioRequestContext;
import oracle.portal.wcs.session.InvalidSessionException;
import oracle.portal.wcs.session.SessionContext;
import oracle.portal.wcs.session.SessionContextManager;
import oracle.portal.wcs.util.HttpServletRequestUtil;

/**
 * Request context of one studio HTTP request; the key comes from the request parameters.
 */
public class WcStudioRequestContext extends DefaultStudioRequestContext
{
  protected HttpServletRequest m_request;
  protected HandlerFactory m_handlerFactory;

  public WcStudioRequestContext(HttpServletRequest request) throws InvalidClippingKeyException
  {
    super(HttpServletRequestUtil.createStudioClippingKey(request));
    m_request = request;
    // Render mode 1 has neither the charset-only bit (256) nor the locate-only bit (512) set.
    setRenderMode(1);
    // Copies the parameter map (names to String[] values) into a new table, so adding or removing
    // entries in the context leaves the request untouched.
    m_htInputParams = new Hashtable(request.getParameterMap());
    m_htInputHeaders = new Hashtable();
    // Header names are lower-cased so lookups ignore case. Only getHeader's first value is kept
    // for a repeated header. A null enumeration, which the servlet API allows when headers are not
    // accessible, leaves the table empty.
    for (Enumeration e = request.getHeaderNames(); e != null && e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      m_htInputHeaders.put(szName.toLowerCase(), request.getHeader(szName));
    }
  }

  public SessionContext getSessionContext() throws InvalidSessionException
  {
    // getSession() creates an HTTP session when the request has none, and the manager is asked
    // afresh on each call.
    return SessionContextManager.getSessionContext(m_key, m_request.getSession());
  }

  public HttpServletRequest getRequest()
  {
    return m_request;
  }

  /**
   * The handlers of the studio pass the engine chose (browse, section or clip).
   */
  public HandlerFactory getHandlerFactory()
  {
    return m_handlerFactory;
  }

  public void setHandlerFactory(HandlerFactory hf)
  {
    m_handlerFactory = hf;
  }
}
