/*
 * Runs the provider engine over one page held in a string. The request context's handler factory
 * pairs the HTML clip handler with the HTML output handler. Each test picks the clip through the
 * path and signature attributes, may add render mode bits and calls processRequest. It then reads
 * the written output and what the pass leaves on the request: base presence, match percentages,
 * the inside-clip state, or a clip exception and its message id. The last test calls the static
 * match-percentage function directly.
 */
package oracle.portal.wcs.engine;

import static org.junit.Assert.*;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.handler.html.HtmlOutputHandler;
import oracle.portal.wcs.handler.html.clipper.ClipCheckFailedException;
import oracle.portal.wcs.handler.html.clipper.ClipNotFoundException;
import oracle.portal.wcs.handler.html.clipper.ClipShowHandlerMap;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.transport.StringReaderInputContext;
import oracle.portal.wcs.transport.StringWriterOutputContext;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;

import org.junit.Before;
import org.junit.Test;

/**
 * One processing pass over a page in memory: URL resolution against a base tag, the render mode
 * bits, the clip checks and the match percentage.
 */
public class AbstractWcEngineTest
{
  private static final String PAGE = "<html><head><base href=\"dir/\">"
    + "<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-15\">"
    + "<style>td { background: url('img/a.png') }</style></head><body>"
    + "<div><p>Headlines of the day</p></div>"
    + "<div><p>Market report</p><link rel=\"alternate\" href=\"feed.xml\"></div></body></html>";

  private DefaultRequestContext m_rc;
  private StringWriterOutputContext m_out;

  @Before
  public void setUp() throws Exception
  {
    Logger.instance = new ConsoleLogger();
    m_rc = new DefaultRequestContext(null)
    {
      public HandlerFactory getHandlerFactory()
      {
        return new HandlerFactory(new HtmlClipHandler(new ClipShowHandlerMap(false)), HtmlOutputHandler.getInstance());
      }
    };
    // Base mode 1; the charset and locate tests add bits 256 and 512 on top with enableRenderMode.
    m_rc.setRenderMode(1);
    m_rc.setInputContext(new StringReaderInputContext(PAGE, "UTF-8")
    {
      public String getEffectiveUri()
      {
        return "http://site.example/page.html";
      }
    });
    m_out = new StringWriterOutputContext();
    m_rc.setOutputContext(m_out);
    clip("/html[1]/body[1]/div[2]", "Market report");
  }

  private void clip(String szPath, String szSignature)
  {
    m_rc.setAttribute("REQUEST_CLIP_PATH", szPath);
    m_rc.setAttribute("REQUEST_CLIP_SIGNATURE", szSignature);
  }

