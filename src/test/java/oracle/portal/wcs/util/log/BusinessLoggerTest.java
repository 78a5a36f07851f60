/*
 * Checks that BusinessLogger writes a render row only while logging is on. With logging off, a
 * logged entry leaves wwwcp_render_log$ empty. With logging on, the same entry comes back as
 * exactly one row holding its clip id, user, duration, fuzzy flag and output.
 */
package oracle.portal.wcs.util.log;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import oracle.portal.wcs.repository.BusinessLogEntry;
import oracle.portal.wcs.repository.WcRepositoryTest;

public class BusinessLoggerTest
{
  @Test
  public void testRenderLogOnlyWhenOn() throws Exception
  {
    // The "wcslog" repository is set up before any logging, so that the later connect to "wcslog"
    // reads the table the logger writes.
    WcRepositoryTest.setUpRepository("wcslog");
    BusinessLogger.setClass("oracle.portal.wcs.util.log.BusinessLogger");
    BusinessLogEntry ble = new BusinessLogEntry(7);
    ble.setRenderUser("alice");
    ble.setStartTime(1000L);
    ble.setStopTime(1250L);
    ble.setClipOutput("<table>clip</table>");
    ble.setFuzzy(true);

    BusinessLogger.getInstance().setLogging(false);
    BusinessLogger.getInstance().log(ble);
    Connection conn = WcRepositoryTest.connect("wcslog");
    ResultSet rs = conn.createStatement().executeQuery("select count(*) from wwwcp_render_log$");
    rs.next();
    assertEquals(0, rs.getInt(1));

    BusinessLogger.getInstance().setLogging(true);
    BusinessLogger.getInstance().log(ble);
    rs = conn.createStatement().executeQuery(
      "select clip_id, render_user, stop_time - start_time, fuzzy, clip_output from wwwcp_render_log$");
    assertTrue(rs.next());
    assertEquals(7, rs.getInt(1));
    assertEquals("alice", rs.getString(2));
    // The query subtracts the two times: 1250 - 1000 = 250.
    assertEquals(250, rs.getInt(3));
    // The boolean fuzzy flag set to true reads back from the column as 1.
    assertEquals(1, rs.getInt(4));
    assertEquals("<table>clip</table>", rs.getString(5));
    // A second row would mean the call made while logging was off also wrote.
    assertFalse(rs.next());
    conn.close();
    // Logging is switched off again because getInstance returns the same shared logger to any test
    // that runs later.
    BusinessLogger.getInstance().setLogging(false);
  }
}
