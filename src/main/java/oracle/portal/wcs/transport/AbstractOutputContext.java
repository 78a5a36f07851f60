/*
 * Keeps the writer and content type for output contexts; subclasses install the writer, as
 * StringWriterOutputContext does with a StringWriter.
 */
package oracle.portal.wcs.transport;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;

import oracle.portal.wcs.util.log.Logger;

/**
 * Output context over a Writer. Clearing is possible for a JspWriter (its
 * buffer) and a StringWriter; commit flushes.
 */
public abstract class AbstractOutputContext implements OutputContext
{
  protected Writer m_wOut;
  protected String m_szContentType;

  public Writer getWriter()
  {
    return m_wOut;
  }

  public void clear()
  {
    try
    {
      // Only these two writer types can discard text; output written to any other writer stays,
      // and an IOException here is logged rather than thrown.
      if (m_wOut instanceof JspWriter)
        ((JspWriter)m_wOut).clearBuffer();
      else if (m_wOut instanceof StringWriter)
        ((StringWriter)m_wOut).getBuffer().setLength(0);
    }
    catch (IOException ioe)
    {
      Logger.instance.log(ioe);
    }
  }

  public void commit()
  {
    try
    {
      // A null writer is skipped, so commit before a subclass sets one does nothing.
      if (m_wOut != null)
        m_wOut.flush();
    }
    catch (IOException ioe)
    {
      Logger.instance.log(ioe);
    }
  }

  public String getContentType()
  {
    return m_szContentType;
  }

  public void setContentType(String szContentType)
  {
    m_szContentType = szContentType;
  }
}
