/*
 * Keeps the reader, content type and encodings for input contexts, leaving the byte source, URL,
 * open and close to subclasses. getReader wraps getInputStream in the response encoding on first
 * use and then returns that same reader.
 */
package oracle.portal.wcs.transport;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Keeps the reader, content type and encodings of an input context.
 */
public abstract class AbstractInputContext implements InputContext
{
  /**
   * Transient because a Reader is not serializable; after deserialization it is null, so the next
   * getReader builds a new one.
   */
  protected transient Reader m_r;
  protected String m_szContentType;
  protected String m_szRespEncoding;
  /**
   * Private, unlike the others, so subclasses reach the request encoding only through its
   * accessors.
   */
  private String m_szReqEncoding;

  /**
   * Reader over the input stream in the response encoding; built once.
   */
  public Reader getReader() throws TransportException
  {
    if (m_r == null)
    {
      String szEnc = getResponseEncoding();
      try
      {
        m_r = new InputStreamReader(getInputStream(), szEnc);
      }
      catch (UnsupportedEncodingException e)
      {
        // The failing encoding name goes into the message as its argument.
        throw new TransportException("WCS-501", szEnc);
      }
    }
    return m_r;
  }

  public String getContentType() throws TransportException
  {
    return m_szContentType;
  }

  public void setContentType(String szContentType)
  {
    m_szContentType = szContentType;
  }

  public String getResponseEncoding() throws TransportException
  {
    return m_szRespEncoding;
  }

  public void setResponseEncoding(String szEnc) throws TransportException
  {
    m_szRespEncoding = szEnc;
  }

  public String getRequestEncoding()
  {
    return m_szReqEncoding;
  }

  public void setRequestEncoding(String szEnc)
  {
    m_szReqEncoding = szEnc;
  }
}
