package oracle.portal.wcs.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.PortalApplicationContextListener;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.ScrapingDef;
import oracle.portal.wcs.transport.http.DefaultHttpInputContext;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;
import oracle.webclipping.data.WcResultSet;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Show of a clipping that carries a scraping definition, as the host calls it.
 */
public class WcPortletRendererScrapeTest
{
  private static final String DB = "jdbc:oracle:thin:@localhost:1521:WCS";
  private static final String PAGE = "<html><body><h1>Shop</h1>\n<table>\n"
    + "<tr><td>Widget</td><td>1.50</td></tr>\n<tr><td><b>Big</b> Gadget</td><td>2.75</td></tr>\n"
    + "<tr><td>Gizmo</td><td>3.00</td></tr>\n</table></body></html>";

  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();
  private HttpServer m_server;

  @After
  public void tearDown()
  {
    BusinessLogger.getInstance().setLogging(false);
    WcEngine.setRepository(null);
    m_server.stop(0);
  }

  @Test
  public void showScrapesTheTableRowsIntoRecords() throws Exception
  {
    System.setProperty("wcs.stub.db.dir", m_tmp.getRoot().getPath());
    Logger.instance = new ConsoleLogger();
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    ApplicationContext ac = ApplicationContext.getInstance();
    ac.setProperty("wcr.db.url", DB);
    ac.setProperty("wcr.db.username", "wcs");
    ac.setProperty("wcr.db.password", "wcs");
    Class.forName("oracle.jdbc.driver.OracleDriver");
    Connection conn = DriverManager.getConnection(DB, "wcs", "wcs");
    RunScript.execute(conn, new FileReader("src/main/resources/sql/wwwcp_schema.sql"));
    PortalApplicationContextListener.setRepository();
    BusinessLogger.getInstance().setLogging(true);

    m_server = HttpServer.create(new InetSocketAddress(0), 0);
    m_server.createContext("/", ex -> {
      byte[] arrb = PAGE.getBytes("UTF-8");
      ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
      ex.sendResponseHeaders(200, arrb.length);
      OutputStream os = ex.getResponseBody();
      os.write(arrb);
      os.close();
    });
    m_server.start();
    String szUrl = "http://" + InetAddress.getLocalHost().getHostName() + ":"
      + m_server.getAddress().getPort() + "/shop.html";

    Vector vct = new Vector();
    vct.add(new DefaultHttpInputContext(szUrl, new Hashtable(), new Hashtable(), "get"));
    ClippingDef cdef = new ClippingDef("/html[1]/body[1]/table[1]",
      "Widget 1.50 Big Gadget 2.75 Gizmo 3.00", "Shop", 10000, 0, vct);
    WcResultSet def = new WcResultSet("Shop");
    WcRecord r = new WcRecord("product");
    String[] arrszDef = { "/tr[*]/td[1]/**", "name", "/tr[*]/td[2]/text[1]", "price",
                          "/tr[*]/td[3]/text[1]", "stock" };
    for (int i = 0; i < arrszDef.length; i += 2)
    {
      WcNameValue nv = new WcNameValue(arrszDef[i]);
      nv.add(arrszDef[i + 1]);
      r.add(nv);
    }
    def.add(r);
    cdef.setScrapingDef(new ScrapingDef(def));
    WcEngine.getRepository().saveClippingDef(new oracle.portal.wcs.DefaultClippingKey("1", "1", "inst", "PUBLIC"), cdef);

    HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletRequest.class}, (p, m, a) -> "getParameterMap".equals(m.getName()) ? new Hashtable()
        : "getRequestURL".equals(m.getName()) ? new StringBuffer("http://portal.example/providers/webclipping") : null);
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? pw : null);
    new WcPortletRenderer().render("1", "1", "inst", "PUBLIC", req, resp);
    pw.flush();
    String szOut = sw.toString();
    assertTrue(szOut, szOut.contains("<td></td>") && !szOut.contains("Widget") && !szOut.contains("WCS-"));

    ResultSet rs = conn.createStatement().executeQuery("select status, clip_output from wwwcp_render_log$");
    assertTrue(rs.next());
    assertEquals(0, rs.getInt(1));
    String szLog = rs.getString(2);
    assertTrue(szLog, szLog.endsWith("\nShop:\nproduct{name=Widget, price=1.50, stock=}\n"
      + "product{name=Big Gadget, price=2.75, stock=}\nproduct{name=Gizmo, price=3.00, stock=}"));
    assertFalse(rs.next());
    conn.close();
  }
}
