/*
 * Logger implementation that forwards messages to a servlet-backed portal logger.
 * setServletContext must be called first, because it creates m_logger and registers it with
 * LogManager. The string context it gets back is then released by destroy. The level names from
 * Logger are mapped onto the portal logger's debug, info, warning and severe calls.
 */
package oracle.portal.wcs.util.log;

import javax.servlet.ServletContext;

import oracle.portal.log.LogManager;
import oracle.webdb.log.ServletLogger;

public class PortalLogger extends Logger
{
  private LogManager m_logManager;
  private String m_szCtx;
  private oracle.portal.log.Logger m_logger;

  public PortalLogger()
  {
  }


  public void log(String szLogLevel, String szMsg)
  {
    // DEBUG and TRACE both map to debug, ERROR and FATAL both map to severe, and any unrecognized
    // level falls back to warning.
    if(szLogLevel.equals(DEBUG))
      m_logger.debug(szMsg);
    else if(szLogLevel.equals(TRACE))
      m_logger.debug(szMsg);
    else if(szLogLevel.equals(INFO))
      m_logger.info(szMsg);
    else if(szLogLevel.equals(WARNING))
      m_logger.warning(szMsg);
    else if(szLogLevel.equals(ERROR))
      m_logger.severe(szMsg);
    else if(szLogLevel.equals(FATAL))
      m_logger.severe(szMsg);
    else
      m_logger.warning(szMsg);
  }

  public void log(String szLogLevel, Throwable t)
  {
    // DEBUG, TRACE and INFO all go through the portal logger's plain log call with the throwable
    // attached.
    if(szLogLevel.equals(DEBUG))
      m_logger.log(t.getMessage(), t);
    else if(szLogLevel.equals(TRACE))
      m_logger.log(t.getMessage(), t);
    else if(szLogLevel.equals(INFO))
      m_logger.log(t.getMessage(), t);
    else if(szLogLevel.equals(WARNING))
      m_logger.warning(t.getMessage(), t);
    else if(szLogLevel.equals(ERROR))
      m_logger.severe(t.getMessage(), t);
    else if(szLogLevel.equals(FATAL))
      m_logger.severe(t.getMessage(), t);
    else
      m_logger.warning(t.getMessage(), t);
  }

  public void setLogLevel(String szLogLevel)
  {

  }


  public void setServletContext(ServletContext sc)
  {
    m_logManager = LogManager.getInstance();
    
    // Level used when the init parameter is absent or not a number. For example, a value of "5"
    // gives 5, while "abc" keeps 3 and writes a note to the servlet log.
    int iLogLevel = 3;
    String szLogLevel = sc.getInitParameter("oracle.portal.log.LogLevel");

    try {
      if (szLogLevel != null)
         iLogLevel = Integer.parseInt(szLogLevel);
    } catch (NumberFormatException nfe) {
     nfe.printStackTrace();
     sc.log("NumberFormatException while initializing Logger. Defaulting LogLevel to " + iLogLevel);
    }


    m_logger = new ServletLogger(sc, iLogLevel);
    // The returned context string identifies this registration and is kept so destroy can release
    // it.
    m_szCtx = LogManager.init(m_logger);
    // Binds the current thread to the new context.
    LogManager.initCurrentThread(m_szCtx, null);
  }

  public void destroy()
  {
    LogManager.destroy(m_szCtx);
    m_szCtx = null;
    m_logManager = null;
  }
}
