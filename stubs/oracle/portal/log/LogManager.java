// Stand-in for the portal framework's log manager (oracle.portal.log.LogManager): log contexts
// created by init(Logger), a thread bound to one by initCurrentThread; static debug/severe log
// through the thread's context, else the latest one, else do nothing.
package oracle.portal.log;

import java.util.Hashtable;

public class LogManager
{
  private static final LogManager ms_self = new LogManager();
  private static final Hashtable ms_htContexts = new Hashtable();
  private static final ThreadLocal ms_tlContext = new ThreadLocal();
  private static String ms_szLatestCtx;
  private static int ms_iNextCtx = 0;

  public static LogManager getInstance()
  {
    return ms_self;
  }

  /** @return the id of a new log context writing to the logger. */
  public static synchronized String init(Logger logger)
  {
    String szCtx = "logctx-" + (++ms_iNextCtx);
    ms_htContexts.put(szCtx, logger);
    ms_szLatestCtx = szCtx;
    return szCtx;
  }

  /** Binds the calling thread to the context; the second argument is not used by the stand-in. */
  public static void initCurrentThread(String szCtx, Object oThreadInfo)
  {
    ms_tlContext.set(szCtx);
  }

  public static synchronized void destroy(String szCtx)
  {
    if (szCtx == null)
    {
      return;
    }
    ms_htContexts.remove(szCtx);
    if (szCtx.equals(ms_szLatestCtx))
    {
      ms_szLatestCtx = null;
    }
  }

  public static void debug(String szMsg)
  {
    Logger logger = currentLogger();
    if (logger != null)
    {
      logger.debug(szMsg);
    }
  }

  public static void severe(String szMsg, Throwable t)
  {
    Logger logger = currentLogger();
    if (logger != null)
    {
      logger.severe(szMsg, t);
    }
  }

  private static synchronized Logger currentLogger()
  {
    String szCtx = (String) ms_tlContext.get();
    Logger logger = (szCtx == null) ? null : (Logger) ms_htContexts.get(szCtx);
    if ((logger == null) && (ms_szLatestCtx != null))
    {
      logger = (Logger) ms_htContexts.get(ms_szLatestCtx);
    }
    return logger;
  }
}
