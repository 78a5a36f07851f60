package oracle.portal.wcs.transport;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

/**
 * The source a page is read from. Its response data stays readable after
 * close(): a later read opens it again.
 */
public interface InputContext extends Serializable
{
  /**
   * Null for in-memory contexts such as StringReaderInputContext.
   */
  public String getUrl();

  public String getContentType() throws TransportException;

  public void setContentType(String szContentType);

  /**
   * Java encoding of the response, or null while it is not known.
   */
  public String getResponseEncoding() throws TransportException;

  public void setResponseEncoding(String szEnc) throws TransportException;

  public String getRequestEncoding();

  public void setRequestEncoding(String szEnc);

  public Reader getReader() throws TransportException;

  /**
   * The raw bytes of the response; AbstractInputContext decodes them in getReader.
   */
  public InputStream getInputStream() throws TransportException;

  public void open() throws TransportException;

  /**
   * StringReaderInputContext makes this a no-op.
   */
  public void close() throws TransportException;

  /**
   * URL of the response after redirects.
   */
  public String getEffectiveUri() throws TransportException;

  /**
   * Time the fetch took, in milliseconds.
   */
  public int getTimeConsumed();
}
