/*
 * Runs whole fetches through HttpInputContextFactory against two in-process HttpServers. One
 * serves test pages and records the last query, body and Cookie header it received. The other acts
 * as a forward proxy that echoes the URI it was asked for, and for /secured it demands Basic proxy
 * credentials. The tests cover GET and POST encoding, redirects, session cookies, Basic
 * authentication and its message ids, proxy and no-proxy settings, external application logins,
 * and the refusal of https. Settings live in the shared ApplicationContext, which is cleared
 * before each test and once more at the end. New sessions take fresh clipping keys from a running
 * counter.
 */
package oracle.portal.wcs.transport.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Hashtable;

import oracle.portal.provider.v2.ProxyInformation;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.provider.WcProviderDefinition;
import oracle.portal.wcs.provider.http.HttpClientProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.session.http.HttpClientTransportSessionContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fetch jobs of issue 5 through HttpInputContextFactory and the contexts,
 * against pages served on this machine.
 */
public class HttpTransportTest
{
  private static HttpServer ms_server;
  private static HttpServer ms_proxy;
  private static String ms_szBase;
  /**
   * Written by the server's handler thread and read by the test thread after a fetch returns.
   */
  private static volatile String ms_szLastQuery, ms_szLastBody, ms_szLastCookie;
  /**
   * The running counter keeps clipping keys distinct across plain sessions and provider sessions.
   */
  private static int ms_iKey = 0;

  @BeforeClass
  public static void start() throws Exception
  {
    Logger.instance = new ConsoleLogger();
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    ms_server = HttpServer.create(new InetSocketAddress(0), 0);
    ms_server.createContext("/", HttpTransportTest::serve);
    ms_server.start();
    // The base uses "localhost", the name the no-proxy test later puts on the list in upper case.
    ms_szBase = "http://localhost:" + ms_server.getAddress().getPort();
    ms_proxy = HttpServer.create(new InetSocketAddress(0), 0);
    // A forward proxy receives the absolute URI of the target, so a reply of "proxied " plus that
    // URI shows which page was reached through it.
    ms_proxy.createContext("/", ex -> {
      // Only /secured asks for credentials. The accepted header is Basic with "pu:ppw"
      // Base64-encoded; anything else gets a 407 with a Basic challenge for realm "proxy".
      if (ex.getRequestURI().getPath().equals("/secured")
          && !("Basic " + Base64.getEncoder().encodeToString("pu:ppw".getBytes())).equals(ex.getRequestHeaders().getFirst("Proxy-Authorization")))
      {
        ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
        reply(ex, 407, "text/plain", "");
      }
      else
        reply(ex, 200, "text/plain", "proxied " + ex.getRequestURI());
    });
    ms_proxy.start();
  }

  @AfterClass
  public static void stop()
  {
    ms_server.stop(0);
    ms_proxy.stop(0);
    ApplicationContext.getInstance().clear();
  }

  @Before
  public void clearSettings()
  {
    // Runs before every test, so proxy, no-proxy and auth settings left by an earlier test do not
    // carry over.
    ApplicationContext.getInstance().clear();
  }

