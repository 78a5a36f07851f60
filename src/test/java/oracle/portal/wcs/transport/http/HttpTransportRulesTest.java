/*
 * Tests the HTTP transport's rules one at a time: how the response charset is resolved, how a
 * URL's query and extra parameters merge, and how redirects, cookies, credentials and the no-proxy
 * list are handled. One in-process HttpServer is started once for the class on a free port. It
 * records the last query, body and Host header it received in static fields, which tests read
 * right after a fetch. Tests that check those fields therefore rely on no other request reaching
 * the server in between. The charset tests never touch the network: they override the context's
 * liaison with one that returns a fixed content type and body.
 */
package oracle.portal.wcs.transport.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.provider.http.HttpClientProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.InlineClippingDef;
import oracle.portal.wcs.request.DefaultStudioRequestContext;
import oracle.portal.wcs.session.SessionContext;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.session.http.HttpClientTransportSessionContext;
import oracle.portal.wcs.transport.BufferedInputContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the fetch rests on: charset resolution, query combination,
 * redirects, cookie state, credentials decoding, no-proxy matching.
 */
public class HttpTransportRulesTest
{
  private static HttpServer ms_server;
  private static String ms_szBase;
  /**
   * Volatile because the server's handler thread writes these fields and the test thread reads
   * them after open() returns.
   */
  private static volatile String ms_szLastQuery, ms_szLastBody, ms_szLastHost;
  /**
   * Counts requests to /perm over the whole class, so the redirect test's expected count assumes
   * no other test fetches that path.
   */
  private static volatile int ms_iPermHits = 0;

  @BeforeClass
  public static void start() throws Exception
  {
    // The logger and the application context class are set before any transport code runs, since
    // the transport reads its settings through ApplicationContext.
    Logger.instance = new ConsoleLogger();
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
    ms_server = HttpServer.create(new InetSocketAddress(0), 0);
    // One handler serves every path and records the request first. /perm answers 301 to /target.
    // /cookie sets a cookie c whose value is the decoded query, so /cookie?1 gives c=1. Any other
    // path answers 200.
    ms_server.createContext("/", ex -> {
      ms_szLastQuery = ex.getRequestURI().getRawQuery();
      ms_szLastBody = body(ex.getRequestBody());
      ms_szLastHost = ex.getRequestHeaders().getFirst("Host");
      int iStatus = 200;
      if (ex.getRequestURI().getPath().equals("/perm"))
      {
        ms_iPermHits++;
        ex.getResponseHeaders().add("Location", "/target");
        iStatus = 301;
      }
      else if (ex.getRequestURI().getPath().equals("/cookie"))
        ex.getResponseHeaders().add("Set-Cookie", "c=" + ex.getRequestURI().getQuery() + "; Path=/");
      // Length -1 sends no body, and no Content-Type is ever set, which is what the test of a
      // response without a content type needs.
      ex.sendResponseHeaders(iStatus, -1);
      ex.close();
    });
    ms_server.start();
    // The base uses the local host name rather than localhost; the studio test compares the
    // received Host header with this base minus its scheme.
    ms_szBase = "http://" + InetAddress.getLocalHost().getHostName() + ":" + ms_server.getAddress().getPort();
  }

  /**
   * Casts each byte to a char, so each byte becomes one char; this is enough for the ASCII bodies
   * asserted here.
   */
  private static String body(InputStream is) throws java.io.IOException
  {
    StringBuffer sb = new StringBuffer();
    for (int c; (c = is.read()) != -1;)
      sb.append((char)c);
    return sb.toString();
  }

  @AfterClass
  public static void stop()
  {
    ms_server.stop(0);
  }

