/*
 * Turns a page into tokens on demand: scan reads one construct at the cursor and may queue several
 * tokens, and nextToken hands them out in order, scanning again only when the queue is empty. A
 * stack of open tag names tracks nesting; matching end tags, start tags that imply a close, and
 * the end of input pop it and queue implied end tokens. Void and self-closed start tags get an
 * implied end at once. Each queued start tag is thus followed in time by an end token, and
 * raw-text bodies are read whole right after their start tag.
 */
package oracle.portal.wcs.util.parser.html;

import java.util.Vector;

import oracle.portal.wcs.common.html.AttributeSet;

/**
 * Splits an HTML page into tokens. Tag and attribute names are made lower case; text, comments
 * and attribute values stay as written. The script body is one token, a style element one
 * HtmlStyleToken. Elements are kept nested: an element the source leaves open is closed by
 * implied end tokens (when a parent closes, when a sibling that cannot nest starts, at the end of
 * the input), and a void element or one written as <tag/> is followed by an implied end token.
 */
public class HtmlTokenizer
{
  /**
   * Start tags of these never go on the open stack; an implied end token follows them at once.
   */
  private static final String[] ms_arrszVoid = {
    "area", "base", "basefont", "br", "col", "embed", "frame", "hr", "img", "input", "isindex",
    "link", "meta", "param", "wbr"};
  /**
   * The body of these, up to their own end tag, is one token with no markup parsed inside it;
   * script gives a SCRIPT token, the others text.
   */
  private static final String[] ms_arrszRaw = {"script", "textarea", "title", "xmp"};
  private static final String[] ms_arrszBlock = {
    "p", "div", "table", "ul", "ol", "dl", "pre", "form", "blockquote", "hr", "h1", "h2", "h3",
    "h4", "h5", "h6", "address", "center", "fieldset"};

  private String m_szIn;
  /**
   * Cursor into m_szIn; each read method leaves it just past what it consumed.
   */
  private int    m_iPos = 0;
  private Vector m_vctOpen = new Vector();
  /**
   * Tokens made but not yet returned. One scan can queue several, such as implied ends before a
   * start tag.
   */
  private Vector m_vctPending = new Vector();

  public HtmlTokenizer(String szIn)
  {
    m_szIn = szIn == null ? "" : szIn;
  }

  /**
   * The next token, or null at the end of the input.
   */
  public HtmlToken nextToken()
  {
    while (m_vctPending.isEmpty())
    {
      if (m_iPos >= m_szIn.length())
      {
        if (m_vctOpen.isEmpty())
          return null;
        // At the end of input, each pass closes one element, innermost first: closeTo(size - 1)
        // pops nothing and popOpen pops the top.
        closeTo(m_vctOpen.size() - 1);
        popOpen();
      }
      else
      {
        scan();
      }
    }
    return (HtmlToken)m_vctPending.remove(0);
  }

  private void scan()
  {
    int iStart = m_iPos;
    if (m_szIn.startsWith("<!--", iStart))
    {
      // An unterminated comment runs to the end of the input.
      int iEnd = m_szIn.indexOf("-->", iStart + 4);
      m_iPos = iEnd < 0 ? m_szIn.length() : iEnd + 3;
      add(new HtmlToken(HtmlToken.COMMENT, null, m_szIn.substring(iStart, m_iPos)));
    }
    else if (m_szIn.startsWith("<!", iStart) || m_szIn.startsWith("<?", iStart))
    {
      int iEnd = m_szIn.indexOf('>', iStart);
      m_iPos = iEnd < 0 ? m_szIn.length() : iEnd + 1;
      add(new HtmlToken(HtmlToken.DECLARATION, null, m_szIn.substring(iStart, m_iPos)));
    }
    else if (m_szIn.startsWith("</", iStart) && isLetter(iStart + 2))
    {
      endTag(readEndTag());
    }
    else if (m_szIn.charAt(iStart) == '<' && isLetter(iStart + 1))
    {
      startTag(readStartTag());
    }
    else
    {
      // Starting one past the cursor makes a '<' that opens no markup part of the text and ensures
      // the cursor always moves; "a < b" is one text token.
      int iEnd = iStart + 1;
      while (iEnd < m_szIn.length() && !(m_szIn.charAt(iEnd) == '<' && startsMarkup(iEnd)))
        iEnd++;
      m_iPos = iEnd;
      add(new HtmlTextToken(m_szIn.substring(iStart, iEnd)));
    }
  }

  private boolean startsMarkup(int i)
  {
    return isLetter(i + 1) || m_szIn.startsWith("</", i) && isLetter(i + 2)
      || m_szIn.startsWith("<!", i) || m_szIn.startsWith("<?", i);
  }

