package oracle.portal.wcs;

/**
 * Content type names. Nothing reads a constant by name yet.
 */
public interface ContentTypeConstants
{
}
