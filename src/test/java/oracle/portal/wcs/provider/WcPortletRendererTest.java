/*
 * Runs the portlet renderer end to end against pages from an in-process HTTP server and clipping
 * definitions saved in a repository built over the schema script. Each test puts page bodies into
 * the map that serve reads, then saves a definition with save and renders it with show, which uses
 * proxy request and response objects. The test then checks the written HTML, the locator stored
 * back in the repository, or the newest render log row that lastLog reads. setUp must run first:
 * it sets up a fresh database directory, installs the schema, builds the repository and starts the
 * server. tearDown clears the repository and stops the server.
 */
package oracle.portal.wcs.provider;

import static org.junit.Assert.*;

import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.PortalApplicationContextListener;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.transport.http.DefaultHttpInputContext;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portlet's show, remove and revert actions as the host calls them, on pages served here and
 * clippings in the stand-in database.
 */
public class WcPortletRendererTest
{
  /**
   * With page(WEATHER + STOCKS), this path hits the second table in the body, which is the STOCKS
   * table. SIG is that table's text, and the fuzzy match uses it when the path points at another
   * table.
   */
  private static final String PATH = "/html[1]/body[1]/table[2]";
  private static final String SIG = "Stock prices ACME 42";
  private static final String WEATHER = "<table><tr><td>Weather today</td><td>Sunny</td></tr></table>\n";
  private static final String STOCKS = "<table><tr><td>Stock prices</td><td><a href=\"detail.html\">ACME</a> 42"
    + "</td></tr><tr><td><img src=\"img/logo.gif\"></td></tr></table>\n";

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  private HttpServer m_server;
  private String m_szBase;
  /**
   * Maps request paths such as "/site/page.html" to a String body or to raw bytes. Pages must be
   * put here before show fetches them.
   */
  private Map m_mapPages = new Hashtable();
  /**
   * The key shared by most tests; its user part is "PUBLIC".
   */
  private ClippingKey m_key = new DefaultClippingKey("1", "1", "inst", "PUBLIC");
  private WcPortletRenderer m_renderer = new WcPortletRenderer();

  @Before
  public void setUp() throws Exception
  {
    // Points the database directory property at this test's new temporary folder before any
    // connection opens.
    System.setProperty("wcs.stub.db.dir", m_tmp.getRoot().getPath());
    Logger.instance = new ConsoleLogger();
    // The context class must be set before getInstance. The properties below are stored in that
    // context, and setRepository builds the repository from it.
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    ApplicationContext ac = ApplicationContext.getInstance();
    ac.setProperty("wcr.db.url", "jdbc:oracle:thin:@localhost:1521:WCS");
    ac.setProperty("wcr.db.username", "wcs");
    ac.setProperty("wcr.db.password", "wcs");
    // Loads the JDBC driver class so DriverManager in db() can open connections.
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Connection conn = db();
    // The schema is installed before setRepository runs, so the repository is built over complete
    // tables.
    RunScript.execute(conn, new FileReader("src/main/resources/sql/wwwcp_schema.sql"));
    conn.close();
    PortalApplicationContextListener.setRepository();
    // Turns on render logging so each show writes a wwwcp_render_log$ row for lastLog; tearDown
    // turns it off again.
    BusinessLogger.getInstance().setLogging(true);

    // Port 0 lets the system pick a free port; the base URL below reads the real port back through
    // getAddress.
    m_server = HttpServer.create(new InetSocketAddress(0), 0);
    m_server.createContext("/", this::serve);
    m_server.start();
    // The base ends in "/site/", so a short name such as "page.html" given to save resolves to a
    // path that serve looks up.
    m_szBase = "http://" + java.net.InetAddress.getLocalHost().getHostName() + ":" + m_server.getAddress().getPort() + "/site/";
    // The relative url(../img/bg.png) lets a test check that it is resolved against the
    // stylesheet's own folder, which gives base + "img/bg.png".
    m_mapPages.put("/site/css/site.css", "td { background: url(../img/bg.png) }");
    m_mapPages.put("/site/detail.html", "<html><body><p>ACME details</p></body></html>");
  }

