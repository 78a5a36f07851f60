/*
 * Declares the per-request state that the engine and its handlers read and change: named
 * attributes, input and output contexts, base and remote URIs, render mode flags, and the clipping
 * key with its locale.
 */
package oracle.portal.wcs.request;

import java.util.Locale;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.OutputContext;

/**
 * The state of one request through the engine: key, contexts, attributes and render mode.
 */
public interface RequestContext
{
  /**
   * Attributes carry request data to the handlers; the provider context sets the clip id, path and
   * signature here, plus a scrape result set and data handler when the clipping has a scraping
   * definition.
   */
  public Object getAttribute(String szName);
  public void setAttribute(String szName, Object oValue);
  public void removeAttribute(String szName);

  public InputContext getInputContext();
  public OutputContext getOutputContext();
  public void setInputContext(InputContext inCtx);
  public void setOutputContext(OutputContext outCtx);

  public void setBaseUri(String szBaseUri);
  public String getBaseUri() throws WcException;

  public int getRenderMode() throws WcException;
  public void enableRenderMode(int nRenderMode) throws WcException;
  public void disableRenderMode(int nRenderMode) throws WcException;

  public ClippingKey getClippingKey();
  public Locale getLocale();
  public String getRemoteUri();

  /**
   * The handlers the engine drives for this request.
   */
  public HandlerFactory getHandlerFactory();
}
