package oracle.portal.wcs.transport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Input context over a text already in memory (the CSS of a style tag).
 * There is nothing to open or close, and every read starts at the beginning.
 */
public class StringReaderInputContext extends AbstractInputContext
{
  private String m_szText;

  public StringReaderInputContext(String szText, String szEncoding)
  {
    // Null text reads as empty.
    m_szText = (szText == null) ? "" : szText;
    m_szRespEncoding = szEncoding;
  }

  public Reader getReader() throws TransportException
  {
    // A new reader on each call, so the text can be read from the start any number of times.
    return new StringReader(m_szText);
  }

  public InputStream getInputStream() throws TransportException
  {
    // Without a response encoding the bytes are UTF-8. getReader ignores the encoding, since the
    // text is already chars.
    String szEnc = (m_szRespEncoding == null) ? "UTF-8" : m_szRespEncoding;
    try
    {
      return new ByteArrayInputStream(m_szText.getBytes(szEnc));
    }
    catch (UnsupportedEncodingException e)
    {
      // WCS-501 carries the encoding name.
      throw new TransportException("WCS-501", szEnc);
    }
  }

  /** No source URL. */
  public String getUrl()
  {
    return null;
  }

  /** The text is in memory: nothing to open. */
  public void open() throws TransportException
  {
  }

  /** The text stays readable: nothing to close. */
  public void close() throws TransportException
  {
  }

  public String getEffectiveUri() throws TransportException
  {
    return null;
  }

  public int getTimeConsumed()
  {
    return 0;
  }
}
