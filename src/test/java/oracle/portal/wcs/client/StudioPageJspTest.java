/*
 * Runs the studio's work end to end against small HTML pages served by a local HttpServer.
 * Requests, sessions and responses are dynamic proxies, and every request shares m_htSession, so
 * the studio's state carries from one page call to the next within a test; start must run before
 * page so that state exists. page calls StudioPageJsp as page.jsp would and returns what it wrote,
 * while link and paths pull studio links out of that output so the tests can follow them as a
 * browser would. After select or cancel the tests read back what the repository kept for the key.
 */
package oracle.portal.wcs.client;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspWriter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.engine.WcStudioEngine;
import oracle.portal.wcs.provider.WcPortletRenderer;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.repository.WcRepositoryTest;
import oracle.portal.wcs.util.UrlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The studio's jobs as its pages (studio.jsp, page.jsp) call StudioPageJsp, on a site served here.
 */
public class StudioPageJspTest
{
  /**
   * The four key parameters; the repository key they form is DefaultClippingKey("1", "2", "i",
   * "u").
   */
  private static final String KEY = "_orawcs_providerId=1&_orawcs_portletId=2&_orawcs_instanceName=i&_orawcs_userId=u";
  /**
   * Carries its own query so the tests can check that the exit page escapes its & as &amp;.
   */
  private static final String BACK = "http://portal.example/edit?x=1";

  private HttpServer m_server;
  private String m_szSite;
  /**
   * Attribute store behind every session proxy, so all requests of a test see one session.
   */
  private Hashtable m_htSession = new Hashtable();
  /** the browser's Authorization header, the status and headers of page.jsp's response */
  private String m_szAuthorization;
  /**
   * Holds a setStatus value under "status" and each added header under its name.
   */
  private Hashtable m_htResponse = new Hashtable();
  private StudioPageJsp m_studio = StudioPageJsp.getInstance();

  @Before
  public void setUp() throws Exception
  {
    // The repository must be in place before the studio saves or looks up a clip.
    WcRepositoryTest.setUpRepository("WCS");
    // Port 0 takes a free port; m_szSite then uses the host name and the port actually bound.
    m_server = HttpServer.create(new InetSocketAddress(0), 0);
    m_server.createContext("/", this::serve);
    m_server.start();
    m_szSite = "http://" + java.net.InetAddress.getLocalHost().getHostName() + ":" + m_server.getAddress().getPort() + "/";
  }

  @After
  public void tearDown()
  {
    // Clears the repository so no test sees another's saved clips.
    WcEngine.setRepository(null);
    m_server.stop(0);
  }

