package oracle.portal.wcs.request;

import java.util.Hashtable;

import oracle.portal.wcs.session.InvalidSessionException;
import oracle.portal.wcs.session.SessionContext;

/**
 * Request context of a studio request.
 */
public interface StudioRequestContext extends RequestContext
{
  /** the studio session of this request's clipping key */
  public SessionContext getSessionContext() throws InvalidSessionException;

  /** the studio request's parameters, name to String[] */
  public Hashtable getInputParams();

  /** the studio request's headers, lower-case name to String */
  public Hashtable getInputHeaders();
}
