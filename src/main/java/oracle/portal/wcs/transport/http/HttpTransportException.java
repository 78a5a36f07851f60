/*
 * An HTTP transport error whose message can carry two extra arguments. The four-argument
 * constructors keep them in m_aArgs, and getMessage appends them in brackets after the message the
 * superclass builds.
 */
package oracle.portal.wcs.transport.http;

import oracle.portal.wcs.transport.TransportException;

/**
 * Error of the HTTP transport (WCS-510 to WCS-518). The arguments after the
 * first (URL, method, realm ...) are kept and shown in the message.
 */
public class HttpTransportException extends TransportException
{
  private Object[] m_aArgs;

  public HttpTransportException(String szMsgId)
  {
    super(szMsgId);
  }

  public HttpTransportException(String szMsgId, Object oArg)
  {
    super(szMsgId, oArg);
  }

  public HttpTransportException(String szMsgId, Throwable t)
  {
    super(szMsgId, t);
  }

  public HttpTransportException(String szMsgId, Throwable t, Object oArg1, Object oArg2)
  {
    super(szMsgId, t);
    m_aArgs = new Object[] {oArg1, oArg2};
  }

  public HttpTransportException(String szMsgId, Object oArg0, Object oArg1, Object oArg2)
  {
    super(szMsgId, oArg0);
    m_aArgs = new Object[] {oArg1, oArg2};
  }

  /**
   * With a base message "M" and arguments "u" and "GET", the result is "M [u, GET]".
   * String.valueOf turns a null base message into the text "null" rather than failing.
   */
  public String getMessage()
  {
    if (m_aArgs == null)
      return super.getMessage();
    StringBuffer sb = new StringBuffer(String.valueOf(super.getMessage()));
    sb.append(" [");
    for (int i = 0; i < m_aArgs.length; i++)
    {
      if (i > 0)
        sb.append(", ");
      sb.append(m_aArgs[i]);
    }
    return sb.append(']').toString();
  }
}
