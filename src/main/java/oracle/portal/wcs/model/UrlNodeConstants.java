package oracle.portal.wcs.model;

/**
 * Constants of the URL node model.
 */
public interface UrlNodeConstants
{
}
