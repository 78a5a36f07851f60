/*
 * Abstract logging front end with one shared instance, chosen at runtime by class name through
 * setClass. Callers go through Logger.instance, so setClass must run before any logging.
 * Subclasses supply the two level-based log methods; the convenience methods route through them,
 * with plain messages going to DEBUG.
 */
package oracle.portal.wcs.util.log;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class Logger
{
  public static final String FATAL = "FATAL";
  public static final String ERROR = "ERROR";
  public static final String WARNING = "WARNING";
  public static final String INFO = "INFO";
  public static final String TRACE = "TRACE";
  public static final String DEBUG = "DEBUG";

  private static final String WCWARNING_RESOURCE_BUNDLE_BASE_NAME = "oracle.portal.wcs.exmsgs.WcWarningMessages";
  private static final String LOG_THROWABLE_PREFIX = "An exception has occurred with the following message, set the log level to DEBUG to see the stack trace: ";

  /**
   * Set only by setClass; stays null until that succeeds.
   */
  public static Logger instance = null;

  public static final void setClass(String szClass)
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try
    {
      // Needs a public no-argument constructor. If loading or construction fails, the stack trace
      // is printed and instance keeps its previous value.
      instance = (Logger)Class.forName(szClass, true, cl).newInstance();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

  /**
   * Logs, at WARNING level, the message looked up for the given key
   * in the warning messages resource bundle.
   *
   * @param szWarningConstant String
   */
  public void warn(String szWarningConstant)
  {
    // The bundle is looked up for the default locale. ResourceBundle.getString throws if the key
    // is absent.
    ResourceBundle rb = ResourceBundle.getBundle(WCWARNING_RESOURCE_BUNDLE_BASE_NAME, Locale.getDefault());
    // Logs through the shared instance rather than this object.
    instance.log(WARNING, rb.getString(szWarningConstant));
  }

  public abstract void log(String szLogLevel, String szMsg);
  public abstract void log(String szLogLevel, Throwable t);
  public void log(String szMsg)
  {
    log(DEBUG, szMsg);
  }
  public void log(Throwable t)
  {
    if(t == null)
      return;

    // Only the message reaches WARNING; the full throwable goes to DEBUG, so the stack trace shows
    // only when DEBUG output is enabled.
    log(WARNING, LOG_THROWABLE_PREFIX + t.getMessage());
    log(DEBUG, t);
  }
  public abstract void setLogLevel(String szLogLevel);
  public abstract void destroy();
}
