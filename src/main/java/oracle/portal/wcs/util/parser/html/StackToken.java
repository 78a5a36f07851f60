/*
 * Node of the HTML parser's tag stack, holding a tag, its type and a snapshot of the token text.
 * Nodes link through m_next and carry depth, path, signature and signature-buffer index set by the
 * parser. Marks are bit flags that accumulate on one int.
 */
package oracle.portal.wcs.util.parser.html;

/**
 * The <code>StackToken</code> class represents a token item lies in
 * the tag stack.
 */
public class StackToken
{

  /**
   * Each mark is a distinct bit, so several marks can be combined on one token.
   */
  public final static int NOT_MARK       =  0x0001;
  public final static int SIGNATURE_MARK =  0x0002;
  public final static int SINGLE_MARK    =  0x0004;
  public final static int FULL_MARK      =  0x0008;
  public final static int PARTIAL_MARK   =  0x0010;
  public final static int CANDIDATE_MARK =  0x0020;
  /**
   * This is a length limit of 64 characters, not a mark bit.
   */
  public final static int MAX_SIG_LENGTH =  0x0040;

  protected String         m_szPath = null;
  protected String         m_szRelPath = null;
  protected String         m_szSignature = null;
  /**
   * Stays -1 until setSignatureBufferIdx is called.
   */
  protected int            m_iSigIdx  = -1;
  /**
   * Starts with the NOT_MARK bit set. Because setMark only ORs in bits, isMarked(NOT_MARK) remains
   * true after other marks are added.
   */
  protected int            m_iMarkType = NOT_MARK;
  protected String         m_szTag;
  protected String         m_szText;           // snapshot text for token
  protected int            m_iType;            // tag type
  protected StackToken     m_next;
  protected int            m_iDepth = 0;

  protected StackToken() {}

  protected StackToken(String szTag, int iType)
  {
    this();

    m_szTag    = szTag;
    m_iType    = iType;
  }

  /**
   * Copies the tag, type and text from the parsed token.
   */
  public StackToken(HtmlToken tk)
  {
    this(tk.getTag(), tk.getType());

    m_szText = tk.getText();
  }

  public String getText()
  {
    return m_szText;
  }

  public void setDepth(int iDepth)
  {
    m_iDepth = iDepth;
  }

  public int getDepth()
  {
    return m_iDepth;
  }

  public void setNext(StackToken next)
  {
    m_next = next;
  }

  public StackToken getNext()
  {
    return m_next;
  }

  public void setPath(String szPath)
  {
    m_szPath = szPath;
  }

  public void setRelativePath(String szPath)
  {
    m_szRelPath = szPath;
  }

  public String getPath()
  {
    return m_szPath;
  }

  // path to the token relative to the token stored in the signature
  public String getRelativePath()
  {
    return m_szRelPath;
  }

  public void setSignature(String szSig)
  {
    // signatures longer than MAX_SIG_LENGTH are truncated
    int iLength = szSig.length();
    // For example, a 100-character signature keeps only its first 64 characters.
    if( iLength > MAX_SIG_LENGTH )
    {
      m_szSignature = szSig.substring(0, MAX_SIG_LENGTH);
    }
    else
    {
      m_szSignature = szSig;
    }

  }

  public String getSignature()
  {
    return m_szSignature;
  }

  public boolean isMarked(int iMark)
  {
    // With a combined mask, returns true if any one of its bits is set.
    return (iMark & m_iMarkType) != 0;
  }

  protected void setMark(int iMark)
  {
    // Marks can only be added; nothing in this class clears them.
    m_iMarkType |= iMark;
  }

  public void setSignatureBufferIdx(int i)
  {
    m_iSigIdx = i;
  }

  public int getSignatureBufferIdx()
  {
    return m_iSigIdx;
  }


  /**
   * Tokens are equal when their tags are equal, regardless of text, depth, marks or signature.
   * This calls getTag() on this token, so the tag must be non-null.
   */
  public boolean equals(Object o)
  {
    if(o instanceof StackToken)
      return getTag().equals(((StackToken)o).getTag());
    else
      return false;
  }

  public String getTag()
  {
    return m_szTag;
  }

  public int getType()
  {
    return m_iType;
  }

  public String toString()
  {
    return m_szTag;
  }

}
