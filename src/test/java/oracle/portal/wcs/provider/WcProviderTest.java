/*
 * Starts the provider web application the way its web.xml describes, with proxies standing in for
 * the servlet context, config, dispatcher, request and response, and checks its startup settings
 * and request routing. It also calls the definition's proxy and repository setters and the
 * adapter's action parsing directly to check their rules. setUp parses web.xml and copies its
 * context and servlet parameters into two tables that the proxies read on every call, so a test
 * may change them at any time. start runs the listener and then initialises the servlet; get sends
 * one GET and returns what was written. tearDown calls contextDestroyed only when start ran.
 */
package oracle.portal.wcs.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.portal.provider.v2.PortletException;
import oracle.portal.provider.v2.ProxyInformation;
import oracle.portal.provider.v2.utils.ValidationError;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.DefaultApplicationContext;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.provider.info.DatabaseInformation;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The provider as web.xml starts it: the listener, then the host stand-in loading provider.xml and
 * handing each call to WcProviderAdapter; then the rules of WcProviderDefinition and the adapter.
 */
public class WcProviderTest
{
  private static final String WEBAPP = "src/main/webapp";
  private static final String EDIT_JSP = "/htdocs/wcprovider/jsp/urlservices_mig_editPortlet.jsp";

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  /**
   * Read by the context proxy's getInitParameter on every call.
   */
  private Hashtable m_htContextParams = new Hashtable();
  /**
   * Read by the config proxy on every call; the edit test puts _edit_portlet_uri here after start,
   * and the next request uses it.
   */
  private Hashtable m_htServletParams = new Hashtable();
  /**
   * Collects each message passed to ServletContext.log, one per line.
   */
  private StringBuffer m_sbLog = new StringBuffer();
  /**
   * When set, getResourceAsStream serves this text in place of the provider.xml file; when null,
   * the file under WEBAPP is served.
   */
  private String m_szProviderXml;
  private ServletContext m_sc;
  private ServletContextListener m_listener;
  private HttpServlet m_servlet;
  /**
   * Set by the dispatcher proxy to the URI of the last dispatch, so tests reset it to null before
   * checking that no dispatch happened.
   */
  private String m_szIncludedUri;
  private Hashtable m_htIncluded = new Hashtable();
  private Document m_webXml;

  @Before
  public void setUp() throws Exception
  {
    System.setProperty("wcs.stub.db.dir", m_tmp.getRoot().getPath());
    // params copies each param-name and param-value pair below into its table.
    m_webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/web.xml"));
    params(m_webXml.getElementsByTagName("context-param"), m_htContextParams);
    params(m_webXml.getElementsByTagName("init-param"), m_htServletParams);
  }

  @After
  public void tearDown()
  {
    // Tests that only call newDefinition never run start, so there is no listener to destroy.
    if (m_listener != null)
      m_listener.contextDestroyed(new ServletContextEvent(m_sc));
  }

  @Test
  public void providerStartsWithTheSettingsOfProviderXmlAndAReadyRepository() throws Exception
  {
    // Installs the schema in SID WCS, which provider.xml names; the empty-database test replaces
    // that SID.
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:WCS", "wcs", "wcs");
    RunScript.execute(conn, new FileReader("src/main/resources/sql/wwwcp_schema.sql"));
    conn.close();
    start();

    // An empty query makes a GET with no parameters, which must still answer with the listing line
    // "1: Web Clipping".
    assertTrue(get("").contains("1: Web Clipping"));
    ApplicationContext ac = ApplicationContext.getInstance();
    // These values reach the context only through provider.xml while the listener and servlet
    // start.
    assertEquals("localhost,127.0.0.1", ac.getProperty("wcs.http.no.proxy.list"));
    assertEquals("jdbc:oracle:thin:@localhost:1521:WCS", ac.getProperty("wcr.db.url"));
    assertEquals("wcs", ac.getProperty("wcr.db.password"));
    assertEquals("http://localhost:8080/wcstudio/jsp/", ac.getProperty("wcs.studio.url"));
    assertEquals("30000", ac.getProperty("wcs.clip.timeout"));
    // The schema was just installed, so no clipping keys exist.
    assertTrue(WcEngine.getRepository().findClippingKeys().isEmpty());
  }

