package oracle.portal.wcs.util.parser.js;

import java.util.Vector;

/**
 * Base of the JsToken* parse tree nodes. Besides the tree links a node keeps its source text in
 * pieces: the image printed before its first child, the text between its children and the end
 * image printed after its last child. Whitespace and comments in front of a node belong to the
 * text of its parent, so a node's text starts with its first token. Printing a tree gives back
 * the script exactly, but for what visitors changed.
 */
public class SimpleNode implements Node
{
  protected Node m_parent;
  protected Node[] m_children;

  private Token m_tFirst;
  private Token m_tLast;
  /**
   * Set only by jjtClose; jjtSetLastToken splits text only for a node that was closed.
   */
  private boolean m_bClosed = false;
  /**
   * True when the parser read no token for this node; such a node has no first or last token of
   * its own.
   */
  private boolean m_bEmpty = false;
  private String m_szImage = "";
  private String m_szEndImage = "";
  /**
   * Holds one entry between each pair of neighbouring children, so a node with n children has n-1
   * entries (none when n is 0).
   */
  private String[] m_aszBetween = new String[0];
  private boolean m_bCommented = false;

  /** The generated node classes call these; a node's kind is its class. */
  public SimpleNode(int i)
  {
  }

  public SimpleNode(JsParser p, int i)
  {
  }

  public void jjtOpen()
  {
  }

  /** Only a node made in the tree is closed; a conditional node (#X(>1)) left out is not. */
  public void jjtClose()
  {
    m_bClosed = true;
  }

  public void jjtSetParent(Node n)
  {
    m_parent = n;
  }

  public Node jjtGetParent()
  {
    return m_parent;
  }

  /**
   * Grows the array to i+1 slots, so slots below i stay null until their child is added.
   */
  public void jjtAddChild(Node n, int i)
  {
    if (m_children == null)
    {
      m_children = new Node[i + 1];
    }
    else if (i >= m_children.length)
    {
      Node c[] = new Node[i + 1];
      System.arraycopy(m_children, 0, c, 0, m_children.length);
      m_children = c;
    }
    m_children[i] = n;
  }

  public Node jjtGetChild(int i)
  {
    return m_children[i];
  }

  public int jjtGetNumChildren()
  {
    return (m_children == null) ? 0 : m_children.length;
  }

