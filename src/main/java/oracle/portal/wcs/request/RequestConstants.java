package oracle.portal.wcs.request;

/**
 * Constants shared by request contexts.
 */
public interface RequestConstants
{
}
