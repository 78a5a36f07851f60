package oracle.portal.wcs.common.html;

import java.util.Enumeration;

/**
 * A URL whose query parameters can be read one by one; toString gives the full URL.
 */
public interface MutableUrl
{
  public Enumeration getParameterNames();
  /**
   * In DefaultMutableUrl, a name given twice yields the value it was given first.
   */
  public String getParameter(String szName);
}
