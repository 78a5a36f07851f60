package oracle.portal.wcs.handler;

import java.io.IOException;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.parser.Token;

/**
 * Writes the tokens of a pass to the request's output context: preProcess before the first
 * token, each token, postProcess at the end.
 */
public abstract class OutputHandler
{
  protected OutputHandler()
  {
  }

  /**
   * Called once per pass, before the first token.
   */
  public abstract void preProcess(RequestContext reqCtx) throws WcException;

  public abstract void postProcess(RequestContext reqCtx) throws WcException;

  /**
   * Writes the token to the output context the request holds at this moment.
   */
  public void handleToken(RequestContext reqCtx, Token token) throws WcException
  {
    try
    {
      // The output context is read for each token, so a writer swapped mid-pass takes the
      // remaining tokens; an IOException becomes WCS-600.
      reqCtx.getOutputContext().getWriter().write(token.toString());
    }
    catch (IOException ioe)
    {
      throw new WcException("WCS-600", ioe);
    }
  }
}
