// Stand-in for the portal framework's logger (oracle.portal.log.Logger): the level methods the
// first commit's PortalLogger calls, each handed to write() with its level.
package oracle.portal.log;

public abstract class Logger
{
  public static final int SEVERE = 1;
  public static final int WARNING = 2;
  public static final int INFO = 3;
  public static final int DEBUG = 4;

  /** Writes one message (t may be null) at the given level. */
  protected abstract void write(int iLevel, String szMsg, Throwable t);

  public void debug(String szMsg)
  {
    write(DEBUG, szMsg, null);
  }

  public void info(String szMsg)
  {
    write(INFO, szMsg, null);
  }

  public void warning(String szMsg)
  {
    write(WARNING, szMsg, null);
  }

  public void severe(String szMsg)
  {
    write(SEVERE, szMsg, null);
  }

  /** A throwable with no level of its own is logged at DEBUG. */
  public void log(String szMsg, Throwable t)
  {
    write(DEBUG, szMsg, t);
  }

  public void warning(String szMsg, Throwable t)
  {
    write(WARNING, szMsg, t);
  }

  public void severe(String szMsg, Throwable t)
  {
    write(SEVERE, szMsg, t);
  }
}
