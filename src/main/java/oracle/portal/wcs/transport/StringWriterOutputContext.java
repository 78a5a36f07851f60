package oracle.portal.wcs.transport;

import java.io.StringWriter;

/**
 * Output context collecting the text in memory; getWriter().toString() gives it.
 */
public class StringWriterOutputContext extends AbstractOutputContext
{
  public StringWriterOutputContext()
  {
    // A StringWriter lets clear() empty the collected text.
    m_wOut = new StringWriter();
  }
}
