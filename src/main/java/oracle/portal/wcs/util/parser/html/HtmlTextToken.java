package oracle.portal.wcs.util.parser.html;

/**
 * Text between tags, kept raw (entities are not decoded).
 */
public class HtmlTextToken extends HtmlToken
{
  public HtmlTextToken(String szText)
  {
    // "text" is the tag that HtmlTagStack counts text under, e.g. "/p[1]/text[2]".
    super(TEXT, "text", szText);
  }
}