  @Test
  public void editPortletIncludesTheEditPageAndOtherActionsGoToTheHost() throws Exception
  {
    start();
    get("_action=editPortlet&_portlet_id=1");
    assertEquals(EDIT_JSP, m_szIncludedUri);
    assertEquals("1", m_htIncluded.get("_portlet_id"));
    assertTrue(m_htIncluded.get("oracle.portal.provider.v2.ComponentVersions") instanceof Map);
    List lErrors = ((ValidationError) m_htIncluded.get("oracle.portal.provider.v2.ValidationErrors")).getErrors();
    // An empty error list means the edit request gave no validation errors.
    assertTrue(lErrors.toString(), lErrors.isEmpty());

    m_szIncludedUri = null;
    get("_action=x:editPortlet&_portlet_id=1");
    assertEquals(EDIT_JSP, m_szIncludedUri);

    // The servlet reads this parameter after init, so the next include goes to the custom page.
    m_htServletParams.put("_edit_portlet_uri", "/own.jsp");
    get("_action=editPortlet&_portlet_id=1");
    assertEquals("/own.jsp", m_szIncludedUri);

    m_szIncludedUri = null;
    // An unknown action includes nothing and answers with the host's listing.
    assertTrue(get("_action=noSuchAction").contains("1: Web Clipping"));
    assertNull(m_szIncludedUri);
  }

  @Test
  public void providerStartsOnADatabaseWithoutTheSchema() throws Exception
  {
    // Points provider.xml at SID EMPTY, where no schema script ran; startup must still succeed,
    // log that the schema can be installed, and set no repository.
    m_szProviderXml = new String(Files.readAllBytes(Paths.get(WEBAPP, providerXmlPath())), StandardCharsets.UTF_8)
                        .replace("<databaseSid>WCS<", "<databaseSid>EMPTY<");
    start();
    assertTrue(get("").contains("1: Web Clipping"));
    assertTrue(m_sbLog.toString(), m_sbLog.indexOf("ready to install WCS schema") >= 0);
    try
    {
      // getRepository throws IllegalStateException while no repository is set.
      WcEngine.getRepository();
      fail("a repository without its schema was set");
    }
    catch (IllegalStateException ise)
    {
      // no repository
    }
  }

  @Test
  public void proxyInfoStoresItsSettingsKeepsAnEarlierNoProxyListAndRejectsOtherObjects() throws Exception
  {
    WcProviderDefinition def = newDefinition();
    ProxyInformation pi = new ProxyInformation();
    pi.setHttpProxyHost("proxy.local");
    pi.setHttpProxyPort(3128);
    pi.setProxyUser("u");
    // The list is stored without spaces, as "a,b,c".
    pi.setDontProxyFor("a, b,c");
    def.setProxyInfo(pi);
    ApplicationContext ac = ApplicationContext.getInstance();
    assertEquals("proxy.local", ac.getProperty("wcs.http.proxy.host"));
    assertEquals("3128", ac.getProperty("wcs.http.proxy.port"));
    assertEquals("u", ac.getProperty("wcs.http.proxy.username"));
    assertEquals("a,b,c", ac.getProperty("wcs.http.no.proxy.list"));

    // A second ProxyInformation with no no-proxy list replaces the host but keeps the earlier
    // list.
    pi = new ProxyInformation();
    pi.setHttpProxyHost("other.local");
    def.setProxyInfo(pi);
    assertEquals("other.local", ac.getProperty("wcs.http.proxy.host"));
    assertEquals("a,b,c", ac.getProperty("wcs.http.no.proxy.list"));

    try
    {
      // Any argument that is not a ProxyInformation is rejected with PortletException.
      def.setProxyInfo("proxy.local:3128");
      fail("a String was taken as proxy information");
    }
    catch (PortletException pe)
    {
      // expected
    }
  }