  private boolean isLetter(int i)
  {
    return i < m_szIn.length() && Character.isLetter(m_szIn.charAt(i));
  }

  private String readName()
  {
    int iStart = m_iPos;
    while (m_iPos < m_szIn.length())
    {
      char c = m_szIn.charAt(m_iPos);
      if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=')
        break;
      m_iPos++;
    }
    return m_szIn.substring(iStart, m_iPos).toLowerCase();
  }

  private void skipSpace()
  {
    while (m_iPos < m_szIn.length() && Character.isWhitespace(m_szIn.charAt(m_iPos)))
      m_iPos++;
  }

  private HtmlToken readEndTag()
  {
    int iStart = m_iPos;
    m_iPos += 2;
    String szTag = readName();
    // Anything between the name and '>' is skipped but kept in the token's text.
    int iEnd = m_szIn.indexOf('>', m_iPos);
    m_iPos = iEnd < 0 ? m_szIn.length() : iEnd + 1;
    return new HtmlToken(HtmlToken.END_TAG, szTag, m_szIn.substring(iStart, m_iPos));
  }

  private HtmlToken readStartTag()
  {
    int iStart = m_iPos;
    m_iPos++;
    HtmlToken t = new HtmlToken(HtmlToken.START_TAG, readName(), null);
    AttributeSet attrSet = new AttributeSet();
    while (m_iPos < m_szIn.length())
    {
      skipSpace();
      if (m_iPos >= m_szIn.length())
        break;
      char c = m_szIn.charAt(m_iPos);
      if (c == '>')
      {
        m_iPos++;
        break;
      }
      if (m_szIn.startsWith("/>", m_iPos))
      {
        t.setEmpty(true);
        m_iPos += 2;
        break;
      }
      // A lone '/' or a stray '=' is skipped, so the loop always advances.
      if (c == '/' || c == '=')
      {
        m_iPos++;
        continue;
      }
      String szName = readName();
      // An attribute written without '=' gets the value "".
      String szValue = "";
      skipSpace();
      if (m_iPos < m_szIn.length() && m_szIn.charAt(m_iPos) == '=')
      {
        m_iPos++;
        skipSpace();
        szValue = readValue();
      }
      // The first of duplicate attributes wins: <a href=x href=y> keeps x.
      if (!attrSet.isDefined(szName))
        attrSet.addAttribute(szName, szValue);
    }
    t.setAttributeSet(attrSet);
    // The text keeps the tag as written; toString rebuilds it from the attribute set instead.
    t.setText(m_szIn.substring(iStart, m_iPos));
    return t;
  }

  private String readValue()
  {
    if (m_iPos >= m_szIn.length())
      return "";
    char cQuote = m_szIn.charAt(m_iPos);
    if (cQuote == '"' || cQuote == '\'')
    {
      int iEnd = m_szIn.indexOf(cQuote, m_iPos + 1);
      if (iEnd < 0)
        iEnd = m_szIn.length();
      String szValue = m_szIn.substring(m_iPos + 1, iEnd);
      // An unterminated quote runs to the end of the input, and the cursor is capped at its
      // length.
      m_iPos = Math.min(iEnd + 1, m_szIn.length());
      return szValue;
    }
    int iStart = m_iPos;
    // An unquoted value ends only at whitespace or '>', so "<a href=x/>" gives the value "x/" and
    // the tag is not marked empty.
    while (m_iPos < m_szIn.length() && !Character.isWhitespace(m_szIn.charAt(m_iPos))
           && m_szIn.charAt(m_iPos) != '>')
      m_iPos++;
    return m_szIn.substring(iStart, m_iPos);
  }

  /**
   * Text up to the end tag of a raw text element, which is left to be read next.
   */
  private String readRawText(String szTag)
  {
    int iStart = m_iPos;
    int iEnd = m_szIn.indexOf("</", m_iPos);
    // Skips every "</" not followed by the tag (in any case) and then a non-letter-or-digit: in a
    // script, "</b>" and "</scripts" are skipped, "</SCRIPT>" ends the body. The cursor stops at
    // that "</", so the next scan reads it as the end tag.
    while (iEnd >= 0 && !(m_szIn.regionMatches(true, iEnd + 2, szTag, 0, szTag.length())
                          && !isLetterOrDigit(iEnd + 2 + szTag.length())))
      iEnd = m_szIn.indexOf("</", iEnd + 2);
    m_iPos = iEnd < 0 ? m_szIn.length() : iEnd;
    return m_szIn.substring(iStart, m_iPos);
  }

  private boolean isLetterOrDigit(int i)
  {
    return i < m_szIn.length() && Character.isLetterOrDigit(m_szIn.charAt(i));
  }

