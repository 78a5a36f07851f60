package oracle.portal.wcs.common;

/**
 * Window names. Nothing reads a constant by name yet.
 */
public interface WindowNameConstants
{
}
