/*
 * Writes the HTML framing around a rendered clip. preProcess emits an opening clip comment, any
 * JavaScript from the request's HtmlActionListener, a base tag for the base URI, and the remote
 * site's cookies as a script block. postProcess emits a base tag derived from the remote URI and
 * then the closing clip comment. Both do nothing when the render mode has the RENDER_MODE_CHARSET
 * bit set, and tokens flagged as implied never reach the inherited output. getInstance hands out
 * one shared instance that holds no per-request fields; all state comes from the RequestContext.
 */
package oracle.portal.wcs.handler.html;

import java.io.IOException;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.client.WcStudioRequestContext;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.html.HtmlActionListener;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.handler.OutputHandler;
import oracle.portal.wcs.provider.WcProviderUtils;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.session.InvalidSessionException;
import oracle.portal.wcs.session.http.HttpSessionContext;
import oracle.portal.wcs.transport.BufferedInputContext;
import oracle.portal.wcs.transport.BufferedOutputContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.transport.http.HttpOutputContext;
import oracle.portal.wcs.util.HttpServletRequestUtil;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.Token;
import oracle.portal.wcs.util.parser.html.HtmlToken;

public class HtmlOutputHandler extends OutputHandler
{
  /**
   * Created when the class loads, and the private constructor below prevents any other instance.
   */
  private static HtmlOutputHandler ms_self = new HtmlOutputHandler();

  public static HtmlOutputHandler getInstance()
  {
    return ms_self;
  }

  public void handleToken(RequestContext reqCtx, Token token)
      throws WcException
  {
    HtmlToken htk = (HtmlToken)token;
    // Implied tokens are not written at all; every other token goes through OutputHandler's normal
    // handling.
    if (htk.isImplied())
    {
      return;
    }
    super.handleToken(reqCtx, htk);
  }

  private HtmlOutputHandler()
  {
  }

  public void preProcess(RequestContext rc) throws WcException
  {
    // no header in this render mode
    if ((rc.getRenderMode() & RenderConstants.RENDER_MODE_CHARSET) > 0)
    {
      return;
    }
    
    // The key is printed through its string form in both the start and end comments, so the two
    // markers of one clip match.
    ClippingKey ck = rc.getClippingKey();
    try
    {
      OutputContext oc = rc.getOutputContext();
      oc.getWriter().write(
          "<!-- clip " + ck + " starts -->\n");

      HtmlActionListener lis = (HtmlActionListener)rc
          .getAttribute("REQUEST_ACTION_LISTENER");  

      if (lis != null)
      {
        String szJs = lis.insertJavascript(rc.getLocale());
        oc.getWriter().write(szJs);
      }

      // A blank base URI writes no base tag.
      String szBase = rc.getBaseUri();
      if (szBase != null && szBase.trim().length() > 0)
      {
        oc.getWriter().write(
            "<base href=\"" + rc.getBaseUri()
                + "\">\n");
      }
      
      // write cookies
      setCookies(rc);
    }
    catch (IOException ioe)
    {
      // Write failures in the prelude surface as WcException WCS-600.
      throw new WcException("WCS-600", ioe);
    }

  }
  
  /**
   * Unwraps one level of buffering from the input and output contexts, and forwards the auth
   * challenge and cookies only when both underlying contexts are HTTP ones. The session context is
   * looked up only for studio requests; an invalid session leaves it null, so cookies still reach
   * the browser but are not stored in the session.
   */
  private void setCookies(RequestContext rc) throws IOException, WcException
  {
      // write cookies
      InputContext ic = rc.getInputContext();
      OutputContext oc = rc.getOutputContext();
      
      HttpSessionContext hsc = null;
      
      if (rc instanceof WcStudioRequestContext)
      {
        try 
        {
          hsc = (HttpSessionContext)((WcStudioRequestContext)rc).getSessionContext();
        }
        catch (InvalidSessionException ise) {/* no-op */}
      } 
      
      if (ic instanceof BufferedInputContext)
      {
        ic = ((BufferedInputContext)ic).getInputContext();
      }

      if (oc instanceof BufferedOutputContext)
      {
        oc = ((BufferedOutputContext)oc).getOutputContext();
      }

      if (ic instanceof HttpInputContext && oc instanceof HttpOutputContext)
      {
        passAuthChallenge((HttpInputContext) ic, (HttpOutputContext) oc);
        setCookies( (HttpInputContext) ic, 
                    (HttpOutputContext) oc, 
                    hsc,
                    (Integer)rc.getAttribute("REQUEST_SESSION_TIMEOUT"),
                    (String)rc.getAttribute("REQUEST_EXPIRATION"));
      }
  }

