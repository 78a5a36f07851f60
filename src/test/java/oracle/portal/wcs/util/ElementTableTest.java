package oracle.portal.wcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ElementTableTest
{
  @Test
  public void matchPathTakesExactThenLongestPattern()
  {
    ElementTable et = new ElementTable();
    et.put("/tr[1]/td[1]", "exact");
    et.put("/tr[*]/td[1]", "row");
    et.put("/tr[*]/**", "deep");

    assertEquals("exact", et.matchPath("/tr[1]/td[1]"));
    assertEquals("row", et.matchPath("/tr[12]/td[1]"));
    assertEquals("deep", et.matchPath("/tr[2]/td[3]/b[1]"));
    // A missing level, an empty index or a different element name matches no pattern.
    assertNull(et.matchPath("/tr[2]"));
    assertNull(et.matchPath("/tr[]/td[1]"));
    assertNull(et.matchPath("/th[1]/td[1]"));
  }
}
