package oracle.portal.wcs.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import oracle.portal.wcs.util.log.Logger;

/**
 * Reader handed out before the response charset is known. Bytes are decoded
 * only as far as they are read (ISO-8859-1 until told otherwise), so
 * setEncoding applies to all text not read yet.
 */
public class EncodingNotSetInputStreamReader extends Reader
{
  private static final String DEFAULT_ENCODING = "ISO-8859-1";

  private InputStream m_is;
  private CharsetDecoder m_dec;
  private ByteBuffer m_bb = ByteBuffer.allocate(4096);
  private boolean m_bEof = false;
  private boolean m_bDone = false;

  public EncodingNotSetInputStreamReader(InputStream is)
  {
    m_is = is;
    m_dec = newDecoder(Charset.forName(DEFAULT_ENCODING));
    // Flipped once, so the empty buffer starts in read mode (limit 0), the state every later call
    // expects.
    m_bb.flip();
  }

  private static CharsetDecoder newDecoder(Charset cs)
  {
    return cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
  }

  /**
   * Switches the decoding of the text not read yet; an unknown encoding is
   * logged and ignored.
   */
  public void setEncoding(String szEnc)
  {
    // A null encoding keeps the current decoder.
    if (szEnc == null)
      return;
    try
    {
      // Bytes already buffered but not yet decoded are read with the new decoder.
      m_dec = newDecoder(Charset.forName(szEnc));
    }
    catch (Exception e)
    {
      Logger.instance.log("WARNING", "Unsupported encoding <" + szEnc + "> ignored");
    }
  }

  public int read(char[] acBuf, int iOff, int iLen) throws IOException
  {
    // Every read after close fails.
    if (m_is == null)
      throw new IOException("Stream closed");
    if (m_bDone)
      return -1;
    if (iLen == 0)
      return 0;
    CharBuffer cb = CharBuffer.wrap(acBuf, iOff, iLen);
    while (cb.position() == iOff)
    {
      // Refill while fewer than 8 bytes remain, so a multi-byte character split at the buffer end
      // gets its tail before decoding.
      if (m_bb.remaining() < 8)
      {
        if (!m_bEof)
          fill();
      }
      // Passing m_bEof means a trailing partial sequence is treated as malformed and replaced only
      // at the true end of input.
      m_dec.decode(m_bb, cb, m_bEof);
      if (m_bEof && cb.position() == iOff)
      {
        // Once input has ended, the decoder gives up any chars it still holds. If there are none,
        // the stream is over and m_bDone keeps later reads at -1.
        m_dec.flush(cb);
        if (cb.position() == iOff)
        {
          m_bDone = true;
          return -1;
        }
      }
    }
    return cb.position() - iOff;
  }

  private void fill() throws IOException
  {
    // compact moves the unread bytes to the front, the read fills the rest, and flip returns the
    // buffer to read mode.
    m_bb.compact();
    int iRead = m_is.read(m_bb.array(), m_bb.position(), m_bb.remaining());
    if (iRead < 0)
      m_bEof = true;
    else
      m_bb.position(m_bb.position() + iRead);
    m_bb.flip();
  }

  public void close() throws IOException
  {
    if (m_is != null)
      m_is.close();
    m_is = null;
  }
}
