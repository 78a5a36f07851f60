/*
 * Holds a style element as three tokens (start tag, body text and end tag) and writes them back
 * joined in that order. Its attributes live on the start token, so a replaced start token brings
 * its own attribute set.
 */
package oracle.portal.wcs.util.parser.html;

import oracle.portal.wcs.common.html.AttributeSet;

/**
 * A whole style element: its start tag, its text and its end tag.
 */
public class HtmlStyleToken extends HtmlToken
{
  private HtmlToken     m_start = new HtmlToken(START_TAG, "style", "<style>");
  private HtmlTextToken m_text  = new HtmlTextToken("");
  private HtmlToken     m_end   = new HtmlToken(END_TAG, "style", "</style>");

  public HtmlStyleToken()
  {
    super(STYLE, "style", null);
  }

  public HtmlStyleToken(HtmlToken start, String szText, HtmlToken end)
  {
    this();
    m_start = start;
    m_text.setText(szText);
    // A null end, as when the input stops before a closing style tag, keeps the default end tag,
    // so the output still closes the element.
    if (end != null)
      m_end = end;
  }

  public HtmlToken getStartToken()
  {
    return m_start;
  }

  public HtmlToken getTextToken()
  {
    return m_text;
  }

  public String getText()
  {
    return m_text.getText();
  }

  /**
   * Sets the body text of the style element.
   */
  public void setText(String szText)
  {
    m_text.setText(szText);
  }

  public AttributeSet getAttributeSet()
  {
    return m_start.getAttributeSet();
  }

  public void setAttributeSet(AttributeSet attrSet)
  {
    m_start.setAttributeSet(attrSet);
  }

  public String toString()
  {
    return m_start.toString() + m_text.toString() + m_end.toString();
  }
}