  /** A context whose liaison answers with a given content type and body. */
  private static DefaultHttpInputContext context(final String szContentType, final byte[] abBody)
  {
    // The URL is never contacted because the overridden liaison supplies the response; only the
    // content type and body given here matter.
    return new DefaultHttpInputContext("http://h/")
    {
      protected HttpTransportLiaison createHttpTransportLiaison()
      {
        return new HttpTransportLiaison()
        {
          public void open() {}
          public void close() {}
          public InputStream getInputStream() { return new ByteArrayInputStream(abBody); }
          public String getEffectiveUri() { return null; }
          public String getContentType() { return szContentType; }
          public Hashtable getHeaders() { return null; }
          public int getStatus() { return 200; }
          public int getTimeConsumed() { return 0; }
          public Cookie[] getResponseCookies() { return null; }
        };
      }
    };
  }

  @Test
  public void responseCharsetResolution() throws Exception
  {
    // A quoted charset value is unquoted and reported under its canonical name, so "utf-8" comes
    // back as "UTF-8".
    assertEquals("UTF-8", context("text/html; charset=\"utf-8\"", null).getResponseEncoding());
    // text/css without a charset resolves to ISO-8859-1. text/html without one gives null, so the
    // encoding can still be set later, as the next test does. An unknown charset name also gives
    // null rather than an exception.
    assertEquals("ISO-8859-1", context("text/css", null).getResponseEncoding());
    assertNull(context("text/html", null).getResponseEncoding());
    assertNull(context("text/plain; charset=no-such-set", null).getResponseEncoding());
    // The liaison reports no content type, so the one set here decides, and text/javascript then
    // resolves like text/css.
    DefaultHttpInputContext hic = context(null, null);
    hic.setContentType("text/javascript");
    assertEquals("ISO-8859-1", hic.getResponseEncoding());
  }

  @Test
  public void readerDecodesTheRestInTheEncodingFoundLater() throws Exception
  {
    // The body is six UTF-8 bytes: 'a', 'b', then two bytes for each é. The content type names no
    // charset.
    DefaultHttpInputContext hic = context("text/html", "ab\u00e9\u00e9".getBytes("UTF-8"));
    Reader r = hic.getReader();
    // One char is read before any encoding is known. The encoding is set afterwards, and the rest
    // must decode as UTF-8 into "b" and two é. So the reader is expected not to have decoded ahead
    // in another charset.
    assertEquals('a', r.read());
    hic.setResponseEncoding("UTF-8");
    char[] ac = new char[8];
    assertEquals("b\u00e9\u00e9", new String(ac, 0, r.read(ac)));
  }

  private static DefaultHttpInputContext fetch(TransportSessionContext tsc, String szPath, String szMethod, Hashtable htParams)
  {
    return (DefaultHttpInputContext)HttpInputContextFactory.getInstance()
      .createInputContext(tsc, ms_szBase + szPath, szMethod, htParams, null);
  }

  private static TransportSessionContext session(String szName)
  {
    // Each test passes its own name, so each gets its own clipping key.
    return new HttpClientTransportSessionContext(new DefaultClippingKey("1", "2", szName, "PUBLIC"));
  }

  @Test
  public void aResponseWithoutContentTypeIsFetchedOnce() throws Exception
  {
    DefaultHttpInputContext hic = fetch(session("t"), "/t?1", "get", null);
    hic.open();
    // The recorded query is cleared after open, so a second request caused by getResponseEncoding
    // would set it again; the assertion expects it to stay null.
    ms_szLastQuery = null;
    assertNull(hic.getResponseEncoding());
    assertNull(ms_szLastQuery);
  }

  @Test
  public void aFailedFetchIsReportedAsATransportError() throws Exception
  {
    // Port 1 is expected to refuse the connection, so opening fails.
    String szClosed = "http://" + InetAddress.getLocalHost().getHostName() + ":1/";
    try
    {
      // a context without a session context
      new DefaultHttpInputContext(szClosed).open();
      fail();
    }
    catch (TransportException te)
    {
      assertEquals("WCS-510", te.getMessageId());
    }
    try
    {
      // the fuzzy pass's buffer of the page
      new BufferedInputContext(HttpInputContextFactory.getInstance().createInputContext(session("f"), szClosed, "get", null, null));
      fail();
    }
    catch (TransportException te)
    {
      assertEquals("WCS-510", te.getMessageId());
    }
  }

