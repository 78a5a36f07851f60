package oracle.portal.wcs.provider;

import oracle.portal.wcs.session.TransportSessionContext;

/**
 * Transport session of a provider render; "new" marks a fresh server session.
 */
public interface ProviderTransportSessionContext extends TransportSessionContext
{
  public boolean isNew();

  public void setNew(boolean bNew);
}
