/*
 * Sets the cleaner interval to 5000 through the application context and checks that compareTo
 * reports an entry expired once its timestamp lags the other by the full interval; removing the
 * property brings back 600000.
 */
package oracle.portal.wcs.client;

import static org.junit.Assert.*;

import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.DefaultApplicationContext;

import org.junit.Test;

public class BridgeDataObjectTest
{
  @Test
  public void entriesExpireOnceAsOldAsTheCleanerInterval()
  {
    ApplicationContext.setClass(DefaultApplicationContext.class.getName());
    ApplicationContext.getInstance().setProperty(ApplicationContext.WC_CLEANER_WAIT_INTERVAL, "5000");
    try
    {
      assertEquals(5000, BridgeDataObject.getInterval());
      BridgeDataObject now = new BridgeDataObject();
      now.setTimeStamp(100000);
      BridgeDataObject fresh = new BridgeDataObject();
      // 4999 ms behind stays fresh; exactly 5000 behind counts as expired.
      fresh.setTimeStamp(100000 - 4999);
      BridgeDataObject old = new BridgeDataObject();
      old.setTimeStamp(100000 - 5000);
      assertTrue(fresh.compareTo(now) < 0);
      assertTrue(old.compareTo(now) >= 0);
    }
    finally
    {
      // Cleared in finally so later tests see the default.
      ApplicationContext.getInstance().remove(ApplicationContext.WC_CLEANER_WAIT_INTERVAL);
    }
    assertEquals(600000, BridgeDataObject.getInterval());
  }
}
