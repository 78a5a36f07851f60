package oracle.portal.wcs.transport;

import java.io.IOException;
import java.io.Writer;

/**
 * Passes all output on to the wrapped context and records a copy of it
 * (the clip written, for the business log).
 */
public class BufferedOutputContext implements OutputContext
{
  private OutputContext m_oc;
  private StringBuffer m_sbOutput = new StringBuffer();
  private Writer m_w;

  public BufferedOutputContext(OutputContext oc)
  {
    m_oc = oc;
    m_w = new Writer()
    {
      public void write(char[] acBuf, int iOff, int iLen) throws IOException
      {
        // Copy first, so the text is recorded even when the wrapped writer throws.
        m_sbOutput.append(acBuf, iOff, iLen);
        // Looked up on every write, so this follows whatever writer the wrapped context returns at
        // that moment.
        m_oc.getWriter().write(acBuf, iOff, iLen);
      }

      public void flush() throws IOException
      {
        m_oc.getWriter().flush();
      }

      public void close() throws IOException
      {
        // Closes the wrapped context's writer; the copy stays readable.
        m_oc.getWriter().close();
      }
    };
  }

  public OutputContext getOutputContext()
  {
    return m_oc;
  }

  /** The text written so far; kept after commit. */
  public StringBuffer getOutput()
  {
    return m_sbOutput;
  }

  public Writer getWriter()
  {
    return m_w;
  }

  public void clear()
  {
    // Drops the copy as well as the wrapped context's uncommitted output.
    m_sbOutput.setLength(0);
    m_oc.clear();
  }

  public void commit()
  {
    // Commit leaves the copy intact for getOutput.
    m_oc.commit();
  }

  public String getContentType()
  {
    return m_oc.getContentType();
  }

  public void setContentType(String szContentType)
  {
    m_oc.setContentType(szContentType);
  }
}