  @After
  public void tearDown()
  {
    BusinessLogger.getInstance().setLogging(false);
    // Clears the repository so the next test cannot use one built over this test's folder.
    WcEngine.setRepository(null);
    m_server.stop(0);
  }

  private Connection db() throws Exception
  {
    return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:WCS", "wcs", "wcs");
  }

  /**
   * A POST to /site/login sets a session cookie. /site/data.html sends a login prompt to any
   * request without that cookie, so its real page only shows up when the renderer replays the
   * login and sends the cookie back.
   */
  private void serve(HttpExchange ex) throws java.io.IOException
  {
    String szPath = ex.getRequestURI().getPath();
    Object page = m_mapPages.get(szPath);
    if ("/site/login".equals(szPath) && "POST".equals(ex.getRequestMethod()))
    {
      ex.getResponseHeaders().add("Set-Cookie", "sess=ok; Path=/");
      page = "<html><body>welcome</body></html>";
    }
    if ("/site/data.html".equals(szPath) && !String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).contains("sess=ok"))
    {
      page = "<html><body><p>please log in</p></body></html>";
    }
    // A null page turns into the four bytes of "null" here, sent with status 404.
    byte[] arrb = page instanceof byte[] ? (byte[])page : String.valueOf(page).getBytes("UTF-8");
    // Byte pages get "text/html" with no charset, so the renderer has to find the charset in the
    // page itself; String pages are labelled UTF-8.
    String szType = szPath.endsWith(".css") ? "text/css" : page instanceof byte[] ? "text/html" : "text/html; charset=UTF-8";
    ex.getResponseHeaders().add("Content-Type", szType);
    ex.sendResponseHeaders(page == null ? 404 : 200, arrb.length);
    OutputStream os = ex.getResponseBody();
    os.write(arrb);
    os.close();
  }

  /**
   * The head holds an inline style with a relative url(img/th.png) and a link to css/site.css. The
   * body holds only szBody, so table indexes in a path count only the tables passed in.
   */
  private static String page(String szBody)
  {
    return "<html><head><title>T</title><style>th { background: url(img/th.png) }</style>\n"
      + "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/site.css\">\n</head><body>\n" + szBody + "</body></html>";
  }

  /**
   * Each URL entry is a name or "name method". A two-word entry such as "login post" gets a
   * "user"="x" parameter and that method; a one-word entry gets no parameters and "get". The
   * repository must already be set, as setUp does.
   */
  private ClippingDef save(ClippingKey key, String szPath, String szSig, int iRenderType, String... arrszUrls)
    throws Exception
  {
    Vector vct = new Vector();
    for (int i = 0; i < arrszUrls.length; i++)
    {
      String[] arrsz = arrszUrls[i].split(" ");
      Hashtable htParams = new Hashtable();
      if (arrsz.length > 1)
        htParams.put("user", new String[] {"x"});
      vct.add(new DefaultHttpInputContext(m_szBase + arrsz[0], htParams, new Hashtable(), arrsz.length > 1 ? arrsz[1] : "get"));
    }
    ClippingDef cdef = new ClippingDef(szPath, szSig, "Stocks", 10000, 0, vct);
    cdef.setRenderType(iRenderType);
    WcEngine.getRepository().saveClippingDef(key, cdef);
    return cdef;
  }

  /**
   * Parameters come as alternating names and values. For example, ("_action", "showPortlet",
   * "_portlet_instance", "inst") gives two single-value entries. Request methods not handled below
   * return null, so the renderer sees no headers, cookies or session.
   */
  private String show(ClippingKey key, String... arrszParams) throws Exception
  {
    final Map mapParams = new Hashtable();
    for (int i = 0; i < arrszParams.length; i += 2)
      mapParams.put(arrszParams[i], new String[] {arrszParams[i + 1]});
    HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletRequest.class}, (p, m, a) -> {
        switch (m.getName())
        {
          case "getParameterMap": return mapParams;
          case "getParameter": return mapParams.containsKey(a[0]) ? ((String[])mapParams.get(a[0]))[0] : null;
          // This fixed request URL is the address that inline links must point back to, as the
          // inline test checks.
          case "getRequestURL": return new StringBuffer("http://portal.example/providers/webclipping");
          default: return null;
        }
      });
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? pw : null);
    m_renderer.render(key.getProviderId(), key.getPortletId(), key.getPortletInstanceName(), key.getPortalUserId(), req, resp);
    pw.flush();
    return sw.toString();
  }

  /**
   * Returns status and fuzzy from the newest row by start_time, or null if there are no rows. The
   * tests expect {0, 0} for a direct hit, {0, 1} after a fuzzy match, and status 1 when the clip
   * is not found.
   */
  private int[] lastLog() throws Exception
  {
    Connection conn = db();
    ResultSet rs = conn.createStatement().executeQuery("select status, fuzzy from wwwcp_render_log$ order by start_time desc");
    int[] arri = rs.next() ? new int[] {rs.getInt(1), rs.getInt(2)} : null;
    conn.close();
    return arri;
  }

  @Test
  public void showWritesTheClippedTableWithItsStylesheetInlined() throws Exception
  {
    m_mapPages.put("/site/page.html", page(WEATHER + STOCKS));
    save(m_key, PATH, SIG, 2, "page.html");
    String szOut = show(m_key);
    // The output must be wrapped in start and end comments and end in one newline; (?s) lets .*
    // cross line breaks.
    assertTrue(szOut, szOut.matches("(?s)<!-- clip .* starts -->.*<!-- clip .* ends -->\n"));
    // The base href is the fetched page's URL, so relative links left in the clip, such as
    // detail.html, resolve on the site.
    assertTrue(szOut, szOut.contains("<base href=\"" + m_szBase + "page.html\">"));
    assertTrue(szOut, szOut.contains("<td>Stock prices</td>"));
    assertTrue(szOut, szOut.contains("<a href=\"detail.html\">") && szOut.contains("<img src=\"img/logo.gif\">"));
    assertFalse(szOut, szOut.contains("Weather"));
    assertTrue(szOut, szOut.contains("<style type=\"text/css\">"));
    // The linked stylesheet is inlined with ../img/bg.png resolved against css/, which gives base
    // + img/bg.png.
    assertTrue(szOut, szOut.contains("url(" + m_szBase + "img/bg.png)"));
    // The inline style's img/th.png is resolved against the page itself, which gives base +
    // img/th.png.
    assertTrue(szOut, szOut.contains("<style>th { background: url(" + m_szBase + "img/th.png) }</style>"));
    assertArrayEquals(new int[] {0, 0}, lastLog());
  }

  @Test
  public void aMovedTableIsFoundByFuzzyMatchAndTheLocatorUpdated() throws Exception
  {
    // The extra table first in the body moves STOCKS from table[2] to table[3]. PATH now hits
    // WEATHER, and only the signature can find STOCKS.
    m_mapPages.put("/site/page.html", page("<table><tr><td>News flash</td></tr></table>" + WEATHER + STOCKS));
    save(m_key, PATH, SIG, 2, "page.html");
    String szOut = show(m_key);
    assertTrue(szOut, szOut.contains("Stock prices") && !szOut.contains("Weather") && !szOut.contains("News"));
    assertTrue(szOut, szOut.contains("url(" + m_szBase + "img/bg.png)"));
    // After the fuzzy match, the stored path is replaced by the table's new position.
    assertEquals("/html[1]/body[1]/table[3]", WcEngine.getRepository().findClippingDef(m_key).getPath());
    assertArrayEquals(new int[] {0, 1}, lastLog());
  }

  @Test
  public void aMissingTableShowsClipNotFound() throws Exception
  {
    // With only one table, PATH finds no table[2], so the output carries WCS-200 and the log row
    // has status 1.
    m_mapPages.put("/site/page.html", page(WEATHER));
    save(m_key, PATH, SIG, 2, "page.html");
    String szOut = show(m_key);
    assertTrue(szOut, szOut.contains("WCS-200") && !szOut.contains("Weather"));
    assertEquals(1, lastLog()[0]);
  }

  @Test
  public void aCharsetNamedOnlyInTheMetaTagDecodesTheText() throws Exception
  {
    // Passed as bytes, so serve sends no charset and only the meta tag names utf-8; any other
    // decoding would garble the umlauts and the eszett.
    m_mapPages.put("/site/page.html", ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
      + "</head><body><p>Gr\u00fc\u00dfe aus K\u00f6ln</p></body></html>").getBytes("UTF-8"));
    save(m_key, "/html[1]/body[1]/p[1]", "Gr\u00fc\u00dfe aus K\u00f6ln", 2, "page.html");
    String szOut = show(m_key);
    assertTrue(szOut, szOut.contains("<p>Gr\u00fc\u00dfe aus K\u00f6ln</p>"));
  }

  @Test
  public void aPostedFormIsReplayedBeforeTheFuzzyMatch() throws Exception
  {
    m_mapPages.put("/site/data.html", page(WEATHER + STOCKS));
    // The saved path points at the weather table. The login POST runs first to get the cookie,
    // data.html then returns the real page, and the fuzzy match finds STOCKS at table[2], so PATH
    // becomes the stored path.
    save(m_key, "/html[1]/body[1]/table[1]", SIG, 2, "login post", "data.html");
    String szOut = show(m_key);
    assertTrue(szOut, szOut.contains("Stock prices") && !szOut.contains("log in"));
    assertEquals(PATH, WcEngine.getRepository().findClippingDef(m_key).getPath());
  }

  @Test
  public void anInlineClippingLeadsItsLinksBackToThePortlet() throws Exception
  {
    m_mapPages.put("/site/page.html", page(WEATHER + STOCKS));
    // Render type 3 is the one this test's name calls inline.
    save(m_key, PATH, SIG, 3, "page.html");
    String szOut = show(m_key, "_action", "showPortlet", "_portlet_instance", "inst");
    String szLink = "http://portal.example/providers/webclipping?";
    assertTrue(szOut, szOut.contains(szLink));
    // Cuts the first link from its start up to the closing quote of the attribute.
    String szHref = szOut.substring(szOut.indexOf(szLink), szOut.indexOf('"', szOut.indexOf(szLink)));
    assertTrue(szHref, szHref.contains("_action=showPortlet") && szHref.contains("_portlet_instance=inst"));
    // Keeps only the _orawcs_url value and URL-decodes it; it must be the absolute address of
    // detail.html.
    String szUrl = java.net.URLDecoder.decode(szHref.replaceAll(".*_orawcs_url=([^&]*).*", "$1"), "UTF-8");
    assertEquals(m_szBase + "detail.html", szUrl);
    // Passes the link's URL and method back, as a click on the portlet link would; the output is
    // then the detail page and not the clipping.
    szOut = show(m_key, "_orawcs_url", szUrl, "_orawcs_method", "get");
    assertTrue(szOut, szOut.contains("ACME details") && !szOut.contains("Stock prices"));
  }

  @Test
  public void removeAndRevertDeleteTheInstanceRows() throws Exception
  {
    // The "-" user key holds the instance's default definition, and the second key holds one
    // user's own definition under the same instance.
    ClippingKey keyDefault = new DefaultClippingKey("1", "1", "inst", "-");
    ClippingKey keyBob = new DefaultClippingKey("1", "1", "inst", "bob");
    save(keyDefault, PATH, SIG, 2, "page.html");
    save(keyBob, "/html[1]/body[1]/table[1]", "Weather today Sunny", 2, "page.html");
    // Revert drops the user's own definition, so a lookup for that user now returns the default,
    // whose path is PATH.
    m_renderer.revertToDefault("1", "1", "inst", "bob");
    assertEquals(PATH, WcEngine.getRepository().findClippingDef(keyBob).getPath());
    // Remove with the "-" user drops the whole instance, so the user's lookup also fails with
    // WCS-301.
    m_renderer.remove("1", "1", "inst", "-");
    try
    {
      WcEngine.getRepository().findClippingDef(keyBob);
      fail("instance not removed");
    }
    catch (NoClipDefFoundException e)
    {
      assertEquals("WCS-301", e.getMessageId());
    }
  }
}