  private static void serve(HttpExchange ex) throws java.io.IOException
  {
    String szPath = ex.getRequestURI().getPath();
    ms_szLastQuery = ex.getRequestURI().getRawQuery();
    // The body is decoded as ISO-8859-1, so each byte becomes one char and percent-encoded bodies
    // compare exactly.
    ms_szLastBody = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
    ms_szLastCookie = ex.getRequestHeaders().getFirst("Cookie");
    String szAuth = ex.getRequestHeaders().getFirst("Authorization");
    // /moved answers 302 to /page?from=moved. /login sets sid=ok only for a form-encoded body
    // containing pass=secret, and sid=no otherwise. /basic accepts only Basic ann:pw and otherwise
    // challenges for realm "inner". /scheme challenges with a bare "Basic". /missing is 404. Every
    // other path answers 200 with "café" and the method, declared as windows-1252.
    if (szPath.equals("/moved"))
    {
      ex.getResponseHeaders().add("Location", "/page?from=moved");
      reply(ex, 302, null, "");
    }
    else if (szPath.equals("/login"))
    {
      boolean bForm = "application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-type"));
      ex.getResponseHeaders().add("Set-Cookie", "sid=" + (bForm && ms_szLastBody.contains("pass=secret") ? "ok" : "no") + "; Path=/");
      reply(ex, 200, "text/html", "logged in");
    }
    else if (szPath.equals("/basic"))
    {
      if (("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes())).equals(szAuth))
        reply(ex, 200, "text/html", "welcome ann");
      else
      {
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"inner\"");
        reply(ex, 401, "text/html", "no");
      }
    }
    else if (szPath.equals("/scheme"))
    {
      ex.getResponseHeaders().add("WWW-Authenticate", "Basic");
      reply(ex, 401, "text/html", "no");
    }
    else if (szPath.equals("/missing"))
      reply(ex, 404, "text/html", "not here");
    else
      reply(ex, 200, "text/html; charset=windows-1252", "caf\u00e9 " + ex.getRequestMethod());
  }

  private static void reply(HttpExchange ex, int iStatus, String szType, String szText) throws java.io.IOException
  {
    // The text is encoded in windows-1252, the charset the default page declares, so é is sent as
    // one byte.
    byte[] ab = szText.getBytes("windows-1252");
    if (szType != null)
      ex.getResponseHeaders().add("Content-Type", szType);
    // An empty text is sent with length -1, meaning no body; other texts are sent with their exact
    // byte length.
    ex.sendResponseHeaders(iStatus, ab.length == 0 ? -1 : ab.length);
    ex.getResponseBody().write(ab);
    ex.close();
  }

  private static byte[] readAll(InputStream is) throws java.io.IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] ab = new byte[1024];
    for (int i; (i = is.read(ab)) > 0;)
      baos.write(ab, 0, i);
    return baos.toByteArray();
  }

  private static String read(Reader r) throws java.io.IOException
  {
    StringBuffer sb = new StringBuffer();
    for (int c; (c = r.read()) != -1;)
      sb.append((char)c);
    return sb.toString();
  }

  private static TransportSessionContext newSession()
  {
    return new HttpClientTransportSessionContext(new DefaultClippingKey("1", "2", "inst" + (ms_iKey++), "PUBLIC"));
  }

  private static DefaultHttpInputContext fetch(TransportSessionContext tsc, String szPath, String szMethod,
                                               Hashtable htParams, Hashtable htHeaders)
  {
    return (DefaultHttpInputContext)HttpInputContextFactory.getInstance()
      .createInputContext(tsc, ms_szBase + szPath, szMethod, htParams, htHeaders);
  }

  /**
   * Parameter tables map each name to an array of values; this helper builds a table with a single
   * name and a single value.
   */
  private static Hashtable param(String szName, String szValue)
  {
    Hashtable ht = new Hashtable();
    ht.put(szName, new String[] {szValue});
    return ht;
  }

  @Test
  public void job1GetPostEncodingRedirectAndSessionCookies() throws Exception
  {
    TransportSessionContext tsc = newSession();
    // Trace: q = "é t" encoded in ISO-8859-1 gives %E9, with the space as "+". It is placed before
    // the URL's own a=1.
    DefaultHttpInputContext hic = fetch(tsc, "/page?a=1", "get", param("q", "\u00e9 t"), null);
    // The encoding is set before the first use. getResponseEncoding then triggers the fetch, which
    // is why the query can be checked right after it.
    hic.setRequestEncoding("ISO-8859-1");
    assertEquals("windows-1252", hic.getResponseEncoding());
    assertEquals("q=%E9+t&a=1", ms_szLastQuery);
    // The reader turns the windows-1252 byte back into é, and the method arrives in upper case as
    // GET.
    assertEquals("caf\u00e9 GET", read(hic.getReader()));
    hic.close();

    hic = fetch(tsc, "/page", "POST", param("q", "\u00e9"), null);
    // In UTF-8 the same é is two bytes, %C3%A9, and for a POST the parameters go into the body
    // rather than the query.
    hic.setRequestEncoding("UTF-8");
    hic.open();
    assertEquals("q=%C3%A9", ms_szLastBody);
    assertEquals("text/html; charset=windows-1252", hic.getContentType());

    hic = fetch(tsc, "/moved", "post", param("x", "1"), null);
    // The POST to /moved is followed to its Location resolved against the base. Both sides go
    // through UrlUtil.toExternalForm, so they are compared in the same form.
    assertEquals(UrlUtil.toExternalForm(ms_szBase + "/page?from=moved"), hic.getEffectiveUri());

    // The login POST leaves sid=ok in this session, and the next fetch on the same session sends
    // it back. A new session sends no Cookie header.
    fetch(tsc, "/login", "post", param("pass", "secret"), null).open();
    fetch(tsc, "/page", "get", null, null).open();
    assertEquals("sid=ok", ms_szLastCookie);
    fetch(newSession(), "/page", "get", null, null).open();
    assertNull(ms_szLastCookie);
  }

  @Test
  public void job2BasicAuthenticationAndStatus() throws Exception
  {
    TransportSessionContext tsc = newSession();
    // Without credentials the 401 leaves the session marked auth pending, with the realm taken
    // from the challenge.
    fetch(tsc, "/basic", "get", null, new Hashtable()).open();
    assertTrue(tsc.isAuthPending());
    assertEquals("inner", tsc.getAuthRealm());

    Hashtable htHeaders = new Hashtable();
    // an answer that is no Basic credentials is an authorization error
    htHeaders.put("authorization", "Bearer " + Base64.getEncoder().encodeToString("token".getBytes()));
    assertFailure("WCS-513", fetch(tsc, "/basic", "get", null, htHeaders));
    htHeaders.put("authorization", "Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes()));
    // The correct Basic credentials get the page and clear the pending flag. The session then
    // holds them under the base's host and port.
    DefaultHttpInputContext hic = fetch(tsc, "/basic", "get", null, htHeaders);
    assertEquals("welcome ann", read(hic.getReader()));
    assertFalse(tsc.isAuthPending());
    HttpAuthorizationInfo info = tsc.getHttpAuthorizationInfo(UrlUtil.getHostname(ms_szBase), UrlUtil.getPort(ms_szBase));
    assertEquals("ann", info.getUsername());
    // This fetch carries no authorization header and still succeeds, so the stored credentials are
    // sent again for the same host and port.
    hic = fetch(tsc, "/basic", "get", null, new Hashtable());
    assertEquals("welcome ann", read(hic.getReader()));

    // a challenge of a scheme alone
    TransportSessionContext tscScheme = newSession();
    // A challenge with no realm still sets the pending flag.
    fetch(tscScheme, "/scheme", "get", null, new Hashtable()).open();
    assertTrue(tscScheme.isAuthPending());

    // Fetched through a provider context, the 401 from /basic is expected as WCS-516. A 404 on a
    // plain session is expected as WCS-514.
    assertFailure("WCS-516", provider("/basic"));
    assertFailure("WCS-514", fetch(newSession(), "/missing", "get", null, null));
    // The proxy host is in the reserved .invalid domain, and with the NTLM auth type the fetch is
    // expected to fail as WCS-512.
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_HTTP_PROXY_HOST, "proxy.invalid");
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_HTTP_PROXY_USERNAME, "pu");
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_HTTP_PROXY_AUTH_TYPE, "NTLM");
    assertFailure("WCS-512", fetch(newSession(), "/page", "get", null, null));
  }

  private static WcrHttpInputContext provider(String szPath) throws Exception
  {
    // The clipping def holds a single context pointing at the given path, and each call gets a
    // provider session with a fresh key.
    ClippingDef cdef = new ClippingDef("/", "", "t", 0, 0, new DefaultHttpInputContext(ms_szBase + szPath));
    return (WcrHttpInputContext)HttpInputContextFactory.getInstance().createInputContext(cdef,
      new HttpClientProviderTransportSessionContext(new DefaultClippingKey("1", "2", "p" + (ms_iKey++), "PUBLIC")), null);
  }

  /**
   * Opens the context and expects a TransportException with exactly the given message id;
   * returning normally, or any other id, fails the test.
   */
  private static void assertFailure(String szMsgId, HttpInputContext hic)
  {
    try
    {
      hic.open();
      fail("expected " + szMsgId);
    }
    catch (TransportException te)
    {
      assertEquals(szMsgId, te.getMessageId());
    }
  }

  @Test
  public void job3ProxyUnlessOnNoProxyList() throws Exception
  {
    ApplicationContext ac = ApplicationContext.getInstance();
    ac.setProperty(ApplicationContext.WC_HTTP_PROXY_HOST, "localhost");
    ac.setProperty(ApplicationContext.WC_HTTP_PROXY_PORT, String.valueOf(ms_proxy.getAddress().getPort()));
    // With the proxy set to the fake proxy's port, the page comes back from the proxy rather than
    // from the server.
    assertTrue(read(fetch(newSession(), "/page", "get", null, null).getReader()).startsWith("proxied http://"));
    // With the server's host on the no-proxy list in upper case, the same fetch goes straight to
    // the server, so the match ignores case.
    ac.setProperty(ApplicationContext.WC_HTTP_NO_PROXY_LIST, "other.example," + UrlUtil.getHostname(ms_szBase).toUpperCase());
    assertEquals("caf\u00e9 GET", read(fetch(newSession(), "/page", "get", null, null).getReader()));
  }

  @Test
  public void proxyAskingForCredentialsAsProviderXmlNamesIt() throws Exception
  {
    // The proxy settings are given through WcProviderDefinition.setProxyInfo rather than
    // ApplicationContext. The plain session fetch below is expected to use them and answer the
    // proxy's 407 with pu:ppw.
    ProxyInformation pi = new ProxyInformation();
    pi.setHttpProxyHost("localhost");
    pi.setHttpProxyPort(ms_proxy.getAddress().getPort());
    pi.setProxyUser("pu");
    pi.setProxyPassword("ppw");
    pi.setProxyRealm("proxy");
    pi.setProxyAuthType("Basic");
    new WcProviderDefinition().setProxyInfo(pi);
    String szPage = read(fetch(newSession(), "/secured", "get", null, null).getReader());
    // The page must come from the proxy and end with the server's port and /secured, so the target
    // URI passed through unchanged.
    assertTrue(szPage, szPage.startsWith("proxied http://") && szPage.endsWith(ms_server.getAddress().getPort() + "/secured"));
  }

  @Test
  public void job4ExternalApplicationLogin() throws Exception
  {
    // A form login principal: it POSTs the user and password under the field names "user" and
    // "pass" to /login.
    WcExternalPrincipal form = new WcExternalPrincipal("1", "PUBLIC", "ann", "secret", "POST", "user", "pass",
                                                       ms_szBase + "/login", null);
    form.login();
    WcExternalPrincipal sent = form;
    // The serialized copy must equal the original in both equals and hashCode, which the HashSet
    // lookup checks.
    form = WcExternalPrincipal.deserialize(form.serialize());
    assertTrue(new java.util.HashSet(java.util.Arrays.asList(new Object[] { sent })).contains(form));
    assertEquals("pass", form.getPasswordFieldName());
    // Passing the principal to the factory logs the provider session in, so the fetch of /page is
    // expected to carry sid=ok.
    HttpInputContext hic = (HttpInputContext)HttpInputContextFactory.getInstance().createInputContext(
      new ClippingDef("/", "", "t", 0, 0, new DefaultHttpInputContext(ms_szBase + "/page")),
      new HttpClientProviderTransportSessionContext(new DefaultClippingKey("1", "2", "f", "PUBLIC")), null, form);
    hic.open();
    assertEquals("sid=ok", ms_szLastCookie);

    WcExternalPrincipal basic = new WcExternalPrincipal("1", "PUBLIC", "ann", "pw", "BASICAUTH", null, null,
                                                        ms_szBase + "/basic", null);
    basic.login();
    // After the round trip, the BASICAUTH principal still lets a provider context read /basic with
    // no authorization header given.
    basic = WcExternalPrincipal.deserialize(basic.serialize());
    hic = (HttpInputContext)HttpInputContextFactory.getInstance().createInputContext(
      new ClippingDef("/", "", "t", 0, 0, new DefaultHttpInputContext(ms_szBase + "/basic")),
      new HttpClientProviderTransportSessionContext(new DefaultClippingKey("1", "2", "b", "PUBLIC")), null, basic);
    assertEquals("welcome ann", read(hic.getReader()));
    // the credentials are kept for the site's host and port, not for a host whose name and port join alike
    HttpAuthorizationInfo info = basic.getHttpAuthInfo();
    HttpClientProviderTransportSessionContext tsc = new HttpClientProviderTransportSessionContext(new DefaultClippingKey("1", "2", "c", "PUBLIC"));
    tsc.pass(basic);
    assertSame(info, tsc.getHttpAuthorizationInfo(info.getHost(), info.getPort()));
    // Trace: host h with port 8080 becomes host "h808" with port 0, and both pairs join to
    // "h8080". The lookup must still miss, so host and port are kept apart.
    assertNull(tsc.getHttpAuthorizationInfo(info.getHost() + info.getPort() / 10, info.getPort() % 10));

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // A serialized ArrayList holding a File is Base64-encoded just like a principal, and
    // deserialize is expected to return null for it.
    new java.io.ObjectOutputStream(baos).writeObject(new java.util.ArrayList(java.util.Arrays.asList(new Object[] {new java.io.File("x")})));
    assertNull(WcExternalPrincipal.deserialize(new String(HTTPClient.Codecs.base64Encode(baos.toByteArray()), "ISO8859_1")));
  }

  @Test
  public void job5HttpsIsNotSupported() throws Exception
  {
    // An https URL is expected to be refused with WCS-518.
    assertFailure("WCS-518", (HttpInputContext)HttpInputContextFactory.getInstance()
                  .createInputContext(newSession(), "https://localhost:1/", "get", null, null));
  }
}
