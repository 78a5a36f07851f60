package oracle.webclipping.data;

/**
 * Visitor over the scraping data model, one handle per node class.
 */
public abstract class AbstractDataHandler
{
  /**
   * The overload is chosen by the argument's static type; each node's accept passes its own class.
   */
  public abstract Object handle(WcData d, Object data);

  public abstract Object handle(WcResultSet rs, Object data);

  public abstract Object handle(WcRecord r, Object data);

  public abstract Object handle(WcNameValue nv, Object data);
}
