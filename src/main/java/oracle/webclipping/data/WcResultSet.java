package oracle.webclipping.data;

/**
 * A named set of records.
 */
public class WcResultSet extends AbstractIndexedRecord
{
  public WcResultSet(String szName)
  {
    super(szName);
  }

  public Object accept(AbstractDataHandler h, Object data)
  {
    return h.handle(this, data);
  }

  /**
   * The set's name, then one record a line.
   */
  public String toString()
  {
    // Set "rs" with two records prints "rs:", then each record on its own line; an empty set
    // prints "rs:".
    StringBuffer sb = new StringBuffer().append(m_szRecordName).append(':');
    for (int i = 0; i < size(); i++)
    {
      sb.append('\n').append(get(i));
    }
    return sb.toString();
  }
}
