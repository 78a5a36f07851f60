package oracle.portal.wcs.util.parser;

/**
 * A token of a parsed input. A handler may return a chain of tokens linked by setNext; whoever
 * writes them follows getNextToken.
 */
public abstract class Token
{
  protected int   m_iType;
  /**
   * Null ends the chain.
   */
  protected Token m_next;

  public int getType()
  {
    return m_iType;
  }

  public void setNext(Token next)
  {
    m_next = next;
  }

  public Token getNextToken()
  {
    return m_next;
  }

  /**
   * A new, unlinked token of the given type, of the same kind of input as this one.
   */
  public abstract Token createToken(int iType);
}
