/*
 * Checks how script on a clipped page is rewritten so it reads the clipped page rather than the
 * host. Location reads become string literals, and window.name and open statements are commented
 * out depending on render mode. Markup written by document.write goes through the browse map.
 * Script reaches the visitor as a script token through the HTML token handler map, or as an
 * attribute through the anchor handler. The request context supplies the base URI, render mode,
 * application URL and page model node.
 */
package oracle.portal.wcs.handler.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.engine.WcProviderEngine;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.handler.html.ATagHandler;
import oracle.portal.wcs.handler.html.HtmlOutputHandler;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;
import oracle.portal.wcs.handler.html.clipper.ClipShowHandlerMap;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.model.StudioUrlNode;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.transport.StringReaderInputContext;
import oracle.portal.wcs.transport.StringWriterOutputContext;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.js.JsParser;

import org.junit.Before;
import org.junit.Test;

public class DefaultJsActionVisitorTest
{
  /**
   * Port and query are present, so the tests show that href keeps both while hostname drops the
   * port.
   */
  private static final String PAGE = "http://pages.test:8080/dir/page.html?q=1";
  private DefaultRequestContext m_ctx;

  @Before
  public void setUp()
  {
    Logger.instance = new ConsoleLogger();
    m_ctx = new DefaultRequestContext(null)
    {
      public HandlerFactory getHandlerFactory()
      {
        return new HandlerFactory(new HtmlClipHandler(new ClipShowHandlerMap(false)), HtmlOutputHandler.getInstance());
      }
    };
    m_ctx.setBaseUri(PAGE);
    // Mode 3 for most tests; one test lowers it to 1 to show which open calls that mode keeps.
    m_ctx.setRenderMode(3);
  }

  /** A script element's body through the handler map, as the clip handler passes it. */
  private String script(String szJs) throws Exception
  {
    HtmlToken t = new HtmlToken(HtmlToken.SCRIPT, "script", szJs);
    // The handled token's text is the rewritten script body.
    return new HtmlTokenHandlerMap().handleToken(t, m_ctx).getText();
  }

  private static String commented(String szJs)
  {
    // The marker written after a replaced expression: the original source inside a tagged block
    // comment, with a space on each side.
    return " /* WCS_Commented " + szJs + " WCS_Commented */ ";
  }

  @Test
  public void testJavascriptLinkAndScriptReadTheClippedPage() throws Exception
  {
    HtmlToken t = new HtmlToken(HtmlToken.START_TAG, "a", "<a>");
    AttributeSet attrs = new AttributeSet();
    attrs.addAttribute("href", "javascript:alert(location.href)");
    t.setAttributeSet(attrs);
    new ATagHandler().handleToken(t, m_ctx);
    // In a javascript: URL the location read becomes the quoted page URL, followed by the
    // commented source, inside the alert call.
    assertEquals("javascript:alert('" + PAGE + "'" + commented("location.href") + ")", attrs.getAttribute("href"));

    assertEquals("var u = '" + PAGE + "'" + commented("window.location.href") + "; var h = 'pages.test'"
                 + commented("location.hostname") + ";",
                 script("var u = window.location.href; var h = location.hostname;"));
  }

  @Test
  public void testWindowNameAndOpenCalls() throws Exception
  {
    // Whole statements are commented out: the name assignment keeps its semicolon outside the
    // comment, while the open call's semicolon goes inside.
    assertEquals(commented("window.name = 'x'") + ";" + commented("window.open('p.html');"),
                 script("window.name = 'x';window.open('p.html');"));
    // an event attribute keeps its open call
    HtmlToken t = new HtmlToken(HtmlToken.START_TAG, "a", "<a>");
    AttributeSet attrs = new AttributeSet();
    attrs.addAttribute("onclick", "window.open('p.html')");
    t.setAttributeSet(attrs);
    new ATagHandler().handleToken(t, m_ctx);
    // An event attribute value is left exactly as written.
    assertEquals("window.open('p.html')", attrs.getAttribute("onclick"));
    // render mode 1 (the studio) keeps window.open but not document.open
    m_ctx.setRenderMode(1);
    // In mode 1 window.open stays and only the document.open statement is commented.
    assertEquals("window.open('p.html');\n" + commented("document.open();"),
                 script("window.open('p.html');\ndocument.open();"));
  }

  @Test
  public void testSyntaxErrorLeavesScriptAndPageRenders() throws Exception
  {
    // The first script cannot be parsed and must be written unchanged, location.href included. The
    // second script is still rewritten, and the clip closes normally.
    m_ctx.setInputContext(new StringReaderInputContext("<html><body><div><p>News</p>"
      + "<script>var u = location.href; if (a b) {</script><script>h = location.hostname;</script>"
      + "</div></body></html>", "UTF-8"));
    StringWriterOutputContext out = new StringWriterOutputContext();
    m_ctx.setOutputContext(out);
    m_ctx.setAttribute("REQUEST_CLIP_PATH", "/html[1]/body[1]/div[1]");
    m_ctx.setAttribute("REQUEST_CLIP_SIGNATURE", "News");
    WcProviderEngine.getInstance().processRequest(m_ctx);
    String szOut = out.getWriter().toString();
    assertTrue(szOut, szOut.endsWith("<div><p>News</p><script>var u = location.href; if (a b) {</script>"
                                     + "<script>h = 'pages.test'" + commented("location.hostname") + ";</script></div>"
                                     + "\n<!-- clip null ends -->\n"));
  }

