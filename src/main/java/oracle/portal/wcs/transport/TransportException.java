package oracle.portal.wcs.transport;

import oracle.portal.wcs.WcException;

/**
 * Error while fetching a resource. The first argument is a message id of
 * WcExceptionConstants (WCS-5xx).
 */
public class TransportException extends WcException
{
  public TransportException(String szMsgId)
  {
    super(szMsgId);
  }

  /**
   * oArg is the message argument, for example the encoding name for WCS-501.
   */
  public TransportException(String szMsgId, Object oArg)
  {
    super(szMsgId, oArg);
  }

  public TransportException(String szMsgId, Throwable t)
  {
    super(szMsgId, t);
  }
}
