package oracle.portal.wcs.request;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.handler.html.HtmlOutputHandler;
import oracle.portal.wcs.handler.html.clipper.ClipShowHandlerMap;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.handler.html.scrape.HtmlScrapeHandler;
import oracle.portal.wcs.handler.html.scrape.ScrapeDataHandler;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.provider.http.HttpClientProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.InlineClippingDef;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.transport.http.HttpInputContextFactory;
import oracle.webclipping.data.WcResultSet;

/**
 * The request context of a portlet instance shown by the provider. It holds the instance's
 * clipping definition from the repository (with the instance's customizations) and renders in
 * the clipping's render type, with its clip id, path and signature as request attributes.
 * For an inline clipping (render type 3) a request naming _orawcs_url shows that page instead,
 * as an InlineClippingDef chained to the stored one; links inside the clip lead back to the
 * portlet through the application URL.
 */
public class DefaultProviderRequestContext extends DefaultRequestContext
{
  /**
   * Handler factories are static, so every request context of this class shares them.
   * ClipShowHandlerMap gets false here and true for inline clippings.
   */
  private static HandlerFactory ms_hfPortlet = new HandlerFactory(
    new HtmlClipHandler(new ClipShowHandlerMap(false)), HtmlOutputHandler.getInstance());
  private static HandlerFactory ms_hfInline = new HandlerFactory(
    new HtmlClipHandler(new ClipShowHandlerMap(true)), HtmlOutputHandler.getInstance());
  private static HandlerFactory ms_hfScrape = new HandlerFactory(
    HtmlScrapeHandler.getInstance(), HtmlOutputHandler.getInstance());

  private ClippingDef m_cdef;
  private ProviderTransportSessionContext m_ptsc;
  private String m_szRemoteUri;

  /**
   * @param htParams the parameters of the portal request, name to String[]
   * @param szRemoteUri the URL of the portal page showing the portlet
   */
  public DefaultProviderRequestContext(ClippingKey key, Hashtable htParams, String szRemoteUri)
    throws WcException
  {
    super(key);
    // A missing parameter table becomes empty, so the inline lookup below finds no _orawcs_url and
    // the stored clipping is rendered.
    m_htInputParams = htParams == null ? new Hashtable() : htParams;
    m_szRemoteUri = szRemoteUri;
    ClippingDef cdef;
    try
    {
      cdef = WcEngine.getRepository().findClippingDef(key);
    }
    catch (SQLException e)
    {
      // Repository failures surface as WCS-300, with the SQLException as cause.
      throw new WcException("WCS-300", e);
    }
    // Only inline clippings (render type 3) can switch to a followed link. The transport session
    // gets the stored clipping's timeout.
    if (cdef.getRenderType() == 3)
    {
      // the page of a link followed in the portlet (_orawcs_url, _orawcs_method and the form
      // fields named in _orawcs_remote_param_list)
      HttpInputContext hic = (HttpInputContext)HttpInputContextFactory.getInstance().createInputContext(
        m_htInputParams, getTransportSessionContext(cdef), null);
      // Null when the request names no _orawcs_url; the stored clipping is then rendered
      // unchanged.
      if (hic != null)
        cdef = createInlineClippingDef(cdef, hic);
    }
    // From here on cdef is the def actually rendered. For a followed link that is the inline def,
    // whose path is "/" but whose id is copied from the stored one.
    m_cdef = cdef;
    setRenderMode(cdef.getRenderType());
    setAttribute("REQUEST_CLIP_ID", String.valueOf(cdef.getClippingId()));
    setAttribute("REQUEST_CLIP_PATH", cdef.getPath());
    setAttribute("REQUEST_CLIP_SIGNATURE", cdef.getSignature());
    // A scraping def also switches getHandlerFactory to the scrape handlers, whatever the render
    // type. A new result set per request keeps results of different renders apart.
    if (cdef.getScrapingDef() != null)
    {
      // the clip's text is scraped into a fresh result set
      setAttribute("REQUEST_SCRAPE_RESULTSET", new WcResultSet(cdef.getTitle()));
      setAttribute("REQUEST_SCRAPE_DATAHANDLER", new ScrapeDataHandler(cdef.getScrapingDef()));
    }
  }

  /**
   * The linked page as a whole-page clipping.
   */
  private InlineClippingDef createInlineClippingDef(ClippingDef cdef, HttpInputContext hic)
  {
    // The linked page is always a whole-page clip at path "/". Title, timeout and expiration come
    // from the clipping it was reached from.
    InlineClippingDef icdef = new InlineClippingDef("/", "", cdef.getTitle(), cdef.getTimeout(),
                                                    cdef.getExpiration(), hic);
    // Same clipping id, so REQUEST_CLIP_ID names the stored clipping rather than the link.
    icdef.setClippingId(cdef.getClippingId());
    // The back link lets HttpInputContextFactory replay the earlier pages' requests before this
    // one.
    icdef.setPrevious(cdef);
    // The forward link is set only when cdef is itself an InlineClippingDef, so the chain can be
    // walked both ways.
    if (cdef instanceof InlineClippingDef)
    {
      ((InlineClippingDef)cdef).setNext(icdef);
    }
    return icdef;
  }

  public ClippingDef getClippingDef()
  {
    return m_cdef;
  }

  /**
   * The transport session of this render (one per request context), its timeout the clipping's.
   */
  public ProviderTransportSessionContext getTransportSessionContext(ClippingDef cdef)
  {
    // Created on the first call and reused for every later call on this context.
    if (m_ptsc == null)
    {
      m_ptsc = new HttpClientProviderTransportSessionContext(getClippingKey());
    }
    // The timeout is reset on every call, so the session carries the timeout of the def passed in
    // last.
    m_ptsc.setTimeout(cdef.getTimeout());
    return m_ptsc;
  }

  public String getRemoteUri()
  {
    return m_szRemoteUri;
  }

  public HandlerFactory getHandlerFactory()
  {
    // Scraping takes precedence over the render type.
    if (m_cdef.getScrapingDef() != null)
    {
      return ms_hfScrape;
    }
    return m_cdef.getRenderType() == 3 ? ms_hfInline : ms_hfPortlet;
  }
}
