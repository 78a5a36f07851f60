/*
 * Checks URL helpers on fixed strings: resolving relative references, parsing host and port in
 * agreement with HTTPClient.URI, parsing authentication challenges, comparing cookie sets, and
 * round-tripping query parameters. Only static methods are called, and no server is needed.
 */
package oracle.portal.wcs.util;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.servlet.http.Cookie;

import org.junit.Test;

/**
 * URL resolution and the header rules of the HTTP transport.
 */
public class UrlUtilTest
{
  @Test
  public void relativeUrlsResolveAgainstTheBase()
  {
    String szBase = "http://h.example/a/b/page.html?x=1#top";
    // "../" climbs from /a/b/ to /a/. A query-only reference keeps the path and drops the
    // fragment. A scheme-relative reference takes http from the base. A null base returns the
    // reference unchanged, and a null reference returns the base whole.
    assertEquals("http://h.example/a/c.css", UrlUtil.resolveBaseUri(szBase, "../c.css"));
    assertEquals("http://h.example/a/b/page.html?y=2", UrlUtil.resolveBaseUri(szBase, "?y=2"));
    assertEquals("http://other.example/p", UrlUtil.resolveBaseUri(szBase, "//other.example/p"));
    assertEquals("https://s.example/", UrlUtil.resolveBaseUri(szBase, "https://s.example/"));
    assertEquals("/rel", UrlUtil.resolveBaseUri(null, "/rel"));
    assertEquals(szBase, UrlUtil.resolveBaseUri(szBase, null));
  }

  @Test
  public void hostAndPortAgreeWithHttpClientUri() throws Exception
  {
    String[] aszUrls = {"http://H.example/x", "http://h.example:80/x", "https://h.example/", "http://h.example:8080/"};
    for (int i = 0; i < aszUrls.length; i++)
    {
      HTTPClient.URI uri = new HTTPClient.URI(aszUrls[i]);
      assertEquals(uri.getHost(), UrlUtil.getHostname(aszUrls[i]));
      // Both getPort overloads must agree for every URL, and https without a port gives 443.
      assertEquals(UrlUtil.getPort(uri), UrlUtil.getPort(aszUrls[i]));
    }
    assertEquals(443, UrlUtil.getPort("https://h.example/"));
    assertEquals(80, UrlUtil.getPort("http://h.example:80/x"));
  }

  @Test
  public void authChallengeParametersUnquoted()
  {
    Hashtable ht = HttpServletRequestUtil.parseHttpAuthChallengeResponse(
      "Realm=\"a, \\\"b\\\"\", nonce=\"n1\",qop=\"auth,auth-int\", stale=false");
    assertEquals("a, \"b\"", ht.get("realm"));
    assertEquals("n1", ht.get("nonce"));
    assertEquals("auth,auth-int", ht.get("qop"));
    assertEquals("false", ht.get("stale"));
  }

  @Test
  public void cookieStateComparesNamesAndValuesInAnyOrder()
  {
    Cookie[] a = {new Cookie("a", "1"), new Cookie("b", "2")};
    assertTrue(HttpServletRequestUtil.isEqual(a, new Cookie[] {new Cookie("b", "2"), new Cookie("a", "1")}));
    assertFalse(HttpServletRequestUtil.isEqual(a, new Cookie[] {new Cookie("a", "1"), new Cookie("b", "3")}));
    // Null against a non-empty array is unequal, but null and an empty array count as equal.
    assertFalse(HttpServletRequestUtil.isEqual(a, null));
    assertTrue(HttpServletRequestUtil.isEqual(null, new Cookie[0]));
  }

  @Test
  public void queryParamsRoundTripInOrder()
  {
    // Trace: the repeated z values are grouped in first-seen order, and %C3%A9 is decoded and then
    // re-encoded as the same bytes. The lone "%" in "bad%" is kept literally and comes back as
    // %25.
    Hashtable ht = UrlUtil.stringToParams("z=1&a=%C3%A9&z=2&bad%=x");
    assertEquals("z=1&z=2&a=%C3%A9&bad%25=x", UrlUtil.paramsToString(ht));
    // removeParam drops every "a" and keeps the fragment; appendParam inserts before the fragment
    // and encodes the space as "+".
    assertEquals("http://h/p?b=2#f", UrlUtil.removeParam("http://h/p?a=1&b=2&a=3#f", "a"));
    assertEquals("http://h/p?b=2&c=a+b#f", UrlUtil.appendParam("http://h/p?b=2#f", "c", "a b"));
  }
}
