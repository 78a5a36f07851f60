package oracle.portal.wcs.util.stats;

/**
 * Times a phase: start and stop return the current time in milliseconds; each stop after a start
 * on the same thread adds one phase and its duration to the totals.
 */
public class PhaseVariable
{
  private String m_szName;
  private String m_szDescription;
  /**
   * The start time is kept per thread, so phases running on different threads don't overwrite each
   * other's start.
   */
  private ThreadLocal m_tlStart = new ThreadLocal();
  private long m_lCount = 0;
  private long m_lTotal = 0;

  PhaseVariable(String szName, String szDescription)
  {
    m_szName = szName;
    m_szDescription = szDescription;
  }

  public long start()
  {
    long lNow = System.currentTimeMillis();
    m_tlStart.set(Long.valueOf(lNow));
    return lNow;
  }

  public long stop()
  {
    long lNow = System.currentTimeMillis();
    Long LStart = (Long)m_tlStart.get();
    // A stop with no start on this thread adds nothing but still returns the time.
    if (LStart != null)
    {
      // Cleared so that a second stop does not count the same phase again.
      m_tlStart.remove();
      synchronized (this)
      {
        m_lCount++;
        m_lTotal += lNow - LStart.longValue();
      }
    }
    return lNow;
  }

  public synchronized String toString()
  {
    return m_szName + " (" + m_szDescription + "): " + m_lCount + " phases, " + m_lTotal + " ms";
  }
}
