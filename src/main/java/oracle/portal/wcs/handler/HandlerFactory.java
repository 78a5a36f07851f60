package oracle.portal.wcs.handler;

import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;

/**
 * The handlers a request context gives the engine: the clip handler, which picks the tokens of
 * the clip and runs its tag handlers on them, and the output handler that writes them.
 */
public class HandlerFactory
{
  private HtmlClipHandler m_clipHandler;
  private OutputHandler   m_outputHandler;

  /**
   * The studio engine makes a new factory for each render; its output handler is a shared
   * instance.
   */
  public HandlerFactory(HtmlClipHandler clipHandler, OutputHandler outputHandler)
  {
    m_clipHandler = clipHandler;
    m_outputHandler = outputHandler;
  }

  public HtmlClipHandler getClipHandler()
  {
    return m_clipHandler;
  }

  public OutputHandler getOutputHandler()
  {
    return m_outputHandler;
  }
}
