package oracle.portal.wcs.request;

import oracle.portal.wcs.ClippingKey;

/**
 * Base of the studio request contexts.
 */
public abstract class DefaultStudioRequestContext extends DefaultRequestContext implements StudioRequestContext
{
  /**
   * Subclasses implement the StudioRequestContext methods; only the key goes to the base.
   */
  protected DefaultStudioRequestContext(ClippingKey key)
  {
    super(key);
  }
}
