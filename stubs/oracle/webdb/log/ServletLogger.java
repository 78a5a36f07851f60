// Stand-in for the portal framework's servlet logger (oracle.webdb.log.ServletLogger): writes to
// ServletContext.log what is at or below the configured level (1 severe .. 4 debug).
package oracle.webdb.log;

import javax.servlet.ServletContext;

import oracle.portal.log.Logger;

public class ServletLogger extends Logger
{
  private static final String[] MS_LEVEL_NAMES = { "", "SEVERE", "WARNING", "INFO", "DEBUG" };

  private ServletContext m_sc;
  private int m_iLogLevel;

  public ServletLogger(ServletContext sc, int iLogLevel)
  {
    m_sc = sc;
    m_iLogLevel = iLogLevel;
  }

  protected void write(int iLevel, String szMsg, Throwable t)
  {
    if (iLevel > m_iLogLevel)
    {
      return;
    }
    String szLine = "[" + MS_LEVEL_NAMES[iLevel] + "] " + szMsg;
    if (t == null)
    {
      m_sc.log(szLine);
    }
    else
    {
      m_sc.log(szLine, t);
    }
  }
}
