package oracle.portal.wcs.engine;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.util.UrlUtil;

/**
 * Processes a stylesheet: every url(...) and @import "..." reference is made absolute against
 * where the stylesheet came from (its URL, or for style text in the page the page's base URI),
 * so it still points at the right place when the style shows in the portal.
 */
public class WcScriptEngine extends WcEngine
{
  private static final Pattern ms_patUrl =
    Pattern.compile("url\\(\\s*(['\"]?)([^'\")]*)\\1\\s*\\)|@import\\s+(['\"])([^'\"]*)\\3",
                    Pattern.CASE_INSENSITIVE);

  private static WcScriptEngine ms_self = new WcScriptEngine();

  public static WcScriptEngine getInstance()
  {
    return ms_self;
  }

  public void processRequest(RequestContext reqCtx) throws WcException
  {
    if ((reqCtx.getRenderMode() & RENDER_MODE_CHARSET) != 0)
    {
      // A charset-only pass writes nothing for a stylesheet.
      return;
    }
    InputContext inCtx = reqCtx.getInputContext();
    try
    {
      // Fallback order for the base: effective URI, then the fetched URL, then the request's base
      // URI.
      String szBase = inCtx.getEffectiveUri();
      if (szBase == null)
      {
        szBase = inCtx.getUrl();
      }
      if (szBase == null)
      {
        szBase = reqCtx.getBaseUri();
      }
      reqCtx.getOutputContext().getWriter().write(resolveUrls(readAll(inCtx), szBase));
    }
    catch (IOException ioe)
    {
      throw new WcException("WCS-600", ioe);
    }
    finally
    {
      inCtx.close();
    }
  }

  /**
   * The stylesheet with its references resolved against szBase.
   */
  public static String resolveUrls(String szCss, String szBase)
  {
    Matcher m = ms_patUrl.matcher(szCss);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      String szRepl;
      // Group 2 is set only by the url branch; it is "" for an empty url(), never null.
      if (m.group(2) != null)
      {
        String szUrl = m.group(2).trim();
        // data: URIs and empty references are left as written. A rewritten url() loses the spaces
        // inside its parentheses.
        szRepl = szUrl.startsWith("data:") || szUrl.length() == 0 ? m.group()
          : "url(" + m.group(1) + UrlUtil.resolveBaseUri(szBase, szUrl) + m.group(1) + ")";
      }
      else
      {
        szRepl = "@import " + m.group(3) + UrlUtil.resolveBaseUri(szBase, m.group(4).trim()) + m.group(3);
      }
      // The replacement is quoted so that $ or \ in a resolved URL is copied literally.
      m.appendReplacement(sb, Matcher.quoteReplacement(szRepl));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
