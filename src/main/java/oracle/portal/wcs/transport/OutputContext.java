package oracle.portal.wcs.transport;

import java.io.Writer;

/**
 * Where a render writes its result.
 */
public interface OutputContext
{
  /**
   * Wrappers such as BufferedOutputContext return their own writer here.
   */
  public Writer getWriter();

  /** Throws away output not committed yet. */
  public void clear();

  /** Ends the output; called once at the end of a render. */
  public void commit();

  public String getContentType();

  public void setContentType(String szContentType);
}
