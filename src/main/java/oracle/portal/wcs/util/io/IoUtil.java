/*
 * Dumps the contents of a Reader to the shared Logger instance for tracing, framed by header
 * lines. Each variant reads characters first, then writes three DEBUG messages: a start banner,
 * the collected text and an end banner. The variants differ only in how they read: the whole
 * stream in 512-character chunks, one bulk read of a given length, the whole stream one character
 * at a time, or a fixed number of single-character reads. Any exception from reading or logging is
 * caught and discarded, so callers never see a failure.
 */
package oracle.portal.wcs.util.io;

import java.io.Reader;

import oracle.portal.wcs.util.log.Logger;

/**
 * This class contains useful io methods.
 *
 */
public class IoUtil
{

  /**
   * Reads until end of stream, so the reader is fully consumed by the time the text is logged.
   */
  public static void traceReader(Reader r, String szHeader)
  {
    int iChunkSize = 512;
    char[] cBuff = new char[iChunkSize];
    int iRead = -1;
    StringBuffer sb = new StringBuffer();

    try
    {
      // Only the iRead characters actually filled are appended, since the last chunk is usually
      // shorter than 512.
      for(iRead = r.read(cBuff, 0, iChunkSize);iRead != -1; iRead = r.read(cBuff, 0, iChunkSize))
        sb.append(cBuff, 0, iRead);

      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" Start ------------>").toString());
      Logger.instance.log(sb.toString());
      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" End   ------------>").toString());
    }
    catch(Exception e)
    {
    }//end try
  }//end traceReader

  /**
   * Makes a single read call, which may return fewer than length characters; only what that one
   * call returns is logged.
   */
  public static void traceReader(Reader r, int length, String szHeader)
  {
    char[] cBuff = new char[length];
    int iRead = -1;
    StringBuffer sb = new StringBuffer();

    try
    {
      iRead = r.read(cBuff, 0, length);
      // At end of stream, the body is an empty string between the banners.
      if(iRead != -1) sb.append(cBuff, 0, iRead);

      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" Start ------------>").toString());
      Logger.instance.log(sb.toString());
      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" End   ------------>").toString());
    }
    catch(Exception e)
    {
    }//end try
  }//end traceReader

  public static void traceReaderByInt(Reader r, String szHeader)
  {
    int c = -1;
    StringBuffer sb = new StringBuffer();

    try
    {
      for(c = r.read();c != -1; c = r.read())
        sb.append((char)c);

      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" Start ------------>").toString());
      Logger.instance.log(sb.toString());
      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" End   ------------>").toString());
    }
    catch(Exception e)
    {
    }//end try
  }//end traceReaderByInt

  public static void traceReaderByInt(Reader r, int length, String szHeader)
  {
    int c = -1;
    StringBuffer sb = new StringBuffer();

    try
    {
      // Always calls read exactly length times; after end of stream, read returns -1 and those
      // results are skipped.
      for(int i=0;i<length;i++)
      {
        c = r.read();
        if(c != -1) sb.append((char)c);
      }//end for

      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" Start ------------>").toString());
      Logger.instance.log(sb.toString());
      Logger.instance.log(
          new StringBuffer().append("<--------- ").append(szHeader).
          append(" End   ------------>").toString());
    }
    catch(Exception e)
    {
    }//end try
  }//end traceReaderByInt

}//end class
