package oracle.portal.wcs.transport.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.provider.ProviderTransportSessionContext;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.InlineClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.request.StudioRequestContext;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.AbstractInputContextFactory;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.util.HttpServletRequestUtil;
import oracle.portal.wcs.util.OrderedHashtable;
import oracle.portal.wcs.util.log.Logger;

/**
 * Builds the HTTP input contexts of the studio and the provider.
 */
public class HttpInputContextFactory extends AbstractInputContextFactory
{
  /**
   * A single shared instance. The constructor is protected, so callers go through getInstance.
   */
  private static HttpInputContextFactory ms_self = new HttpInputContextFactory();

  public static HttpInputContextFactory getInstance()
  {
    return ms_self;
  }

  protected HttpInputContextFactory()
  {
  }

  /**
   * The next browse request of the studio, from the studio request: the
   * remote URL and method the rewritten link or form carries, the form's own
   * fields (named in _orawcs_remote_param_list) and the browser's headers.
   * Null when the request names no remote URL.
   */
  public InputContext createInputContext(StudioRequestContext stmReqCtx, TransportSessionContext tsc)
  {
    // Browser headers are converted by HttpServletRequestUtil.toRemoteHeaders before being sent.
    return createInputContext(stmReqCtx.getInputParams(), tsc,
                              HttpServletRequestUtil.toRemoteHeaders(stmReqCtx.getInputHeaders()));
  }

  /**
   * As above from the parameters of a request (name to String[]) and the headers to send; also
   * the provider's inline clipping of a link followed in the portlet.
   */
  public InputContext createInputContext(Hashtable htInParams, TransportSessionContext tsc, Hashtable htHeaders)
  {
    String szUrl = firstValue(htInParams, "_orawcs_url");
    // A missing or blank URL yields no request; the provider then keeps its stored clipping.
    if (szUrl == null || szUrl.trim().length() == 0)
      return null;
    String szMethod = firstValue(htInParams, "_orawcs_method");

    Hashtable htParams = new OrderedHashtable();
    // Only fields named in the comma-separated list are forwarded, in list order. The tokenizer
    // drops empty names, so "a,,b" gives a and b.
    String szParamList = firstValue(htInParams, "_orawcs_remote_param_list");
    if (szParamList != null)
    {
      StringTokenizer st = new StringTokenizer(szParamList, ",");
      while (st.hasMoreTokens())
      {
        String szName = st.nextToken();
        Object oValue = htInParams.get(szName);
        // Names absent from the request are skipped. A plain value is wrapped in a one-element
        // array, so every value is a String[].
        if (oValue instanceof String[])
          htParams.put(szName, oValue);
        else if (oValue != null)
          htParams.put(szName, new String[] {oValue.toString()});
      }
    }
    // A missing or blank method defaults to "get"; any other method is passed on with its case
    // unchanged.
    return createInputContext(tsc, szUrl, (szMethod == null || szMethod.trim().length() == 0) ? "get" : szMethod,
                              htParams, htHeaders);
  }

  /**
   * Values may be String[] or String. An array gives its first element, and an empty one gives
   * null.
   */
  private static String firstValue(Hashtable ht, String szName)
  {
    Object oValue = (ht == null) ? null : ht.get(szName);
    if (oValue instanceof String[])
      return (((String[])oValue).length == 0) ? null : ((String[])oValue)[0];
    return (String)oValue;
  }

  /**
   * A request of the given method (any case) to a URL in a transport session;
   * htParams maps names to String[], htProps holds the request headers.
   * Either may be null.
   */
  public InputContext createInputContext(TransportSessionContext tsc, String szUrl, String szMethod,
                                         Hashtable htParams, Hashtable htProps)
  {
    // Null headers become an empty table; a null method from a direct call also becomes "get".
    DefaultHttpInputContext hic = new DefaultHttpInputContext(szUrl, htParams,
                                                              (htProps == null) ? new Hashtable() : htProps,
                                                              (szMethod == null) ? "get" : szMethod);
    hic.setSessionContext(tsc);
    return hic;
  }

  /**
   * The browse requests of a clipping, customizations applied, chained in
   * order on the provider's transport session (an inline clipping's after
   * those of the clipping it was reached from); returns the last one.
   */
  public InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params)
    throws NoClipDefFoundException, TransportException
  {
    if (clippingDef == null)
      throw new NoClipDefFoundException(null);
    // Customizations apply only to this clipping's own requests; those of earlier clippings are
    // replayed as stored.
    WcrHttpInputContext wic = chain(clippingDef.updateCusts(params), tsc, previousChain(clippingDef, tsc));
    // Null only when neither this clipping nor any earlier one has an input context.
    if (wic == null)
      throw new NoClipDefFoundException(clippingDef.getPath());
    Logger.instance.log("Provider input context : " + wic);
    return wic;
  }

  private static WcrHttpInputContext previousChain(ClippingDef cdef, ProviderTransportSessionContext tsc)
  {
    // Recursion ends at a def that is not inline or has no previous, so the oldest clipping's
    // requests come first.
    if (!(cdef instanceof InlineClippingDef) || !((InlineClippingDef)cdef).hasPrevious())
      return null;
    ClippingDef cdefPrevious = ((InlineClippingDef)cdef).getPrevious();
    return chain(cdefPrevious, tsc, previousChain(cdefPrevious, tsc));
  }

  private static WcrHttpInputContext chain(ClippingDef cdef, ProviderTransportSessionContext tsc,
                                           WcrHttpInputContext wic)
  {
    // Each stored request is wrapped and linked to the one before it. With no stored requests, the
    // incoming wic comes back as is.
    for (Enumeration e = cdef.getInputContexts(); e.hasMoreElements();)
    {
      WcrHttpInputContext wicNext = new WcrHttpInputContext((HttpInputContext)e.nextElement());
      wicNext.setSessionContext(tsc);
      wicNext.setPrevious(wic);
      wic = wicNext;
    }
    return wic;
  }

  /**
   * As above, the external application's login (cookies or credentials)
   * passed into the transport session first.
   */
  public InputContext createInputContext(ClippingDef clippingDef, ProviderTransportSessionContext tsc, Hashtable params,
                                         WcExternalPrincipal pi)
    throws NoClipDefFoundException, TransportException
  {
    // A login is passed only when a principal is given, and tsc must then be non-null.
    if (pi != null)
      tsc.pass(pi);
    return createInputContext(clippingDef, tsc, params);
  }

  /**
   * A resource of the page being rendered (a stylesheet), fetched with the
   * given request headers in the page's transport session.
   */
  public InputContext createInputContext(String url, TransportSessionContext tsc, Hashtable params, RequestContext reqCtx)
    throws WcException
  {
    // params go out as request headers with no request parameters, and the method is always get.
    return createInputContext(tsc, url, "get", null, params);
  }
}