  /**
   * A fetch that ends with authentication pending (the site's 401 in the studio) hands the site's
   * status and challenge on to the response, so that the browser asks the user for credentials.
   */
  private void passAuthChallenge(HttpInputContext ic, HttpOutputContext oc) throws WcException
  {
    if (ic.getSessionContext() != null && ic.getSessionContext().isAuthPending())
    {
      // Status and headers are copied from the site's response as they are.
      oc.setStatus(ic.getResponseStatus());
      oc.setHeaders(ic.getResponseHeaders());
    }
  }
  
  private void setCookies(HttpInputContext ic, 
                          HttpOutputContext oc, 
                          HttpSessionContext hsc,
                          Integer iSessionTimeout,
                          String szRespExpire) 
  throws IOException
  {
    Cookie[] cookies = ic.getResponseCookies();

    // When the site set no cookies, nothing is written, not even the script block.
    if (oc != null && cookies != null && cookies.length != 0)
    {
      int iExpires = 30; // default value

      if (iSessionTimeout != null)
        Logger.instance.log( "INFO", 
            new StringBuffer("studio http session timeout in <").append(iSessionTimeout.intValue()).append("> minutes.").toString());
      if (szRespExpire != null)
        Logger.instance.log( "INFO",
            new StringBuffer("response expire in <").append(HttpServletRequestUtil.getExpirationInMinutes(szRespExpire)).append("> minutes.").toString());

      // Expiry in minutes: a studio session timeout wins when set. Otherwise the value starts at
      // 30, is replaced by wcs.provider.cache.expiration when wcs.provider.cache is true, and that
      // in turn by the response expiration. Example: no timeout, caching on with 60 and a response
      // expiring in 10 gives 10.
      if (iSessionTimeout != null)
      {
        iExpires = iSessionTimeout.intValue();
      }
      else
      {
        ApplicationContext appCtx = ApplicationContext.getInstance();
        // see if cache is allowed
        if (appCtx.isTrue("wcs.provider.cache"))
        {
          iExpires = appCtx.getPositiveIntProperty("wcs.provider.cache.expiration");
        }
        
        // response expiration overrides the cache expiration
        if (szRespExpire != null)
        { 
          iExpires = HttpServletRequestUtil.getExpirationInMinutes(szRespExpire);
        }
      }
      Logger.instance.log( "INFO",
           new StringBuffer("cookies expire in <").append(iExpires).append("> minutes.").toString());

      oc.getWriter().write("<script type=\"text/javascript\">\n");
      // The name check below ignores case, so the site's session cookie is never passed on under
      // any spelling.
      for (int i = 0; i < cookies.length; i++)
      {
        // filter out jsessionid
        if (!cookies[i].getName().equalsIgnoreCase("JSESSIONID"))
        {
          Logger.instance.log( "wcclipper send cookie to browser : " + cookies[i]);
          if (hsc != null)
          {
            // The cookie is kept in the studio session when there is one, and also written for the
            // browser inside the script element opened above.
            hsc.addCookie(cookies[i]);
          }
          oc.writeCookie(cookies[i], iExpires);
        }
      }
      oc.getWriter().write("</script>\n");
    }
  }

  public void postProcess(RequestContext rc) throws WcException
  {
    int iRenderMode = rc.getRenderMode();
    
    // no header in this render mode
    if ((iRenderMode & RenderConstants.RENDER_MODE_CHARSET) > 0)
    {
      return;
    }

    ClippingKey ck = rc.getClippingKey();
    try
    {
      OutputContext oc = rc.getOutputContext();

      String szRemoteUri = rc.getRemoteUri();
      // A base tag is written only when both the remote URI and the portal base derived from it
      // are non-blank.
      if (szRemoteUri != null && szRemoteUri.trim().length() > 0)
      {
        Logger.instance.log( "Remote URI is " + szRemoteUri);

        String szBase = WcProviderUtils.getPortalBase(szRemoteUri);

        if (szBase != null && szBase.trim().length() > 0)
        {
          oc.getWriter().write("\n<base href=\"" + szBase + "\">\n");
        }
      }

      // The end comment is written last, after any base tag, so it closes the clip's output.
      oc.getWriter().write(
          "\n<!-- clip " + ck + " ends -->\n");
    }
    catch (IOException ioe)
    {
      throw new WcException("WCS-600", ioe);
    }
  }
}
