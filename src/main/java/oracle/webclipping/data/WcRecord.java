package oracle.webclipping.data;

/**
 * A named record of name-values; its short description is the record id.
 */
public class WcRecord extends AbstractIndexedRecord
{
  public WcRecord(String szName)
  {
    super(szName);
  }

  /**
   * Calls the WcRecord overload of handle.
   */
  public Object accept(AbstractDataHandler h, Object data)
  {
    return h.handle(this, data);
  }
}
