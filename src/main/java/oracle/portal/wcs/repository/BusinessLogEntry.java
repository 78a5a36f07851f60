/*
 * Holds the values logged for one render, keyed by the clip id fixed at construction. Every other
 * field starts at its default and is filled through its setter before the entry is passed to
 * WcRepository.saveBusinessLogEntry.
 */
package oracle.portal.wcs.repository;

/**
 * One provider render as written to WWWCP_RENDER_LOG$. Times are milliseconds; db lookup is the
 * time spent reading the clipping definition, latency the time spent fetching the page.
 */
public class BusinessLogEntry
{
  /**
   * Has no setter, so an entry always stays tied to the clip it was created for.
   */
  private int     m_iClipId;
  private int     m_iDbLookup;
  private int     m_iType;
  private String  m_szRenderUser;
  /**
   * Start and stop times are long, while the durations below are int milliseconds.
   */
  private long    m_lStartTime;
  private long    m_lStopTime;
  private String  m_szClipOutput;
  private int     m_iLatency;
  /**
   * Stays 0 (rendered) unless setStatus is called, so a caller marks only failures.
   */
  private int     m_iStatus = 0;
  private String  m_szCause;
  /**
   * False unless set.
   */
  private boolean m_bFuzzy = false;

  public BusinessLogEntry(int iClipId)
  {
    m_iClipId = iClipId;
  }

  public int getClipId() { return m_iClipId; }

  public int getDbLookup() { return m_iDbLookup; }
  public void setDbLookup(int iDbLookup) { m_iDbLookup = iDbLookup; }

  public int getType() { return m_iType; }
  public void setType(int iType) { m_iType = iType; }

  public String getRenderUser() { return m_szRenderUser; }
  public void setRenderUser(String szRenderUser) { m_szRenderUser = szRenderUser; }

  public long getStartTime() { return m_lStartTime; }
  public void setStartTime(long lStartTime) { m_lStartTime = lStartTime; }

  public long getStopTime() { return m_lStopTime; }
  public void setStopTime(long lStopTime) { m_lStopTime = lStopTime; }

  public String getClipOutput() { return m_szClipOutput; }
  public void setClipOutput(String szClipOutput) { m_szClipOutput = szClipOutput; }

  public int getLatency() { return m_iLatency; }
  public void setLatency(int iLatency) { m_iLatency = iLatency; }

  /** 0 rendered, 1 failed with a WcException */
  public int getStatus() { return m_iStatus; }
  /**
   * Takes any int without checking it against the two values the getter describes.
   */
  public void setStatus(int iStatus) { m_iStatus = iStatus; }

  public String getCause() { return m_szCause; }
  public void setCause(String szCause) { m_szCause = szCause; }

  public boolean isFuzzy() { return m_bFuzzy; }
  public void setFuzzy(boolean bFuzzy) { m_bFuzzy = bFuzzy; }
}