  @Test
  public void testDocumentWriteMarkupThroughBrowseMap() throws Exception
  {
    m_ctx.setApplicationUrl("http://app.test/wcstudio/jsp/page.jsp");
    // The link target is resolved against the page's dir/ and passed URL-encoded as _orawcs_url on
    // the application URL; the unquoted class attribute is kept.
    String szOut = script("document.write('<a href=\"next.html\" class=x>next</a>');");
    assertTrue(szOut, szOut.startsWith("document.write('<a href=\"http://app.test/wcstudio/jsp/page.jsp?"));
    assertTrue(szOut, szOut.indexOf("_orawcs_url=http%3A%2F%2Fpages.test%3A8080%2Fdir%2Fnext.html") > 0);
    assertTrue(szOut, szOut.endsWith("\" class=x>next</a>');"));
    // a written form posts, and its inputs are listed in a hidden field escaped for the literal
    szOut = script("document.write(\"<form action='/s'><input name=q></form>\");");
    assertTrue(szOut, szOut.startsWith("document.write(\"<form method=post action='http://app.test/"));
    assertTrue(szOut, szOut.endsWith("<input name=q><input name=\\\"_orawcs_remote_param_list\\\" type=\\\"hidden\\\""
                                     + " value=\\\"q\\\"></form>\");"));
  }

  @Test
  public void testUnchangedScriptPrintsBackExactly() throws Exception
  {
    // Nothing here needs rewriting, but it is full of hard lexemes. There are HTML comment guards,
    // line and block comments, a regular expression with escaped slashes, string escapes, an
    // elided array slot, a carriage return, a tab and a conditional. It must come back byte for
    // byte.
    String szJs = "<!--\n/* lead */ function f(s) { // c\n  return s.replace(/\\/[a-z]+\\//g, \"\\\"\\u0041\\\\\") / 2\n}\r\n"
      + "var o = {'a': [1,, 2], b: f('it\\'s')}\t;x = a ? b : c\n//-->\n";
    assertEquals(szJs, script(szJs));
  }

  @Test
  public void testCommentingNodeHoldingComment() throws Exception
  {
    // The commented expression holds a block comment, so its closer becomes '* /' to keep the
    // outer comment from ending early; parsing the output must not fail.
    String szOut = script("window.name = /* old */ 'x';");
    assertEquals(commented("window.name = /* old * / 'x'") + ";", szOut);
    new JsParser(new StringReader(szOut)).parseScript();
  }

  @Test
  public void testLocationOnLeftOfAssignmentIsLeftAlone() throws Exception
  {
    // A location on the left of an assignment is a write and is not replaced.
    assertEquals("location.href = 'next.html';", script("location.href = 'next.html';"));
  }

  @Test
  public void testLocationPropertyKeepsTail() throws Exception
  {
    // Only location.href becomes a literal; the trailing .length stays after it, and the whole
    // source goes into the comment.
    assertEquals("n = '" + PAGE + "'.length" + commented("location.href.length") + ";",
                 script("n = location.href.length;"));
  }

  /**
   * A page model node whose input context reports the given URL as its effective URI.
   */
  private static StudioUrlNode node(final String szUrl, String szId)
  {
    return new StudioUrlNode(new StringReaderInputContext("", "UTF-8")
    {
      public String getEffectiveUri()
      {
        return szUrl;
      }
    }, szId);
  }

  @Test
  public void testStudioPathsNameFramesOfThePageModel() throws Exception
  {
    // top.html holds frames menu and main; main was followed to main2.html, the page rendered
    StudioUrlNode top = node("http://t.test/top.html", "0");
    // menu and main are named children of top, and main2 follows main as the page rendered; main2
    // becomes the request's node below.
    StudioUrlNode menu = node("http://t.test/menu.html", "1");
    menu.setName("menu");
    StudioUrlNode main = node("http://t.test/main.html", "2");
    main.setName("main");
    top.addChild(menu);
    top.addChild(main);
    StudioUrlNode main2 = node("http://t.test/main2.html", "3");
    main.addNext(main2);
    m_ctx.setAttribute("REQUEST_URL_NODE", main2);
    m_ctx.setBaseUri("http://t.test/main2.html");
    String szOut = script("a = top.location.href; b = parent.menu.location.pathname; c = self.location.href;"
                          + " d = opener.location.href; e = window.location.search");
    // top gives the root page. parent.menu finds the named child of the frame set above main2 and
    // keeps only its path. self and opener both give the rendered page. A search with no query is
    // empty.
    assertEquals("a = 'http://t.test/top.html'" + commented("top.location.href")
                 + "; b = '/menu.html'" + commented("parent.menu.location.pathname")
                 + "; c = 'http://t.test/main2.html'" + commented("self.location.href")
                 + "; d = 'http://t.test/main2.html'" + commented("opener.location.href")
                 + "; e = ''" + commented("window.location.search"), szOut);
    // a top page reached by a link is its own parent
    StudioUrlNode next = node("http://t.test/next.html", "4");
    // next follows top with no frame above it, so parent resolves to next itself.
    top.addNext(next);
    m_ctx.setAttribute("REQUEST_URL_NODE", next);
    m_ctx.setBaseUri("http://t.test/next.html");
    assertEquals("a = 'http://t.test/next.html'" + commented("parent.location.href"), script("a = parent.location.href"));
  }
}