  public Object jjtAccept(JsParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

  public Object childrenAccept(JsParserVisitor visitor, Object data)
  {
    for (int i = 0; i < jjtGetNumChildren(); ++i)
    {
      m_children[i].jjtAccept(visitor, data);
    }
    return data;
  }

  /** Called when the node is opened, with its first token. */
  public void jjtSetFirstToken(Token t)
  {
    m_tFirst = t;
  }

  /**
   * Called when the node is closed, its children in place: splits the source text the node
   * covers into image, text between the children and end image.
   */
  public void jjtSetLastToken(Token tLast)
  {
    // A conditional node that was left out of the tree keeps its empty text.
    if (!m_bClosed)
    {
      return;
    }
    // The token after tLast is this node's own first token, so no token was read for it.
    if (tLast.next == m_tFirst)
    {
      // nothing read: the node sits in front of m_tFirst and has no text
      m_bEmpty = true;
      return;
    }
    m_tLast = tLast;
    Vector vctText = new Vector();
    StringBuffer sb = new StringBuffer();
    Token t = m_tFirst;
    int iNum = jjtGetNumChildren();
    for (int i = 0; i < iNum; i++)
    {
      SimpleNode child = (SimpleNode)m_children[i];
      // Tokens up to the child's first token belong to the text in front of that child.
      while (t != null && t != child.m_tFirst)
      {
        appendToken(sb, t);
        t = t.next;
      }
      // The whitespace and comments before a child's first token belong to this node, because a
      // child's text starts with its first token. When the child starts at this node's own first
      // token, that text belongs to this node's parent instead.
      if (!child.m_bEmpty && t != m_tFirst)
      {
        sb.append(getSpecialText(t));
      }
      vctText.addElement(sb.toString());
      sb.setLength(0);
      // Moves past the child's tokens; an empty child covers none, so t stays where it is.
      if (!child.m_bEmpty)
      {
        t = child.m_tLast.next;
      }
    }
    // Whatever follows the last child, up to and including tLast, becomes the end image.
    while (t != null && t != tLast.next)
    {
      appendToken(sb, t);
      t = t.next;
    }
    vctText.addElement(sb.toString());

    m_szImage = (String)vctText.firstElement();
    // With no children, vctText holds one entry, which becomes the image. With 2 children it holds
    // 3 entries: the image, one between text and the end image.
    m_szEndImage = (iNum == 0) ? "" : (String)vctText.lastElement();
    m_aszBetween = new String[Math.max(iNum - 1, 0)];
    for (int i = 0; i < m_aszBetween.length; i++)
    {
      m_aszBetween[i] = (String)vctText.elementAt(i + 1);
    }
  }

  private void appendToken(StringBuffer sb, Token t)
  {
    // The text in front of the node's first token is held by its parent, so it is left out here.
    if (t != m_tFirst)
    {
      sb.append(getSpecialText(t));
    }
    sb.append(t.image);
  }

  /** Whitespace and comments read in front of the token. */
  private static String getSpecialText(Token t)
  {
    Token s = t.specialToken;
    if (s == null)
    {
      return "";
    }
    // specialToken points backwards, so this walks back to the earliest special token and then
    // collects forward along next.
    while (s.specialToken != null)
    {
      s = s.specialToken;
    }
    StringBuffer sb = new StringBuffer();
    for (; s != null && s != t; s = s.next)
    {
      sb.append(s.image);
    }
    return sb.toString();
  }

  /**
   * Whitespace and comments in front of the node's first token; printed in front of a tree's
   * root, as no parent holds them.
   */
  public String getLeadingText()
  {
    // An empty node has no first token of its own, so it has no leading text.
    return (m_bEmpty || m_tFirst == null) ? "" : getSpecialText(m_tFirst);
  }

  public String getImage()
  {
    return m_szImage;
  }

  public void setImage(String szImage)
  {
    m_szImage = szImage;
  }

  public String getEndImage()
  {
    return m_szEndImage;
  }

  public void setEndImage(String szEndImage)
  {
    m_szEndImage = szEndImage;
  }

  /** The node's current source text: image, the children with the text between them, end image. */
  public String getString()
  {
    StringBuffer sb = new StringBuffer();
    print(sb);
    return sb.toString();
  }

  private void print(StringBuffer sb)
  {
    sb.append(m_szImage);
    int iNum = jjtGetNumChildren();
    for (int i = 0; i < iNum; i++)
    {
      ((SimpleNode)m_children[i]).print(sb);
      // The text after the last child is printed as the end image, not as a between entry.
      if (i < m_aszBetween.length)
      {
        sb.append(m_aszBetween[i]);
      }
    }
    sb.append(m_szEndImage);
  }

  public String toString()
  {
    return getString();
  }

  public void setCommented()
  {
    m_bCommented = true;
  }

  public boolean isCommented()
  {
    return m_bCommented;
  }

  /** False once this node or one of its ancestors is commented out. */
  public boolean isCommentable()
  {
    if (m_bCommented)
    {
      return false;
    }
    // A node cannot be commented out when it is already commented out or when any of its ancestors
    // is.
    return (m_parent == null) || ((SimpleNode)m_parent).isCommentable();
  }

  /**
   * Breaks every comment end in the subtree's text, so the subtree can be wrapped in one block
   * comment: block comments do not nest.
   */
  public void clearMultiLineComments()
  {
    m_szImage = breakCommentEnd(m_szImage);
    m_szEndImage = breakCommentEnd(m_szEndImage);
    for (int i = 0; i < m_aszBetween.length; i++)
    {
      m_aszBetween[i] = breakCommentEnd(m_aszBetween[i]);
    }
    for (int i = 0; i < jjtGetNumChildren(); i++)
    {
      ((SimpleNode)m_children[i]).clearMultiLineComments();
    }
  }

  private static String breakCommentEnd(String sz)
  {
    int idx = sz.indexOf("*/");
    if (idx < 0)
    {
      return sz;
    }
    StringBuffer sb = new StringBuffer();
    int iStart = 0;
    for (; idx >= 0; idx = sz.indexOf("*/", iStart))
    {
      sb.append(sz.substring(iStart, idx)).append("* /");
      iStart = idx + 2;
    }
    return sb.append(sz.substring(iStart)).toString();
  }
}