  @Test
  public void repositoryInfoFlagsAReconnectOnlyWhenASettingChanged() throws Exception
  {
    WcProviderDefinition def = newDefinition();
    ApplicationContext ac = ApplicationContext.getInstance();
    DatabaseInformation di = new DatabaseInformation();
    di.setDatabaseHost("localhost");
    di.setDatabasePort(1521);
    di.setDatabaseSid("RULES");
    di.setDatabaseUsername("wcs");
    // The setter stores a different form of this password; the assertion below gives the stored
    // value.
    di.setDatabasePassword("d2Nz");
    def.setRepositoryInfo(di);
    // The first call flags a reconnect because nothing was set before; use.raa is stored as
    // "false".
    assertEquals("true", ac.getProperty("wcr.db.reconnect"));
    assertEquals("false", ac.getProperty("wcr.db.use.raa"));
    assertEquals("wcs", ac.getProperty("wcr.db.password"));

    // Clears the flag so the next call shows whether it sets the flag again.
    ac.remove("wcr.db.reconnect");
    // Changing only the case of the host sets no flag, so the host compare ignores case.
    di.setDatabaseHost("LOCALHOST");
    def.setRepositoryInfo(di);
    assertNull(ac.getProperty("wcr.db.reconnect"));

    // A new password is a real change, so the flag comes back.
    di.setDatabasePassword("b3RoZXI=");
    def.setRepositoryInfo(di);
    assertEquals("true", ac.getProperty("wcr.db.reconnect"));
    assertEquals("other", ac.getProperty("wcr.db.password"));

    try
    {
      // Repository info of the wrong type is rejected with PortletException.
      def.setRepositoryInfo(new ProxyInformation());
      fail("proxy information was taken as repository information");
    }
    catch (PortletException pe)
    {
      // expected
    }
  }

  @Test
  public void extractActionParamStripsOnlyTheFirstPrefix()
  {
    WcProviderAdapter adapter = new WcProviderAdapter();
    // "x:EditPortlet" matches the edit action, so one prefix is stripped and case is ignored.
    assertEquals(WcProviderAdapter.ACTION_EDIT_PORTLET, adapter.extractActionParam("x:EditPortlet"));
    // Only the first prefix goes, which leaves "b:editPortlet" and so no match.
    assertNotEquals(WcProviderAdapter.ACTION_EDIT_PORTLET, adapter.extractActionParam("a:b:editPortlet"));
    assertNotEquals(WcProviderAdapter.ACTION_EDIT_PORTLET, adapter.extractActionParam("editPortlet:"));
    // A null action maps to 0.
    assertEquals(0, adapter.extractActionParam(null));
  }

  /**
   * Logger and context class must be set before the definition is built; preInitialize(null) runs
   * without a servlet context.
   */
  private static WcProviderDefinition newDefinition() throws Exception
  {
    Logger.instance = new ConsoleLogger();
    ApplicationContext.setClass(DefaultApplicationContext.class.getName());
    WcProviderDefinition def = new WcProviderDefinition();
    def.preInitialize(null);
    return def;
  }

  /**
   * The servlet's provider_definition parameter from web.xml, a path relative to WEBAPP.
   */
  private String providerXmlPath()
  {
    return (String) m_htServletParams.get("provider_definition");
  }

