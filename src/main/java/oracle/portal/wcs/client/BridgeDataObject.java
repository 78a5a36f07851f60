package oracle.portal.wcs.client;

import java.io.Serializable;
import java.util.Locale;

import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.WcExternalPrincipal;

/**
 * Data the portal's edit page passes to the studio: back URL, locale, edit-default flag, external
 * principal and portlet timeout. Parked in SessionContextManager while no session holds it.
 */
public class BridgeDataObject implements Serializable
{
  /** cleaner interval (and least age of an expired entry) when wcs.session.gc.interval is unset, ms */
  private static final long DEFAULT_INTERVAL = 600000;

  private String m_szBackUrl;
  private Locale m_locale;
  private Boolean m_bIsEditDefault;
  private WcExternalPrincipal m_externalPrincipal;
  private int m_iTimeout;
  /**
   * Stamped when the object is built; setTimeStamp restarts the age.
   */
  private long m_lTimeStamp = System.currentTimeMillis();

  /**
   * The cleaner's period in milliseconds: ApplicationContext's wcs.session.gc.interval, else 10 minutes.
   */
  public static long getInterval()
  {
    ApplicationContext appCtx = ApplicationContext.getInstance();
    if (appCtx != null)
    {
      try
      {
        // A value that fails to parse, or is not above 0, falls back to the 10-minute default. The
        // property is read on every call, so a change takes effect at the next check.
        int iInterval = appCtx.getPositiveIntProperty(ApplicationContext.WC_CLEANER_WAIT_INTERVAL);
        if (iInterval > 0)
          return iInterval;
      }
      catch (NumberFormatException nfe)
      {
      }
    }
    return DEFAULT_INTERVAL;
  }

  public void setTimeStamp(long lTimeStamp)
  {
    m_lTimeStamp = lTimeStamp;
  }

  /**
   * Against a reference stamped "now": 0 or more when this entry is at least getInterval() old
   * (expired), below 0 while it is fresh.
   */
  public int compareTo(BridgeDataObject reference)
  {
    // Example with the default interval: an entry stamped 1000 against a reference stamped 601000
    // has age 600000 and counts as expired (1). At age 599999 the result is -1. The method never
    // returns 0.
    long lAge = reference.m_lTimeStamp - m_lTimeStamp;
    return (lAge >= getInterval()) ? 1 : -1;
  }

  public String getBackUrl() { return m_szBackUrl; }
  public void setBackUrl(String szBackUrl) { m_szBackUrl = szBackUrl; }
  public void setLocale(Locale locale) { m_locale = locale; }
  public void setIsEditDefault(Boolean bIsEditDefault) { m_bIsEditDefault = bIsEditDefault; }
  public WcExternalPrincipal getExternalPrincipal() { return m_externalPrincipal; }
  public void setExternalPrincipal(WcExternalPrincipal ep) { m_externalPrincipal = ep; }
  public int getTimeout() { return m_iTimeout; }
  public void setTimeout(int iTimeout) { m_iTimeout = iTimeout; }

  public String toString()
  {
    return new StringBuffer("BridgeDataObject[backUrl=").append(m_szBackUrl).append(", locale=").append(m_locale)
      .append(", editDefault=").append(m_bIsEditDefault).append(", timeout=").append(m_iTimeout)
      .append(", stamp=").append(m_lTimeStamp).append(']').toString();
  }
}