  @Test
  public void urlsResolveAgainstTheBaseTagOfThePageInEveryPass() throws Exception
  {
    // The same context is processed twice with the output cleared in between, so the asserted text
    // comes from the second pass and shows the reused request still honours the base tag.
    WcProviderEngine.getInstance().processRequest(m_rc);
    m_out.clear();
    WcProviderEngine.getInstance().processRequest(m_rc);
    String szOut = m_out.getWriter().toString();
    // Only the clip is written, between the clip markers. The base tag comes first in absolute
    // form, the style URL and link href are made absolute against it, and the first div and the
    // meta tag are left out.
    assertEquals("<!-- clip null starts -->\n<base href=\"http://site.example/dir/\">\n"
      + "<style>td { background: url('http://site.example/dir/img/a.png') }</style>"
      + "<div><p>Market report</p><link rel=\"alternate\" href=\"http://site.example/dir/feed.xml\"></div>"
      + "\n<!-- clip null ends -->\n", szOut);
    assertEquals(Boolean.TRUE, m_rc.getAttribute("REQUEST_BASE_PRESENT"));
    assertEquals(new Double(1.0), m_rc.getAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE"));
    assertEquals(new Integer(RenderConstants.RENDER_AFTER_CLIP), m_rc.getAttribute("REQUEST_INSIDE_CLIP"));
  }

  @Test
  public void theCharsetPassOnlyReportsTheMetaCharset() throws Exception
  {
    // The charset pass writes nothing and computes no match; it only hands the meta charset to the
    // encoding-found handler, after which the input context reports it as the response encoding.
    m_rc.enableRenderMode(256);
    m_rc.setAttribute("REQUEST_INPUT_CHARSET_FOUND_EVENT_HANDLER", new DefaultInputContextEncodingFoundEventHandler(m_rc));
    WcProviderEngine.getInstance().processRequest(m_rc);
    assertEquals("", m_out.getWriter().toString());
    assertEquals("ISO-8859-15", m_rc.getInputContext().getResponseEncoding());
    assertNull(m_rc.getAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE"));
  }

  @Test
  public void theLocatePassRecordsTheBestMatchAndWritesNothing() throws Exception
  {
    // Path div[3] does not exist and the signature has one letter more, so the locate pass must
    // choose div[2] and write its path and text back into the attributes.
    clip("/html[1]/body[1]/div[3]", "Market reports");
    m_rc.enableRenderMode(512);
    WcProviderEngine.getInstance().processRequest(m_rc);
    assertEquals("", m_out.getWriter().toString());
    assertEquals("/html[1]/body[1]/div[2]", m_rc.getAttribute("REQUEST_CLIP_PATH"));
    assertEquals("Market report", m_rc.getAttribute("REQUEST_CLIP_SIGNATURE"));
    double dPct = ((Double)m_rc.getAttribute("REQUEST_FUZZY_MATCHED_PERCENTAGE")).doubleValue();
    // Path term: 2.5 of 3 steps, since html and body match and div[3] against div[2] counts half.
    // Text term: 13 of 14 characters. The two are weighted a quarter and three quarters.
    assertEquals(0.25 * 2.5 / 3 + 0.75 * 13 / 14, dPct, 1e-9);

    // Mode 512 is still on; text this far from every element leaves no candidate, and the locate
    // pass throws not-found.
    clip("/html[1]/body[1]/div[2]", "Weather and sports");
    try
    {
      WcProviderEngine.getInstance().processRequest(m_rc);
      fail("no element is near enough");
    }
    catch (ClipNotFoundException e)
    {
      assertEquals("WCS-200", e.getMessageId());
    }
  }

  @Test
  public void aNormalPassFailsWhenThePathIsMissingOrItsTextDiffers() throws Exception
  {
    // Without the locate bit the path is taken as given: a missing element gives WCS-200, and an
    // existing element whose text differs from the signature gives WCS-201.
    clip("/html[1]/body[1]/div[3]", "Market report");
    try
    {
      WcProviderEngine.getInstance().processRequest(m_rc);
      fail("no element at the path");
    }
    catch (ClipNotFoundException e)
    {
      assertEquals("WCS-200", e.getMessageId());
    }
    clip("/html[1]/body[1]/div[1]", "Market report");
    try
    {
      WcProviderEngine.getInstance().processRequest(m_rc);
      fail("the text at the path is another");
    }
    catch (ClipCheckFailedException e)
    {
      assertEquals("WCS-201", e.getMessageId());
    }
  }

  @Test
  public void theMatchPercentageWeighsPathAQuarterAndTextThreeQuarters()
  {
    String szPath = "/html[1]/body[1]/table[2]";
    assertEquals(1.0, HtmlClipHandler.getMatchPercentage(szPath, "abcd", szPath, "abcd"), 1e-9);
    // Same tags with the last index off by one: 2.5 of 3 path steps plus full text.
    assertEquals(0.25 * 2.5 / 3 + 0.75, HtmlClipHandler.getMatchPercentage("/html[1]/body[1]/table[3]", "abcd", szPath, "abcd"), 1e-9);
    // A tag mismatch at the second step leaves one path step of three, and two of four characters
    // match.
    assertEquals(0.25 / 3 + 0.75 * 0.5, HtmlClipHandler.getMatchPercentage("/html[1]/div[1]/table[1]", "abxy", szPath, "abcd"), 1e-9);
    assertEquals(0.25, HtmlClipHandler.getMatchPercentage(szPath, "", szPath, "abcd"), 1e-9);
    // The root path with empty text, against an empty path and null signature, counts as a full
    // match.
    assertEquals(1.0, HtmlClipHandler.getMatchPercentage("/", "", "", null), 1e-9);
  }
}
