/*
 * Follows HTTP redirects inside HTTPClient's module chain. resetRedirectionModule puts this class
 * where HTTPClient's own redirection module stood. For each redirect, responsePhase2Handler
 * resolves Location, rewrites the request and has HTTPClient send it again, counting hops in
 * m_iLevel and recording the target in m_lastUri. Both response handlers then stamp m_lastUri on
 * the final response as its effective URI.
 */
package oracle.portal.wcs.transport.http;

import HTTPClient.HTTPClientModule;
import HTTPClient.HTTPConnection;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;
import HTTPClient.Request;
import HTTPClient.Response;
import HTTPClient.RoRequest;
import HTTPClient.URI;

import java.io.IOException;

import oracle.portal.wcs.common.HttpHeaderConstants;
import oracle.portal.wcs.util.log.Logger;

/**
 * Redirection handling for the HTTP transport, in place of HTTPClient's own
 * module: every redirect (301, 302, 303, 307) is followed, after a POST too
 * (as GET, but a 307 repeats the POST), none is remembered, so a replayed
 * request reaches the server again, and the response carries the URI
 * finally fetched.
 */
public class WcsRedirectionModule implements HTTPClientModule
{
  /**
   * Hops followed before a redirect response is handed back unchanged; m_iLevel counts them per
   * module instance.
   */
  private static final int MAX_LEVEL = 15;

  private int m_iLevel = 0;
  private URI m_lastUri = null;

  public WcsRedirectionModule()
  {
  }

  /**
   * Replaces HTTPClient's redirection module of the connection by this one.
   */
  public static void resetRedirectionModule(HTTPConnection conn) throws ClassNotFoundException
  {
    Class[] aModules = conn.getModules();
    Class clsDefault = Class.forName("HTTPClient.RedirectionModule");
    // If the default module is absent, iPos stays at the length and the replacement goes to the
    // end of the list.
    int iPos = aModules.length;
    for (int i = 0; i < aModules.length; i++)
    {
      if (aModules[i] == clsDefault)
      {
        iPos = i;
        break;
      }
    }
    conn.removeModule(clsDefault);
    conn.addModule(WcsRedirectionModule.class, iPos);
  }

  public int requestHandler(Request req, Response[] aResp)
  {
    return REQ_CONTINUE;
  }

  public void responsePhase1Handler(Response resp, RoRequest req) throws IOException
  {
    if (!isRedirect(resp.getStatusCode()) && m_lastUri != null)
      resp.setEffectiveURI(m_lastUri);
  }

  public int responsePhase2Handler(Response resp, Request req) throws IOException, ModuleException
  {
    int iStatus = resp.getStatusCode();
    String szLocation = resp.getHeader("Location");
    // When the status is not a redirect, Location is missing or the hop limit is reached, the
    // response passes on as it is.
    if (!isRedirect(iStatus) || szLocation == null || m_iLevel >= MAX_LEVEL)
    {
      if (m_lastUri != null)
        resp.setEffectiveURI(m_lastUri);
      return RSP_CONTINUE;
    }
    m_iLevel++;

    HTTPConnection conn = req.getConnection();
    URI loc;
    try
    {
      URI base = new URI(new URI(conn.getProtocol(), conn.getHost(), conn.getPort(), null),
                         req.getRequestURI());
      loc = new URI(base, szLocation);
    }
    catch (ParseException pe)
    {
      throw new ModuleException("Malformed Location header <" + szLocation + ">");
    }

    // A 301, 302 or 303 becomes a GET without a body; a 307 or a HEAD keeps its method and data.
    if (iStatus != 307 && !"HEAD".equals(req.getMethod()))
    {
      req.setMethod("GET");
      req.setData(null);
      req.setStream(null);
    }

    boolean bNewCon = false;
    // Another scheme, host or port needs a fresh connection. It gets this module again, the proxy
    // chosen by the no-proxy list, and the old connection's context and timeout.
    if (!conn.isCompatibleWith(loc))
    {
      HTTPConnection connNew;
      try
      {
        connNew = new HTTPConnection(loc);
        resetRedirectionModule(connNew);
      }
      catch (Exception e)
      {
        Logger.instance.log("WcsRedirectionModule: cannot follow to <" + loc.toExternalForm() + ">: " + e);
        // When the new connection cannot be made, the redirect response itself is returned.
        return RSP_CONTINUE;
      }
      HttpTransportProperties props = HttpTransportProperties.getInstance();
      if (props.matchNonProxy(loc.getHost().toLowerCase()))
        connNew.setCurrentProxy(null, HttpHeaderConstants.DEFAULT_HTTP_PORT);
      else
        connNew.setCurrentProxy(props.getProxyHost(), props.getProxyPort());
      connNew.setContext(conn.getContext());
      connNew.setTimeout(conn.getTimeout());
      req.setConnection(connNew);
      bNewCon = true;
    }
    req.setRequestURI(loc.getPathAndQuery());
    m_lastUri = loc;
    Logger.instance.log("WcsRedirectionModule: " + iStatus + " redirected to <"
                        + loc.toExternalForm() + "> using " + req.getMethod());
    return bNewCon ? RSP_NEWCON_REQ : RSP_REQUEST;
  }

  public void responsePhase3Handler(Response resp, RoRequest req)
  {
  }

  public void trailerHandler(Response resp, RoRequest req)
  {
  }

  private static boolean isRedirect(int iStatus)
  {
    return iStatus == 301 || iStatus == 302 || iStatus == 303 || iStatus == 307;
  }
}
