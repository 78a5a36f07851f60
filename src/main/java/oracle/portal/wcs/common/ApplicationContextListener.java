/*
 * Sets up and tears down webclipping-wide singletons as a servlet context listener. On startup it
 * reads web.xml init parameters to choose the ApplicationContext and BusinessLogger classes,
 * registers a DMS variable builder named after the servlet context, and sets the business-logging
 * flag. On shutdown it destroys the repository, cancels the session cleaner timer and then
 * destroys the logger, each step guarded so a failure does not skip the rest.
 */
package oracle.portal.wcs.common;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.WcRepository;
import oracle.portal.wcs.session.SessionContextManager;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.stats.DmsVariableBuilder;
import oracle.portal.wcs.util.stats.VariableBuilder;
import oracle.portal.wcs.util.stats.VariableFactory;

public abstract class ApplicationContextListener implements ServletContextListener
{

  /**
   * Names of servlet context init parameters; SZ_APPCTX_CLASS and SZ_BIZLOGGER_CLASS hold fully
   * qualified class names and SZ_LOGBIZ a true/false flag.
   */
  public static final String SZ_APPCTX_CLASS = "oracle.webclipping.ApplicationContextClass";
  public static final String SZ_LOGGER_CLASS = "oracle.webclipping.LoggerClass";
  public static final String SZ_BIZLOGGER_CLASS = "oracle.webclipping.BusinessLoggerClass";
  public static final String SZ_LOGBIZ  =  "oracle.webclipping.LogBusiness";

  public void contextInitialized(ServletContextEvent sce)
  {
    ServletContext ctx = sce.getServletContext();

    // Check ApplicationContext class.
    //
    String szAppCtxClass = ctx.getInitParameter(SZ_APPCTX_CLASS);

      // The class is loaded through the thread context class loader; a failure is only printed, so
      // startup goes on and getInstance() keeps its previous value.
      ApplicationContext.setClass(szAppCtxClass);

    String szServletContextName = ctx.getServletContextName();

    // Register the DMS variable builder.
    //
    VariableBuilder vb =  new DmsVariableBuilder("/oc4j/"+szServletContextName);
    VariableFactory.getInstance().setVariableBuilder(vb);

    // Check BusinessLogger.
    //
    String szBusinessLoggerClass = ctx.getInitParameter(SZ_BIZLOGGER_CLASS);

    BusinessLogger.setClass(szBusinessLoggerClass);

    // Set the web-xml value
    // Default is  false;
    String szLogBusiness = ctx.getInitParameter(SZ_LOGBIZ);
    // Only "true", ignoring case and surrounding spaces, turns business logging on; a missing or
    // other value leaves it off.
    boolean bLogBusiness = false;
    if(szLogBusiness != null)
     bLogBusiness = szLogBusiness.trim().equalsIgnoreCase("true");
    BusinessLogger.getInstance().setLogging(bLogBusiness);
  }

  public void contextDestroyed(ServletContextEvent sce)
  {
    // Destroy the repository if not already done.
    //
    WcRepository repos = null;
    try
    {
      // If the repository was already destroyed this throws, repos stays null and the destroy call
      // below is skipped.
      repos = WcEngine.getRepository();
    }
    catch (IllegalStateException ise)
    {
      //This means destroy has already been called on the repository. 
    }
    
    Logger logger = Logger.instance;
    try
    {
      if (repos != null)
        WcEngine.getRepository().destroy();
    }
    catch (Exception e)
    {
      if (logger == null)
        e.printStackTrace();
      else
        logger.log(e);
    }
    
    // Cancel session context cleaner.
    try
    {
      SessionContextManager.cancelTimer();
    }
    catch (Exception e)
    {
      if (logger == null)
        e.printStackTrace();
      else
        logger.log(e);
    }

    // The logger is destroyed last because the steps above report their errors through it; a
    // failure here can only go to standard error.
    if (logger != null)
    {
      try
      {
        logger.destroy();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }    
  }
  
}