  private void startTag(HtmlToken t)
  {
    String szTag = t.getTag();
    // Runs first, so any implied end tokens are queued before the new start tag.
    closeImplied(szTag);
    // A style element is never put on the open stack; a self-closed style tag is handled like any
    // other empty tag.
    if ("style".equals(szTag) && !t.isEmpty())
    {
      String szText = readRawText(szTag);
      HtmlToken end = null;
      // The cursor is short of the end only when readRawText found the closing style tag.
      if (m_iPos < m_szIn.length())
        end = readEndTag();
      add(new HtmlStyleToken(t, szText, end));
      return;
    }
    add(t);
    if (t.isEmpty() || in(szTag, ms_arrszVoid))
    {
      HtmlToken end = new HtmlToken(HtmlToken.END_TAG, szTag, "");
      end.setImplied(true);
      add(end);
      return;
    }
    // Pushed before the raw body is read, so the end tag scanned next finds it open.
    m_vctOpen.addElement(szTag);
    if (in(szTag, ms_arrszRaw))
    {
      String szText = readRawText(szTag);
      // An empty raw body queues no token.
      if (szText.length() > 0)
      {
        if ("script".equals(szTag))
          add(new HtmlToken(HtmlToken.SCRIPT, "script", szText));
        else
          add(new HtmlTextToken(szText));
      }
    }
  }

  private void endTag(HtmlToken t)
  {
    // lastIndexOf picks the innermost open element with that tag: with [div, p, b] open, "</div>"
    // queues implied ends for b, then p, then the written div end.
    int i = m_vctOpen.lastIndexOf(t.getTag());
    if (i < 0)
    {
      // stray end tag: written out, closes nothing
      add(t);
      return;
    }
    closeTo(i);
    m_vctOpen.removeElementAt(i);
    add(t);
  }

  /**
   * Closes the elements a new start tag ends: cells by a cell or row, rows by a row or table
   * section, list items, options, definition terms, and an open paragraph by a block.
   */
  private void closeImplied(String szTag)
  {
    String[] arrszClose = null;
    String[] arrszStop = null;
    if ("td".equals(szTag) || "th".equals(szTag))
    {
      arrszClose = new String[] {"td", "th"};
      arrszStop = new String[] {"tr", "table"};
    }
    else if ("tr".equals(szTag))
    {
      arrszClose = new String[] {"tr"};
      arrszStop = new String[] {"table", "tbody", "thead", "tfoot"};
    }
    else if ("tbody".equals(szTag) || "thead".equals(szTag) || "tfoot".equals(szTag))
    {
      arrszClose = new String[] {"tbody", "thead", "tfoot"};
      arrszStop = new String[] {"table"};
    }
    else if ("li".equals(szTag))
    {
      arrszClose = new String[] {"li"};
      arrszStop = new String[] {"ul", "ol"};
    }
    else if ("option".equals(szTag))
    {
      arrszClose = new String[] {"option"};
      arrszStop = new String[] {"select"};
    }
    else if ("dt".equals(szTag) || "dd".equals(szTag))
    {
      arrszClose = new String[] {"dt", "dd"};
      arrszStop = new String[] {"dl"};
    }
    if (arrszClose != null)
    {
      // Searches from the innermost element outward, and a stop element ends the search. With
      // [table, tr, td, b] open, a new td pops b and then td; with [table, tr] open it closes
      // nothing.
      for (int i = m_vctOpen.size() - 1; i >= 0; i--)
      {
        String szOpen = (String)m_vctOpen.elementAt(i);
        if (in(szOpen, arrszClose))
        {
          closeTo(i);
          popOpen();
          return;
        }
        if (in(szOpen, arrszStop))
          return;
      }
    }
    else if (in(szTag, ms_arrszBlock) && !m_vctOpen.isEmpty() && "p".equals(m_vctOpen.lastElement()))
    {
      popOpen();
    }
  }

  /**
   * Closes every open element above position i with implied end tokens.
   */
  private void closeTo(int i)
  {
    // Element i itself stays open; the caller decides whether to pop it.
    while (m_vctOpen.size() > i + 1)
      popOpen();
  }

  private void popOpen()
  {
    String szTag = (String)m_vctOpen.remove(m_vctOpen.size() - 1);
    HtmlToken end = new HtmlToken(HtmlToken.END_TAG, szTag, "");
    end.setImplied(true);
    add(end);
  }

  private void add(HtmlToken t)
  {
    m_vctPending.addElement(t);
  }

  private static boolean in(String sz, String[] arrsz)
  {
    // Exact comparison; this works because readName lower-cases every tag name and the lists are
    // in lower case.
    for (int i = 0; i < arrsz.length; i++)
    {
      if (arrsz[i].equals(sz))
        return true;
    }
    return false;
  }
}
