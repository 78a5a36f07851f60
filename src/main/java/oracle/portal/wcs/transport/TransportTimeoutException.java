package oracle.portal.wcs.transport;

/**
 * Thrown as a tunneled exception when a Timeout during the transport operation occurs.<br> 
 * Used for transport operation which supports the Timeout feature.
 */
public class TransportTimeoutException extends TransportException  {

      /**
       * Both constructors use message key WCS-507. The second also keeps the underlying cause.
       */
      public TransportTimeoutException(){
        super("WCS-507");
      }

      /**
       * @param e tunneled Throwable
       */
      public TransportTimeoutException(Throwable e){
        super("WCS-507", e);  
      }
    
}
