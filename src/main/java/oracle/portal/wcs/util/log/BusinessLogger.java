package oracle.portal.wcs.util.log;

import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.repository.BusinessLogEntry;

/**
 * Writes one row of WWWCP_RENDER_LOG$ per provider render through the engine's repository, while
 * logging is on. A subclass named by setClass may log elsewhere.
 */
public class BusinessLogger
{
  /**
   * Created eagerly with logging off, so log() is a no-op until setLogging(true).
   */
  private static BusinessLogger ms_self = new BusinessLogger();

  private boolean m_bLogging = false;

  /**
   * Loaded like Logger.setClass; on failure the trace is printed and the previous instance kept.
   */
  public static void setClass(String szClass)
  {
    // The context class loader is used so the class can come from the loader of the running
    // application rather than this class's.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try
    {
      // The class needs a public no-argument constructor and must extend BusinessLogger. The new
      // instance starts with logging off, whatever was set on the one it replaces.
      ms_self = (BusinessLogger)Class.forName(szClass, true, cl).newInstance();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static BusinessLogger getInstance()
  {
    return ms_self;
  }

  public void setLogging(boolean bLogging)
  {
    m_bLogging = bLogging;
  }

  /**
   * Never throws: a failure to write is only logged, so the render it describes is not affected.
   */
  public void log(BusinessLogEntry ble)
  {
    // Checked first, so the repository is not touched while logging is off.
    if (!m_bLogging)
    {
      return;
    }
    try
    {
      WcEngine.getRepository().saveBusinessLogEntry(ble);
    }
    catch (Exception e)
    {
      Logger.instance.log(e);
    }
  }
}
