package oracle.portal.wcs.common;

/**
 * Studio client properties. Nothing reads a constant by name yet.
 */
public interface ClientPropertiesConstants
{
}
