/*
 * A name with its values, dispatched to the handler's WcNameValue overload and printed as
 * name=v1,v2 with no spaces or braces; with no values it prints just "name=".
 */
package oracle.webclipping.data;

/**
 * A name with its values; element 0 is the value.
 */
public class WcNameValue extends AbstractIndexedRecord
{
  public WcNameValue(String szName)
  {
    super(szName);
  }

  public Object accept(AbstractDataHandler h, Object data)
  {
    return h.handle(this, data);
  }

  /**
   * name=value[,value...]
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer().append(m_szRecordName).append('=');
    for (int i = 0; i < size(); i++)
    {
      sb.append(i > 0 ? "," : "").append(get(i));
    }
    return sb.toString();
  }
}