  /** Starts the web application as web.xml joins it: the listener, then the provider servlet. */
  private void start() throws Exception
  {
    // Serves resources as files relative to WEBAPP, except provider.xml when m_szProviderXml is
    // set. Any call on a returned dispatcher, include or forward, records its URI and three
    // attributes of the request it gets.
    m_sc = (ServletContext) fake(ServletContext.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "getInitParameter": return m_htContextParams.get(a[0]);
        case "getServletContextName": return "wcs-test";
        case "log": m_sbLog.append(a[0]).append('\n'); return null;
        case "getResourceAsStream":
          if (a[0].equals(providerXmlPath()) && m_szProviderXml != null)
            return new ByteArrayInputStream(m_szProviderXml.getBytes(StandardCharsets.UTF_8));
          return new FileInputStream(new File(WEBAPP, (String) a[0]));
        case "getRequestDispatcher": return fake(RequestDispatcher.class, (p2, m2, a2) -> {
          m_szIncludedUri = (String) a[0];
          HttpServletRequest req = (HttpServletRequest) a2[0];
          for (String sz : new String[] { "_portlet_id", "oracle.portal.provider.v2.ComponentVersions",
                                          "oracle.portal.provider.v2.ValidationErrors" })
            m_htIncluded.put(sz, req.getAttribute(sz));
          return null;
        });
        default: return null;
      }
    });
    // Takes the first listener-class and runs it before the servlet's init, in the order web.xml
    // starts them.
    m_listener = (ServletContextListener) Class.forName(text(m_webXml, "listener-class")).newInstance();
    m_listener.contextInitialized(new ServletContextEvent(m_sc));
    m_servlet = (HttpServlet) Class.forName(text(m_webXml, "servlet-class")).newInstance();
    // The config answers only getInitParameter and getServletContext and returns null for the
    // rest.
    m_servlet.init((ServletConfig) fake(ServletConfig.class, (p, m, a) ->
      m.getName().equals("getInitParameter") ? m_htServletParams.get(a[0])
        : m.getName().equals("getServletContext") ? m_sc : null));
  }

  /** A GET on the provider servlet with the query's parameters: the body, or "ERROR status". */
  private String get(String szQuery) throws Exception
  {
    final Hashtable htParams = new Hashtable();
    final Hashtable htAttrs = new Hashtable();
    // Pairs without '=' or starting with '=' are skipped, so "" gives no parameters; values are
    // not URL-decoded.
    for (String szPair : szQuery.split("&"))
      if (szPair.indexOf('=') > 0)
        htParams.put(szPair.substring(0, szPair.indexOf('=')), szPair.substring(szPair.indexOf('=') + 1));
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    // Attributes live in htAttrs, so the dispatcher can read the ones the servlet set before the
    // include.
    HttpServletRequest req = (HttpServletRequest) fake(HttpServletRequest.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "getParameter": return htParams.get(a[0]);
        case "getAttribute": return htAttrs.get(a[0]);
        case "setAttribute": htAttrs.put(a[0], a[1]); return null;
        case "getMethod": return "GET";
        default: return null;
      }
    });
    HttpServletResponse resp = (HttpServletResponse) fake(HttpServletResponse.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "getWriter": return pw;
        // isCommitted returns a Boolean because a proxy returning null for a boolean method throws
        // NullPointerException; sendError writes "ERROR " and the status into the body.
        case "isCommitted": return Boolean.FALSE;
        case "sendError": pw.print("ERROR " + a[0]); return null;
        default: return null;
      }
    });
    m_servlet.service(req, resp);
    pw.flush();
    return sw.toString();
  }

  /**
   * Builds a dynamic proxy for one interface; h answers every method.
   */
  private static Object fake(Class c, java.lang.reflect.InvocationHandler h)
  {
    return Proxy.newProxyInstance(WcProviderTest.class.getClassLoader(), new Class[] { c }, h);
  }

  private static void params(NodeList nl, Hashtable ht)
  {
    for (int i = 0; i < nl.getLength(); i++)
      ht.put(text((Element) nl.item(i), "param-name"), text((Element) nl.item(i), "param-value"));
  }

  /**
   * Trimmed text of the first element with that tag; a missing tag throws NullPointerException.
   */
  private static String text(Document doc, String szTag)
  {
    return doc.getElementsByTagName(szTag).item(0).getTextContent().trim();
  }

  private static String text(Element e, String szTag)
  {
    return e.getElementsByTagName(szTag).item(0).getTextContent().trim();
  }
}