  private void serve(HttpExchange ex) throws IOException
  {
    String szPath = ex.getRequestURI().getPath();
    // Any path not matched below gets this page, so b.html shows "Bravo page" with its query, or
    // "null" when the site got no query.
    String szPage = "<html><body><p>Bravo page " + ex.getRequestURI().getQuery() + "</p></body></html>";
    // Without the expected Authorization header this path is challenged: the header added here
    // makes the status 401 below, and the body is empty.
    if (szPath.equals("/secret.html") && !"Basic Ym9iOnB3".equals(ex.getRequestHeaders().getFirst("Authorization")))
    {
      ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"app\"");
      szPage = ""; // a challenge with no body
    }
    // Two of the top blocks hold deeper ones: the table's second cell wraps a div, and the form
    // posts field q to b.html.
    if (szPath.equals("/a.html"))
      szPage = "<html><head><title>A</title></head><body><div><p>Alpha news</p><a href=\"b.html\">to b</a></div>"
        + "<table><tr><td>Cell one</td><td><div>Inner deep</div></td></tr></table>"
        + "<form action=\"b.html\"><input name=\"q\" value=\"x\"></form></body></html>";
    else if (szPath.equals("/f.html"))
      szPage = "<html><frameset cols=\"50%,50%\"><frame name=\"left\" src=\"a.html\"><frame name=\"right\" src=\"b.html\"></frameset></html>";
    byte[] arrb = szPage.getBytes("UTF-8");
    ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
    // The status depends only on whether a challenge header was added; the length is the byte
    // count of the UTF-8 body.
    ex.sendResponseHeaders(ex.getResponseHeaders().containsKey("WWW-Authenticate") ? 401 : 200, arrb.length);
    OutputStream os = ex.getResponseBody();
    os.write(arrb);
    os.close();
  }

  /** studio.jsp's work: initWcs for the key, a start page and the back URL */
  private void start(String szPage) throws Exception
  {
    // BACK goes through paramsToString so its own "&" and "=" stay inside the editPageUrl value
    // instead of splitting the outer query.
    m_studio.initWcs(request(KEY + "&_orawcs_url=" + m_szSite + szPage + "&_orawcs_editPageUrl=" + UrlUtil.paramsToString(one("u", BACK)).substring(2)));
  }

  /** page.jsp's work for the query */
  private String page(String szQuery) throws Exception
  {
    HttpServletRequest req = request(szQuery);
    Writer out = new Writer();
    // Same choice page.jsp makes: leave the studio with a redirect page, or handle the action.
    if (m_studio.isRedirectNeeded(oracle.portal.wcs.util.HttpServletRequestUtil.getRequestParameters(req)))
      m_studio.exitStudio(req, out);
    else
      m_studio.handleStudioAction(req, (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {HttpServletResponse.class}, (p, m, a) -> {
          // setStatus has one argument, stored under "status"; addHeader(name, value) is stored
          // under the name; every other response call returns null.
          if (m.getName().equals("setStatus") || m.getName().equals("addHeader"))
            m_htResponse.put(a.length == 1 ? "status" : a[0], a[a.length - 1]);
          return null;
        }), "text/html; charset=UTF-8", out);
    return out.m_sb.toString();
  }

  /** the query of the first studio link in the output whose query contains szPart */
  private static String link(String szOut, String szPart)
  {
    // Matches each page.jsp? query up to its closing quote; the &amp; in it is undone so the query
    // can be sent as a request again.
    Matcher m = Pattern.compile("page\\.jsp\\?([^\"]*)\"").matcher(szOut);
    while (m.find())
    {
      String szQuery = m.group(1).replaceAll("&amp;", "&");
      if (szQuery.contains(szPart))
        return szQuery;
    }
    // fail throws, so null is never returned.
    fail(szPart + " not linked in " + szOut);
    return null;
  }

  private static Hashtable one(String szName, String szValue)
  {
    Hashtable ht = new Hashtable();
    ht.put(szName, szValue);
    return ht;
  }

  @Test
  public void browseFollowsLinksFormsAndFramesAndMovesBackAndForward() throws Exception
  {
    start("a.html");
    String szA = page(KEY + "&_orawcs_action=browse");
    // A top page loads the toolbar into the first frame by script.
    assertTrue(szA, szA.contains("Alpha news") && szA.contains("top.frames[0].location.replace('toolbar.jsp?"));
    // The studio's own x=1 is not passed on to the site: b.html still reports no query.
    String szB = page(link(szA, "b.html") + "&x=1");
    assertTrue(szB, szB.contains("Bravo page null"));
    // Back and forward move through the pages browsed in this session.
    assertTrue(page(KEY + "&_orawcs_action=back").contains("Alpha news"));
    assertTrue(page(KEY + "&_orawcs_action=forward").contains("Bravo page null"));
    // Back to A, so the form taken from A's output is submitted from the page it came from.
    page(KEY + "&_orawcs_action=back");
    // The form's link is the one carrying _orawcs_method.
    String szForm = link(szA, "_orawcs_method");
    // _orawcs_remote_param_list names the parameters passed on to the site, so b.html receives
    // q=hello.
    assertTrue(page(szForm + "&q=hello&_orawcs_remote_param_list=q").contains("Bravo page q=hello"));

    start("f.html");
    String szF = page(KEY + "&_orawcs_action=browse");
    String szLeft = link(szF, "a.html");
    // A frame's link marks it as a frame and carries _orawcs_rel=3.
    assertTrue(szLeft, szLeft.contains("_orawcs_isFrame=true") && szLeft.contains("_orawcs_rel=3"));
    String szFrame = page(szLeft);
    // A page opened in a frame gets no toolbar script.
    assertTrue(szFrame, szFrame.contains("Alpha news") && !szFrame.contains("toolbar.jsp"));
    // Opening a frame did not replace the top page, which is still the frameset.
    assertTrue(page(KEY + "&_orawcs_action=browse").contains("<frameset"));
  }

  @Test
  public void aPageBehindBasicAuthenticationChallengesTheBrowserThenShowsWithItsCredentials() throws Exception
  {
    start("secret.html");
    page(KEY + "&_orawcs_action=browse");
    // The site's challenge reaches the browser as the status and the WWW-Authenticate header.
    assertEquals(401, m_htResponse.get("status"));
    assertEquals("Basic realm=\"app\"", m_htResponse.get("WWW-Authenticate"));
    m_htResponse.clear();
    m_szAuthorization = "Basic Ym9iOnB3"; // bob:pw
    // Once the request proxy reports an Authorization header, the studio sends it on and the page
    // shows with no status set.
    String szPage = page(KEY + "&_orawcs_action=browse");
    assertTrue(szPage, szPage.contains("Bravo page null"));
    assertEquals(null, m_htResponse.get("status"));
  }

  @Test
  public void sectionsZoomClipAndSelectSavesForTheKey() throws Exception
  {
    start("a.html");
    page(KEY + "&_orawcs_action=browse");
    String szSections = page(KEY + "&_orawcs_action=section");
    // Sections are the blocks right under body, in document order.
    assertEquals("[/html[1]/body[1]/div[1], /html[1]/body[1]/table[1], /html[1]/body[1]/form[1]]", paths(szSections));
    // Zooming in goes one level down: the p in the div and both table cells; the div inside the
    // second cell is not offered.
    String szZoomed = page(KEY + "&_orawcs_action=zoomin");
    assertEquals("[/html[1]/body[1]/div[1]/p[1], /html[1]/body[1]/table[1]/tr[1]/td[1], /html[1]/body[1]/table[1]/tr[1]/td[2]]",
                 paths(szZoomed));
    // The cell's text appears form-encoded in its link, with + for the space.
    String szClip = page(link(szZoomed, "Cell+one"));
    // The clip shows only the chosen cell, not the rest of the page or the other cell's div.
    assertTrue(szClip, szClip.contains("Cell one") && !szClip.contains("Alpha news") && !szClip.contains("Inner deep"));
    // Unselect goes back to the same zoomed choice.
    assertEquals(paths(szZoomed), paths(page(KEY + "&_orawcs_action=unselect")));

    String szExit = page(KEY + "&_orawcs_action=select");
    // Select saved the chosen cell's path under the key that KEY forms.
    ClippingDef cdef = WcEngine.getRepository().findClippingDef(new DefaultClippingKey("1", "2", "i", "u"));
    assertEquals("/html[1]/body[1]/table[1]/tr[1]/td[1]", cdef.getPath());
    // The exit page sends the browser to BACK with the new clip's id added, & escaped as &amp;.
    assertTrue(szExit, szExit.contains("URL=" + BACK.replace("&", "&amp;") + "&amp;_orawcs_clipId=" + cdef.getClippingId()));
  }

  @Test
  public void anEditDefaultsSessionSavesTheDefaultThatAnotherUsersShowRenders() throws Exception
  {
    // An edit-defaults session; generatePageParameters then gives the key parameters this
    // session's links must carry.
    HttpServletRequest req = request(KEY + "&_orawcs_isEditDefault=true&_orawcs_url=" + m_szSite + "a.html&_orawcs_editPageUrl=x");
    m_studio.initWcs(req);
    Hashtable htKey = m_studio.generatePageParameters(req);
    // Dropped so each page call below adds its own action.
    htKey.remove("_orawcs_action");
    String szKey = UrlUtil.paramsToString(htKey);
    page(szKey + "&_orawcs_action=browse");
    page(link(page(szKey + "&_orawcs_action=section"), "table"));
    page(szKey + "&_orawcs_action=select");
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // Renders the same portlet instance for another user id; the response proxy answers getWriter
    // with pw and every other call with null.
    new WcPortletRenderer().render("1", "2", "i", "bob", request(""), (HttpServletResponse)Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] {HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? pw : null));
    pw.flush();
    // The other user sees the table chosen as the default.
    assertTrue(sw.toString(), sw.toString().contains("Cell one") && !sw.toString().contains("Alpha news"));
  }

  @Test
  public void cancelsLeaveOrRestoreTheKeysClipping() throws Exception
  {
    DefaultClippingKey key = new DefaultClippingKey("1", "2", "i", "u");
    start("a.html");
    page(KEY + "&_orawcs_action=browse");
    page(link(page(KEY + "&_orawcs_action=section"), "table"));
    // Cancel before select: the exit page sends the browser to BACK with no clip id, and nothing
    // is saved.
    String szCancel = page(KEY + "&_orawcs_action=cancel");
    assertTrue(szCancel, szCancel.contains("URL=" + BACK.replace("&", "&amp;") + "\""));
    try
    {
      WcEngine.getRepository().findClippingDef(key);
      fail("cancel saved");
    }
    catch (NoClipDefFoundException e)
    {
    }

    // The portal's own cancel, sent with the back URL as from its edit page.
    String szPortalCancel = KEY + "&_orawcs_cancelAction=true&_orawcs_editPageUrl=" + UrlUtil.paramsToString(one("u", BACK)).substring(2);
    start("a.html");
    page(KEY + "&_orawcs_action=browse");
    page(link(page(KEY + "&_orawcs_action=section"), "table"));
    page(KEY + "&_orawcs_action=select");
    // With no earlier clip for the key, the portal's cancel removes the one select just saved.
    page(szPortalCancel);
    try
    {
      WcEngine.getRepository().findClippingDef(key);
      fail("the first clip stays after the portal's cancel");
    }
    catch (NoClipDefFoundException e)
    {
    }

    start("a.html");
    page(KEY + "&_orawcs_action=browse");
    page(link(page(KEY + "&_orawcs_action=section"), "table"));
    page(KEY + "&_orawcs_action=select");
    start("a.html");
    page(KEY + "&_orawcs_action=browse");
    // A second session chooses the div and saves it over the table.
    page(link(page(KEY + "&_orawcs_action=section"), "div"));
    page(KEY + "&_orawcs_action=select");
    assertEquals("/html[1]/body[1]/div[1]", WcEngine.getRepository().findClippingDef(key).getPath());
    // The portal's cancel restores the clip saved before this edit session, the table.
    page(szPortalCancel);
    assertEquals("/html[1]/body[1]/table[1]", WcEngine.getRepository().findClippingDef(key).getPath());
  }

  @Test
  public void requestsWithoutKeyOrSessionAnswerTheirMessage() throws Exception
  {
    // No key parameters at all.
    assertEquals("WCS-015", failure("_orawcs_action=browse"));
    // Key present but start never ran, so the session holds no studio state.
    assertEquals("WCS-102", failure(KEY + "&_orawcs_action=browse"));
    start("a.html");
    // Each attribute is removed with its valueUnbound call, as when a session ends.
    for (Enumeration e = m_htSession.keys(); e.hasMoreElements();)
      unbind((String)e.nextElement());
    assertEquals("WCS-100", failure(KEY + "&_orawcs_action=browse"));
  }

  /**
   * Returns the message id of the WcException the request raises; a request that succeeds fails
   * the test.
   */
  private String failure(String szQuery) throws Exception
  {
    try
    {
      page(szQuery);
      fail("no failure");
    }
    catch (WcException wce)
    {
      return wce.getMessageId();
    }
    return null;
  }

  @Test
  public void toolbarActionsAndSectionDepthLimits()
  {
    assertEquals("browse", m_studio.convertActionToToolbar("back"));
    // zoomout shares the section toolbar; clip keeps its own.
    assertEquals("section", m_studio.convertActionToToolbar("zoomout"));
    assertEquals("clip", m_studio.convertActionToToolbar("clip"));
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_SECTION_MIN_DEPTH, "2");
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_SECTION_MAX_DEPTH, "4");
    // The requested depth is held between the minimum 2 and the maximum 4: 1 gives 2, 3 stays 3, 5
    // gives 4.
    assertEquals(2, WcStudioEngine.getSectionDepth(1));
    assertEquals(3, WcStudioEngine.getSectionDepth(3));
    assertEquals(4, WcStudioEngine.getSectionDepth(5));
  }

  /** the paths of the sections the output offers to choose */
  private static String paths(String szOut)
  {
    Vector vct = new Vector();
    Matcher m = Pattern.compile("page\\.jsp\\?([^\"]*)\"").matcher(szOut);
    while (m.find())
    {
      // First _orawcs_clip_path value of each studio link, in the order they appear; links without
      // one are skipped, and the list prints as [a, b].
      String[] arrsz = (String[])UrlUtil.stringToParams(m.group(1).replaceAll("&amp;", "&")).get("_orawcs_clip_path");
      if (arrsz != null)
        vct.add(arrsz[0]);
    }
    return vct.toString();
  }

  private void unbind(String szName)
  {
    // Removes the attribute and calls valueUnbound with a null event.
    Object o = m_htSession.remove(szName);
    if (o instanceof HttpSessionBindingListener)
      ((HttpSessionBindingListener)o).valueUnbound(null);
  }

  private HttpServletRequest request(String szQuery)
  {
    // Each parameter maps to an array of values; getParameter below returns the first.
    final Map mapParams = UrlUtil.stringToParams(szQuery);
    final HttpSession session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpSession.class}, (p, m, a) -> {
        switch (m.getName())
        {
          case "getAttribute": return m_htSession.get(a[0]);
          case "setAttribute":
            // A replaced value is unbound before the new one is stored and told it is bound, as a
            // servlet container does.
            unbind((String)a[0]);
            m_htSession.put(a[0], a[1]);
            if (a[1] instanceof HttpSessionBindingListener)
              ((HttpSessionBindingListener)a[1]).valueBound(new HttpSessionBindingEvent((HttpSession)p, (String)a[0]));
            return null;
          case "removeAttribute": unbind((String)a[0]); return null;
          // The session always reports itself as not new.
          case "isNew": return Boolean.FALSE;
          default: return null;
        }
      });
    return (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletRequest.class}, (p, m, a) -> {
        switch (m.getName())
        {
          case "getParameterMap": return mapParams;
          case "getParameter": return mapParams.containsKey(a[0]) ? ((String[])mapParams.get(a[0]))[0] : null;
          case "getParameterNames": return new Vector(mapParams.keySet()).elements();
          // Header names list Authorization only while m_szAuthorization is set, and getHeader
          // returns it whatever name is asked.
          case "getHeaderNames": return (m_szAuthorization == null ? new Hashtable() : one("Authorization", "")).keys();
          case "getHeader": return m_szAuthorization;
          case "getSession": return session;
          case "getLocale": return Locale.ENGLISH;
          // A fixed request location, so the studio builds its links to page.jsp under the /wcs
          // context.
          case "getRequestURL": return new StringBuffer("http://localhost:8092/wcs/wcstudio/jsp/page.jsp");
          case "getServletPath": return "/wcstudio/jsp/page.jsp";
          case "getContextPath": return "/wcs";
          case "getScheme": return "http";
          case "getServerName": return "localhost";
          case "getServerPort": return 8092;
          default: return null;
        }
      });
  }

  /** JspWriter into a buffer */
  private static class Writer extends JspWriter
  {
    /**
     * Everything written lands here; clear and clearBuffer empty it, and flush and close do
     * nothing.
     */
    StringBuffer m_sb = new StringBuffer();

    Writer() { super(8192, true); }
    public void write(char[] arrc, int iOff, int iLen) { m_sb.append(arrc, iOff, iLen); }
    public void newLine() { m_sb.append('\n'); }
    public void print(boolean b) { m_sb.append(b); }
    public void print(char c) { m_sb.append(c); }
    public void print(int i) { m_sb.append(i); }
    public void print(long l) { m_sb.append(l); }
    public void print(float f) { m_sb.append(f); }
    public void print(double d) { m_sb.append(d); }
    public void print(char[] arrc) { m_sb.append(arrc); }
    public void print(String sz) { m_sb.append(sz); }
    public void print(Object o) { m_sb.append(o); }
    public void println() { newLine(); }
    public void println(boolean b) { print(b); newLine(); }
    public void println(char c) { print(c); newLine(); }
    public void println(int i) { print(i); newLine(); }
    public void println(long l) { print(l); newLine(); }
    public void println(float f) { print(f); newLine(); }
    public void println(double d) { print(d); newLine(); }
    public void println(char[] arrc) { print(arrc); newLine(); }
    public void println(String sz) { print(sz); newLine(); }
    public void println(Object o) { print(o); newLine(); }
    public void clear() { m_sb.setLength(0); }
    public void clearBuffer() { m_sb.setLength(0); }
    public void flush() {}
    public void close() {}
    public int getRemaining() { return 8192; }
  }
}
