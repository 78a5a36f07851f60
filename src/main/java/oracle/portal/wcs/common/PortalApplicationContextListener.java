package oracle.portal.wcs.common;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.WcConnectionCacheImpl;
import oracle.portal.wcs.repository.WcPdk90240Repository;
import oracle.portal.wcs.repository.WcRepository;
import oracle.portal.wcs.repository.WcRepositoryUtils;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.log.PortalLogger;

/**
 * The listener web.xml registers: sets the Logger from the LoggerClass init parameter and hands a
 * PortalLogger the ServletContext, then does the base class's work.
 */
public class PortalApplicationContextListener extends ApplicationContextListener
{
  public void contextInitialized(ServletContextEvent sce)
  {
    ServletContext ctx = sce.getServletContext();
    // The logger is set before the base class runs, so the base class's startup logging already
    // goes through it.
    Logger.setClass(ctx.getInitParameter(SZ_LOGGER_CLASS));
    // Only a PortalLogger is given the ServletContext.
    if (Logger.instance instanceof PortalLogger)
    {
      ((PortalLogger)Logger.instance).setServletContext(ctx);
    }
    super.contextInitialized(sce);
  }

  /**
   * Builds the repository from the ApplicationContext's settings and hands it to the engine.
   */
  public static void setRepository()
  {
    try
    {
      // testDbConnection logs why a database is not usable
      int iStatus = WcRepositoryUtils.testDbConnection(ApplicationContext.getInstance());
      WcRepository wcr = null;
      // On a failed test the engine receives a null repository, which replaces any repository it
      // held before.
      if (iStatus == WcRepositoryUtils.DB_USER_TEST_SUCCEED)
      {
        wcr = new WcPdk90240Repository(new WcConnectionCacheImpl(WcRepositoryUtils.getDataSourceInfo()));
      }
      else
      {
        Logger.instance.log("WARNING", "Web Clipping Repository is not usable, database test result = " + iStatus);
      }
      WcEngine.setRepository(wcr);
    }
    catch (Exception e)
    {
      // The exception is logged, not thrown. If it came before WcEngine.setRepository, the engine
      // keeps its earlier repository.
      Logger.instance.log(e);
    }
  }
}
