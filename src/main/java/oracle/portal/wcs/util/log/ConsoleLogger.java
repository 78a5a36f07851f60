package oracle.portal.wcs.util.log;

/**
 * Logger writing to the console, for main() and tests. Logs INFO and above until setLogLevel.
 */
public class ConsoleLogger extends Logger
{
  /**
   * The order is the rank, most severe first. A message is written when its rank is at most the
   * threshold.
   */
  private static final String[] LEVELS = { FATAL, ERROR, WARNING, INFO, TRACE, DEBUG };

  /**
   * 3 is the index of INFO, so TRACE and DEBUG are dropped.
   */
  private int m_iLevel = 3;

  public void log(String szLogLevel, String szMsg)
  {
    if (rank(szLogLevel) <= m_iLevel)
      System.err.println("[" + szLogLevel + "] " + szMsg);
  }

  public void log(String szLogLevel, Throwable t)
  {
    if (rank(szLogLevel) <= m_iLevel)
    {
      System.err.println("[" + szLogLevel + "] " + t);
      t.printStackTrace();
    }
  }

  public void setLogLevel(String szLogLevel)
  {
    // An unknown name sets the threshold to WARNING.
    m_iLevel = rank(szLogLevel);
  }

  public void destroy()
  {
    System.err.flush();
  }

  /** unknown levels rank as WARNING */
  private static int rank(String szLogLevel)
  {
    for (int i = 0; i < LEVELS.length; i++)
    {
      if (LEVELS[i].equals(szLogLevel))
        return i;
    }
    // 2 is the index of WARNING.
    return 2;
  }
}
