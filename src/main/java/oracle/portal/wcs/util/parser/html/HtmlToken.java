package oracle.portal.wcs.util.parser.html;

import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.util.parser.Token;

/**
 * A token of an HTML page. Types are bit values: 1 start tag, 2 end tag, 4 text, 8 comment,
 * 16 declaration (doctype, processing instruction), 32 script body, 512 style element.
 * Implied tokens come from the parser closing elements the source left open; they are never
 * written out.
 */
public class HtmlToken extends Token
{
  public static final int START_TAG   = 1;
  public static final int END_TAG     = 2;
  public static final int TEXT        = 4;
  public static final int COMMENT     = 8;
  public static final int DECLARATION = 16;
  public static final int SCRIPT      = 32;
  public static final int STYLE       = 512;

  protected String       m_szTag;
  protected String       m_szText;
  protected AttributeSet m_attrSet;
  protected boolean      m_bImplied = false;
  protected boolean      m_bEmpty = false;

  /**
   * Tag and text are null here, so toString of a non-tag token gives "".
   */
  public HtmlToken(int iType)
  {
    m_iType = iType;
  }

  public HtmlToken(int iType, String szTag, String szText)
  {
    this(iType);
    m_szTag = szTag;
    m_szText = szText;
  }

  /**
   * Type 512 gives an HtmlStyleToken, any other a plain token.
   */
  public Token createToken(int iType)
  {
    return iType == STYLE ? new HtmlStyleToken() : new HtmlToken(iType);
  }

  public String getTag()
  {
    return m_szTag;
  }

  public void setTag(String szTag)
  {
    m_szTag = szTag;
  }

  /**
   * The source text of the token: the text itself for text, comment and script tokens, the tag
   * as written for tags.
   */
  public String getText()
  {
    return m_szText;
  }

  public void setText(String szText)
  {
    m_szText = szText;
  }

  public AttributeSet getAttributeSet()
  {
    return m_attrSet;
  }

  public void setAttributeSet(AttributeSet attrSet)
  {
    m_attrSet = attrSet;
  }

  public boolean isImplied()
  {
    return m_bImplied;
  }

  public void setImplied(boolean bImplied)
  {
    m_bImplied = bImplied;
  }

  /**
   * A start tag written as <tag/>.
   */
  public boolean isEmpty()
  {
    return m_bEmpty;
  }

  public void setEmpty(boolean bEmpty)
  {
    m_bEmpty = bEmpty;
  }

  /**
   * The token as it goes to the output; tags are written from their current attribute set.
   */
  public String toString()
  {
    switch (m_iType)
    {
      case START_TAG:
        // The attribute set's text is written right after the tag name, with no separator added
        // here.
        return "<" + m_szTag + (m_attrSet == null ? "" : m_attrSet.toString())
          + (m_bEmpty ? " />" : ">");
      case END_TAG:
        // An end tag is rebuilt from its tag, so "</TD >" is written "</td>". toString does not
        // look at isImplied, so the writer has to skip implied tokens.
        return "</" + m_szTag + ">";
      default:
        return m_szText == null ? "" : m_szText;
    }
  }
}
