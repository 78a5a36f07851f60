package oracle.webclipping.data;

import java.io.Serializable;

/**
 * Root of the scraping data model; a visitor reaches each node through accept.
 */
public abstract class WcData implements Serializable
{
  /**
   * Subclasses override this so the handler's overload for their own class is chosen.
   */
  public Object accept(AbstractDataHandler h, Object data)
  {
    return h.handle(this, data);
  }
}
