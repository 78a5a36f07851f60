package oracle.portal.wcs.common;

/**
 * The concrete ApplicationContext named in web.xml and used outside a web application.
 */
public class DefaultApplicationContext extends ApplicationContext
{
}
