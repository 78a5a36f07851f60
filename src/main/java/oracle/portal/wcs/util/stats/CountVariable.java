/*
 * Holds a named count that increment raises by one; both it and toString lock the instance, so
 * counts from several threads are not lost.
 */
package oracle.portal.wcs.util.stats;

/**
 * Counts occurrences of an event.
 */
public class CountVariable
{
  private String m_szName;
  private String m_szDescription;
  private long m_lCount = 0;

  CountVariable(String szName, String szDescription)
  {
    m_szName = szName;
    m_szDescription = szDescription;
  }

  public synchronized void increment()
  {
    m_lCount++;
  }

  public synchronized String toString()
  {
    return m_szName + " (" + m_szDescription + "): " + m_lCount;
  }
}
