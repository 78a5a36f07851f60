// Stand-in for the portal framework's validation result (oracle.portal.provider.v2.utils.ValidationError):
// the messages ProviderAdapter.validate finds.
package oracle.portal.provider.v2.utils;

import java.util.List;
import java.util.Vector;

public class ValidationError
{
  private Vector m_vErrors = new Vector();

  public void addError(String szMsg)
  {
    m_vErrors.addElement(szMsg);
  }

  public List getErrors()
  {
    return m_vErrors;
  }
}