  @Test
  public void queryOfUrlAndParametersCombinedAndMended() throws Exception
  {
    Hashtable ht = new Hashtable();
    ht.put("x", new String[] {"1", "2"});
    fetch(session("q"), "/q?flag&b=%zz", "get", ht).open();
    // Trace: the parameters come first (x=1&x=2), then the URL's own query. A bare "flag" gets "="
    // appended, and the stray "%zz" has its percent sign escaped to "%25zz".
    assertEquals("x=1&x=2&flag=&b=%25zz", ms_szLastQuery);
  }

  @Test
  public void studioRequestSendsOnlyTheFormFieldsAndRemoteHeaders() throws Exception
  {
    // The anonymous subclass fills the protected input tables in an instance initializer and
    // returns null for the handler factory and the session context.
    DefaultStudioRequestContext reqCtx = new DefaultStudioRequestContext(new DefaultClippingKey("1", "2", "s", "U"))
    {
      { m_htInputParams = new Hashtable(); m_htInputHeaders = new Hashtable(); }
      public HandlerFactory getHandlerFactory() { return null; }
      public SessionContext getSessionContext() { return null; }
    };
    reqCtx.getInputParams().put("_orawcs_url", new String[] {ms_szBase + "/form"});
    reqCtx.getInputParams().put("_orawcs_method", new String[] {"post"});
    reqCtx.getInputParams().put("_orawcs_remote_param_list", new String[] {"z,q,r"});
    reqCtx.getInputParams().put("q", new String[] {"a b"});
    reqCtx.getInputParams().put("z", new String[] {"2"});
    reqCtx.getInputParams().put("_orawcs_node", new String[] {"3"});
    reqCtx.getInputHeaders().put("host", "studio.example:1");
    reqCtx.getInputHeaders().put("accept-language", "fr");
    HttpInputContext hic = (HttpInputContext)HttpInputContextFactory.getInstance().createInputContext(reqCtx, session("s"));
    hic.open();
    // The body holds z then q, in the order of the "z,q,r" list value. r has no value and is left
    // out, no other input parameter is sent, and the space in "a b" is form-encoded as "+".
    assertEquals("z=2&q=a+b", ms_szLastBody);
    // The Host the server saw is the target's host and port, not the "host" input header, while
    // the "accept-language" input header does appear among the context's headers.
    assertEquals(ms_szBase.substring("http://".length()), ms_szLastHost);
    assertEquals("fr", hic.getHeaders().get("accept-language"));
    reqCtx.getInputParams().remove("_orawcs_url");
    // Without "_orawcs_url" the factory returns null rather than a context.
    assertNull(HttpInputContextFactory.getInstance().createInputContext(reqCtx, session("s")));
  }

  @Test
  public void providerChainInBrowseOrderAfterTheInlineOrigin() throws Exception
  {
    java.util.Vector vct = new java.util.Vector();
    vct.add(new DefaultHttpInputContext("http://h/a"));
    vct.add(new DefaultHttpInputContext("http://h/b"));
    // The raw Vector is the clipping def's chain of contexts, with a before b.
    ClippingDef cdef = new ClippingDef("/", "", "t", 0, 0, vct);
    InlineClippingDef icdef = new InlineClippingDef("/", "", "t", 0, 0, new DefaultHttpInputContext("http://h/c"));
    // The inline def, holding c, is linked after the def that holds a and b.
    icdef.setPrevious(cdef);
    HttpClientProviderTransportSessionContext ptsc = new HttpClientProviderTransportSessionContext(
      new DefaultClippingKey("1", "2", "i", "U"));
    // The factory returns the context for c, the last link. Walking back twice reaches a, which
    // has no previous link, and a's next link is b. The first link carries the provider session
    // context passed in here.
    WcrHttpInputContext wic = (WcrHttpInputContext)HttpInputContextFactory.getInstance().createInputContext(icdef, ptsc, null);
    assertEquals("http://h/c", wic.getUrl());
    assertNull(wic.getNext());
    WcrHttpInputContext first = wic.getPrevious().getPrevious();
    assertEquals("http://h/a", first.getUrl());
    assertFalse(first.hasPrevious());
    assertEquals("http://h/b", first.getNext().getUrl());
    assertSame(ptsc, first.getSessionContext());
  }

