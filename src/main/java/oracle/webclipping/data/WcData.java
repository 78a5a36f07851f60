package oracle.webclipping.data;

import java.io.Serializable;

/**
 * Root of the scraping data model; a visitor reaches each node through accept.
 */
public abstract class WcData implements Serializable
{
  /**
   * Each concrete class calls the handler's handle overload for its own class.
   */
  public abstract Object accept(AbstractDataHandler h, Object data);
}
