/*
 * Serves a shop page from a local HTTP server and saves a clipping of its first table, with a
 * scraping definition, to the test repository. It renders that clipping through the portlet
 * renderer, using proxy servlet request and response objects. The output is checked on the page
 * and in the single business log row, whose status, fuzzy flag and clip output carry the scraped
 * records. tearDown turns logging off, clears the repository and stops the server after each test.
 */
package oracle.portal.wcs.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.ScrapingDef;
import oracle.portal.wcs.repository.WcRepositoryTest;
import oracle.portal.wcs.transport.http.DefaultHttpInputContext;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;
import oracle.webclipping.data.WcResultSet;

import org.junit.After;
import org.junit.Test;

/**
 * Show of a clipping that carries a scraping definition, as the host calls it.
 */
public class WcPortletRendererScrapeTest
{
  /**
   * Three rows of two cells; the second name is split by a bold tag, and no row has a third cell.
   */
  private static final String TABLE = "<table>\n"
    + "<tr><td>Widget</td><td>1.50</td></tr>\n<tr><td><b>Big</b> Gadget</td><td>2.75</td></tr>\n"
    + "<tr><td>Gizmo</td><td>3.00</td></tr>\n</table>";
  /**
   * Expected tail of the logged clip output: the records in row order, the name joined across the
   * bold tag and stock empty.
   */
  private static final String RECORDS = "\nShop:\nproduct{name=Widget, price=1.50, stock=}\n"
    + "product{name=Big Gadget, price=2.75, stock=}\nproduct{name=Gizmo, price=3.00, stock=}";

  private HttpServer m_server;

  @After
  public void tearDown()
  {
    BusinessLogger.getInstance().setLogging(false);
    WcEngine.setRepository(null);
    m_server.stop(0);
  }

  /**
   * Saves a clipping of the first table of the page with its scraping definition, shows it and
   * returns the show's business log row: "status fuzzy" and clip output.
   */
  private String[] show(String szBody) throws Exception
  {
    WcRepositoryTest.setUpRepository("wcs");
    BusinessLogger.getInstance().setLogging(true);
    final byte[] arrbPage = ("<html><body><h1>Shop</h1>\n" + szBody + "</body></html>").getBytes("UTF-8");
    // Port 0 lets the system choose a free port, which is read back when the URL is built.
    m_server = HttpServer.create(new InetSocketAddress(0), 0);
    m_server.createContext("/", ex -> {
      ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
      // The declared length is the byte count of the UTF-8 page, matching what is written.
      ex.sendResponseHeaders(200, arrbPage.length);
      OutputStream os = ex.getResponseBody();
      os.write(arrbPage);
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
    // name takes all text under the first cell, price the first text node of the second cell, and
    // stock a third cell that no row has.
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
    WcEngine.getRepository().saveClippingDef(new DefaultClippingKey("1", "1", "inst", "PUBLIC"), cdef);

    // The request proxy gives an empty parameter map and a fixed request URL, and null for every
    // other method.
    HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletRequest.class}, (p, m, a) -> "getParameterMap".equals(m.getName()) ? new Hashtable()
        : "getRequestURL".equals(m.getName()) ? new StringBuffer("http://portal.example/providers/webclipping") : null);
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // Only getWriter answers; the output goes to the string writer, which is flushed before
    // reading.
    HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? pw : null);
    new WcPortletRenderer().render("1", "1", "inst", "PUBLIC", req, resp);
    pw.flush();
    String szOut = sw.toString();
    // The page shows empty cells rather than the scraped text, and carries no WCS- message id.
    assertTrue(szOut, szOut.contains("<td></td>") && !szOut.contains("Widget") && !szOut.contains("WCS-"));

    Connection conn = WcRepositoryTest.connect("wcs");
    // Exactly one log row is expected for the one show.
    ResultSet rs = conn.createStatement().executeQuery("select status, fuzzy, clip_output from wwwcp_render_log$");
    assertTrue(rs.next());
    String[] arrszLog = { rs.getInt(1) + " " + rs.getInt(2), rs.getString(3) };
    assertFalse(rs.next());
    conn.close();
    return arrszLog;
  }

  @Test
  public void showScrapesTheTableRowsIntoRecords() throws Exception
  {
    String[] arrszLog = show(TABLE);
    // Status 0 and fuzzy 0: the table is found at its saved path.
    assertEquals("0 0", arrszLog[0]);
    assertTrue(arrszLog[1], arrszLog[1].endsWith(RECORDS));
  }

  @Test
  public void aClipFoundAgainByFuzzyMatchIsScrapedOnce() throws Exception
  {
    // An extra table first moves the shop table to table[2], so it is found by fuzzy match (flag
    // 1). The records still end the log exactly as in the plain case.
    String[] arrszLog = show("<table><tr><td>Old</td><td>9.99</td></tr></table>\n" + TABLE);
    assertEquals("0 1", arrszLog[0]);
    assertTrue(arrszLog[1], arrszLog[1].endsWith(RECORDS));
  }
}
