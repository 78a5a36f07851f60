package oracle.portal.wcs.engine;

import java.nio.charset.Charset;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.log.Logger;

/**
 * Stores the charset the page names on the request's input context.
 */
public class DefaultInputContextEncodingFoundEventHandler
{
  private RequestContext m_reqCtx;

  public DefaultInputContextEncodingFoundEventHandler(RequestContext reqCtx)
  {
    m_reqCtx = reqCtx;
  }

  /**
   * Returns whether the charset was taken; one Java does not know is ignored.
   */
  public boolean encodingFound(String szCharset) throws WcException
  {
    boolean bSupported;
    try
    {
      // Charset.isSupported throws for an illegal or null name; both count as unsupported.
      bSupported = Charset.isSupported(szCharset);
    }
    catch (IllegalArgumentException e)
    {
      bSupported = false;
    }
    if (!bSupported)
    {
      Logger.instance.log("WARNING", "Unsupported charset <" + szCharset + "> in the page is ignored.");
      return false;
    }
    Logger.instance.log("charset found in the page: " + szCharset);
    // The canonical name is stored, for example "UTF-8" when the page says "utf8".
    m_reqCtx.getInputContext().setResponseEncoding(Charset.forName(szCharset).name());
    return true;
  }
}
