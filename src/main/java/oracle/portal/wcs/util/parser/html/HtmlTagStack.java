package oracle.portal.wcs.util.parser.html;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The open elements of a page being read, as StackTokens with their paths, and the text seen so
 * far from which the signatures are cut. A step of a path is tag[n], n counting the parent's
 * children of the same tag from 1, e.g. "/html[1]/body[1]/table[2]"; text is counted as tag
 * "text". The signature of an element is its text, blanks collapsed, as StackToken keeps it.
 */
public class HtmlTagStack
{
  /**
   * m_vctCounts always holds one entry more than m_vctOpen. The first entry counts top-level tags,
   * and there is one entry per open element for its children.
   */
  private Vector       m_vctOpen = new Vector();
  private Vector       m_vctCounts = new Vector();
  private StringBuffer m_sbText = new StringBuffer();

  public HtmlTagStack()
  {
    m_vctCounts.addElement(new Hashtable());
  }

  /**
   * Pushes a start tag, or gives a text token its path without keeping it open.
   */
  public StackToken push(HtmlToken t)
  {
    StackToken stk = new StackToken(t);
    Hashtable htCounts = (Hashtable)m_vctCounts.lastElement();
    Integer ICount = (Integer)htCounts.get(t.getTag());
    // Example: the third td under the same tr gets td[3].
    int iCount = ICount == null ? 1 : ICount.intValue() + 1;
    htCounts.put(t.getTag(), new Integer(iCount));
    // The parent path is "" at top level, so the first html gets "/html[1]".
    String szParent = m_vctOpen.isEmpty() ? "" : ((StackToken)m_vctOpen.lastElement()).getPath();
    stk.setPath(szParent + "/" + t.getTag() + "[" + iCount + "]");
    // One space separates the text of adjacent elements. The signature index is taken after it, so
    // no signature starts with it.
    if (m_sbText.length() > 0 && m_sbText.charAt(m_sbText.length() - 1) != ' ')
      m_sbText.append(' ');
    // Everything appended from here until pop, nested elements' text included, belongs to this
    // element's signature.
    stk.setSignatureBufferIdx(m_sbText.length());
    if (t.getType() == HtmlToken.TEXT)
    {
      addText(t.getText());
      // A text token is never left open and gets no counts table of its own.
      stk.setSignature(m_sbText.substring(stk.getSignatureBufferIdx()).trim());
    }
    else
    {
      m_vctOpen.addElement(stk);
      m_vctCounts.addElement(new Hashtable());
    }
    return stk;
  }

  /**
   * Pops the element an end tag closes, setting its signature; null when the tag does not close
   * the innermost open element.
   */
  public StackToken pop(HtmlToken t)
  {
    if (m_vctOpen.isEmpty())
      return null;
    StackToken stk = (StackToken)m_vctOpen.lastElement();
    // A mismatched end tag changes nothing. The stack relies on balanced input, which
    // HtmlTokenizer gives through its implied end tags.
    if (!stk.getTag().equals(t.getTag()))
      return null;
    m_vctOpen.removeElementAt(m_vctOpen.size() - 1);
    m_vctCounts.removeElementAt(m_vctCounts.size() - 1);
    // Example: " a \n b " inside a p yields the signature "a b".
    stk.setSignature(m_sbText.substring(stk.getSignatureBufferIdx()).trim());
    return stk;
  }

  private void addText(String szText)
  {
    for (int i = 0; i < szText.length(); i++)
    {
      char c = szText.charAt(i);
      if (Character.isWhitespace(c))
      {
        // A run of whitespace becomes one space, and none is written at the start of the buffer.
        if (m_sbText.length() > 0 && m_sbText.charAt(m_sbText.length() - 1) != ' ')
          m_sbText.append(' ');
      }
      else
      {
        m_sbText.append(c);
      }
    }
  }
}
