package oracle.portal.wcs.transport.http;

import oracle.portal.wcs.util.log.Logger;

/**
 * One stored browse request of a clipping, fetched by the provider. The
 * requests of a clipping are chained in the order they were browsed; the
 * last one is the page to clip.
 */
public class WcrHttpInputContext extends DefaultHttpInputContext
{
  /**
   * The chain's links. setPrevious sets both directions at once.
   */
  protected WcrHttpInputContext m_previous;
  protected WcrHttpInputContext m_next;

  public WcrHttpInputContext(HttpInputContext hic)
  {
    super(hic);
  }

  protected HttpTransportLiaison createHttpTransportLiaison()
  {
    Logger.instance.log("Provider : create HttpClientProviderTransportLiaison for URL = <" + getUrl() + ">");
    // Each stored request is sent through its own new HttpClientProviderTransportLiaison.
    return new HttpClientProviderTransportLiaison(this);
  }

  public boolean hasPrevious()
  {
    return m_previous != null;
  }

  public WcrHttpInputContext getPrevious()
  {
    return m_previous;
  }

  public WcrHttpInputContext getNext()
  {
    return m_next;
  }

  /**
   * Puts this request after the given one in the chain.
   */
  public void setPrevious(WcrHttpInputContext previous)
  {
    // Passing null makes this request the first of the chain; otherwise the given request's next
    // now points here.
    m_previous = previous;
    if (previous != null)
      previous.m_next = this;
  }
}
