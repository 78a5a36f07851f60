/*
 * Handles the portal's render, remove and revert calls for one clipping instance, each identified
 * by provider, portlet, instance and user. Render builds a request context from the servlet
 * request and keeps the portal's own parameters so generated links return to the same page. It
 * then gives the context an input and an output context and hands it to the engine. Output goes
 * into a buffer first, so that a WcException can replace it with an escaped message. Remove and
 * revert pass the key straight to the engine.
 */
package oracle.portal.wcs.provider;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v2.PortletInstanceHandler;
import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.engine.WcProviderEngine;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.DefaultProviderRequestContext;
import oracle.portal.wcs.transport.http.DefaultHttpOutputContext;
import oracle.portal.wcs.transport.http.HttpInputContextFactory;
import oracle.portal.wcs.util.log.Logger;

/**
 * The render start of the web clipping portlet: shows a portlet instance's saved clipping,
 * removes an instance, reverts it to the default.
 */
public class WcPortletRenderer implements PortletInstanceHandler
{
  /**
   * These are the portal's own parameters; any that are present are added back to every URL the
   * clipping writes.
   */
  private static final String[] ms_arrszHostParams = {
    "_action", "_provider_id", "_portlet_id", "_portlet_instance", "_user"};

  /**
   * Renders the instance's clipping into the response; a render that fails shows the error's
   * message instead.
   */
  public void render(String szProviderId, String szPortletId, String szInstanceName, String szUserId,
                     HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    ClippingKey key = new DefaultClippingKey(szProviderId, szPortletId, szInstanceName, szUserId);
    StringWriter sw = new StringWriter();
    try
    {
      Hashtable htParams = new Hashtable(request.getParameterMap());
      String szPageUrl = request.getRequestURL().toString();
      DefaultProviderRequestContext reqCtx = new DefaultProviderRequestContext(key, htParams, szPageUrl);
      // Links the clipping writes point back to the portal page that made this request.
      reqCtx.setApplicationUrl(szPageUrl);
      for (int i = 0; i < ms_arrszHostParams.length; i++)
      {
        String szValue = request.getParameter(ms_arrszHostParams[i]);
        if (szValue != null)
          reqCtx.addOutputParam(ms_arrszHostParams[i], szValue);
      }
      ClippingDef cdef = reqCtx.getClippingDef();
      // The input context needs the stored clipping definition, so getClippingDef must run before
      // it.
      reqCtx.setInputContext(HttpInputContextFactory.getInstance().createInputContext(
        cdef, reqCtx.getTransportSessionContext(cdef), null));
      // Output is kept in the buffer until the render finishes.
      reqCtx.setOutputContext(new DefaultHttpOutputContext("text/html", sw, response));
      WcProviderEngine.getInstance().render(reqCtx);
    }
    catch (WcException e)
    {
      Logger.instance.log(e);
      // A new buffer throws away any partial output, so only the error message is sent.
      sw = new StringWriter();
      sw.write("<div>" + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;") + "</div>\n");
    }
    // Only a WcException is turned into a message; any other exception reaches the portal and
    // nothing is written.
    response.setContentType("text/html;charset=UTF-8");
    response.getWriter().write(sw.toString());
  }

  public void remove(String szProviderId, String szPortletId, String szInstanceName, String szUserId)
    throws Exception
  {
    try
    {
      WcProviderEngine.getInstance().removePortletInstance(
        new DefaultClippingKey(szProviderId, szPortletId, szInstanceName, szUserId));
    }
    catch (NoClipDefFoundException e)
    {
      // an instance that never had a clipping has nothing to remove
      Logger.instance.log(e);
    }
  }

  public void revertToDefault(String szProviderId, String szPortletId, String szInstanceName,
                              String szUserId) throws Exception
  {
    WcProviderEngine.getInstance().revertToDefault(
      new DefaultClippingKey(szProviderId, szPortletId, szInstanceName, szUserId));
  }
}