  @Test
  public void permanentRedirectAfterPostFollowedAndNotRemembered() throws Exception
  {
    TransportSessionContext tsc = session("r");
    Hashtable ht = new Hashtable();
    ht.put("a", new String[] {"b"});
    // getEffectiveUri is called without open. The POST gets a 301 to /target, and the reported URI
    // is that target resolved against the base.
    assertEquals(ms_szBase + "/target", fetch(tsc, "/perm", "post", ht).getEffectiveUri());
    fetch(tsc, "/perm", "get", null).open();
    // Two hits mean the later GET went to /perm again, rather than straight to /target from a
    // remembered permanent redirect.
    assertEquals(2, ms_iPermHits);
  }

  @Test
  public void stateChangedOnlyWhenSessionCookiesChange() throws Exception
  {
    TransportSessionContext tsc = session("c");
    DefaultHttpInputContext hic = fetch(tsc, "/cookie?1", "get", null);
    hic.open();
    // Trace on one session: the first response sets c=1 where there was none, which counts as a
    // change. The repeat sets the same c=1, which does not. Then c=2 replaces the value, which is
    // a change again.
    assertTrue(hic.isStateChanged());
    hic = fetch(tsc, "/cookie?1", "get", null);
    hic.open();
    assertFalse(hic.isStateChanged());
    hic = fetch(tsc, "/cookie?2", "get", null);
    hic.open();
    assertTrue(hic.isStateChanged());
  }

  @Test
  public void undecodableCredentialsGiveWcs513() throws Exception
  {
    TransportSessionContext tsc = session("a");
    tsc.setAuthPending(true);
    Hashtable htHeaders = new Hashtable();
    // The "#" characters lie outside the Base64 alphabet, so the credentials cannot be decoded.
    htHeaders.put("authorization", "Basic #not-base64#");
    try
    {
      HttpInputContextFactory.getInstance().createInputContext(tsc, ms_szBase + "/", "get", null, htHeaders).open();
      fail();
    }
    catch (TransportException te)
    {
      assertEquals("WCS-513", te.getMessageId());
    }
  }

  @Test
  public void noProxyListMatchesHostsAndSubdomains()
  {
    // The list mixes case, padding spaces, a "*." wildcard and a leading-dot entry. The assertions
    // expect each entry to match the domain itself and its subdomains regardless of case, but not
    // a name that merely ends in the same letters, such as notintra.example.
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_HTTP_NO_PROXY_LIST, " Intra.Example ,*.corp, .lan");
    HttpTransportProperties props = HttpTransportProperties.getInstance();
    assertTrue(props.matchNonProxy("intra.example"));
    assertTrue(props.matchNonProxy("www.intra.example"));
    assertTrue(props.matchNonProxy("a.b.corp"));
    assertTrue(props.matchNonProxy("x.lan"));
    assertFalse(props.matchNonProxy("notintra.example"));
    assertFalse(props.matchNonProxy("corp.com"));
    // The same props instance is expected to see the removal, so the list is not fixed when
    // getInstance is called.
    ApplicationContext.getInstance().remove(ApplicationContext.WC_HTTP_NO_PROXY_LIST);
    assertFalse(props.matchNonProxy("intra.example"));
  }
}
