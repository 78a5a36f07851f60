/*
 * Feeds text tokens with relative paths straight to a scrape data handler, through a result set's
 * accept call, and checks which record each value lands in. define builds a one-record definition
 * mapping path patterns to value names, and starts a fresh result set. offer wraps text in a #text
 * token at a path. The tests read record values back by position.
 */
package oracle.portal.wcs.handler.html.scrape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import oracle.portal.wcs.repository.ScrapingDef;
import oracle.portal.wcs.util.log.ConsoleLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.StackToken;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;
import oracle.webclipping.data.WcResultSet;

import org.junit.Before;
import org.junit.Test;

public class ScrapeDataHandlerTest
{
  private WcResultSet m_rs;
  private ScrapeDataHandler m_handler;

  @Before
  public void setUp()
  {
    Logger.instance = new ConsoleLogger();
  }

  /** A definition record "product" of the given (path pattern, value name) pairs. */
  private void define(String[] arrszDef)
  {
    // Each call also replaces m_rs with an empty result set, so a test can define again to start
    // over.
    WcResultSet def = new WcResultSet("products");
    WcRecord r = new WcRecord("product");
    for (int i = 0; i < arrszDef.length; i += 2)
    {
      WcNameValue nv = new WcNameValue(arrszDef[i]);
      nv.add(arrszDef[i + 1]);
      r.add(nv);
    }
    def.add(r);
    m_handler = new ScrapeDataHandler(new ScrapingDef(def));
    m_rs = new WcResultSet("products");
  }

  private void offer(final String szRelPath, final String szText)
  {
    StackToken stk = new StackToken("#text", 4)
    {
      {
        // The text field is set in an instance initializer of the anonymous subclass, because the
        // constructor used here takes no text.
        m_szText = szText;
      }
    };
    stk.setRelativePath(szRelPath);
    m_rs.accept(m_handler, stk);
  }

  /** Adds a record of the name without an id, holding one value "name" of the text; returns the value. */
  private WcNameValue addRecordWithoutId(String szRecordName, String szText)
  {
    WcRecord r = new WcRecord(szRecordName);
    WcNameValue nv = new WcNameValue("name");
    nv.add(szText);
    r.add(nv);
    m_rs.add(r);
    return nv;
  }

  private String value(int iRecord, int iValue)
  {
    return (String)((WcNameValue)((WcRecord)m_rs.get(iRecord)).get(iValue)).get(0);
  }

  @Test
  public void recordIdChoosesTheRecord()
  {
    // The row index under tr[*] picks the record. tr[1] and tr[2] make two records, the price of
    // tr[1] goes back to the first, and the th cell matches no pattern and is dropped.
    define(new String[] { "/tr[*]/td[1]", "name", "/tr[*]/td[2]", "price" });
    offer("/tr[1]/td[1]", "Widget");
    offer("/tr[2]/td[1]", "Gadget");
    offer("/tr[1]/td[2]", "1.50");
    offer("/tr[3]/th[1]", "ignored");

    assertEquals(2, m_rs.size());
    assertEquals("Widget", value(0, 0));
    assertEquals("1.50", value(0, 1));
    assertEquals("Gadget", value(1, 0));
    // A value the page never supplied is present but empty, and the record's short description is
    // its row path.
    assertEquals("", value(1, 1));
    assertEquals("/tr[2]", ((WcRecord)m_rs.get(1)).getRecordShortDescription());
  }

  @Test
  public void textUnderDoubleStarIsAppended()
  {
    // Text at any depth under the name cell is appended in order, giving "Big" plus " Widget". A
    // second text at the same plain price path replaces the first, so 1.75 stays.
    define(new String[] { "/tr[*]/td[1]/**", "name", "/tr[*]/td[2]", "price" });
    offer("/tr[1]/td[1]/b[1]", "Big");
    offer("/tr[1]/td[1]/i[1]", " Widget");
    offer("/tr[1]/td[2]", "1.50");
    offer("/tr[1]/td[2]", "1.75");

    assertEquals(1, m_rs.size());
    assertEquals("Big Widget", value(0, 0));
    assertEquals("1.75", value(0, 1));

    // a record without an id takes any row: text from another row's path replaces its value
    define(new String[] { "/tr[*]/td[1]/**", "name" });
    WcNameValue nv = addRecordWithoutId("product", "");
    offer("/tr[1]/td[1]/b[1]", "Big");
    offer("/tr[2]/td[1]/b[1]", "Small");
    assertEquals("Small", nv.get(0));
  }

  @Test
  public void aValueNoRecordTakesGoesToANewRecord()
  {
    // Patterns without a row wildcard carry no record id. A price offered while the only record
    // holds just a name does not go into that record. A second record is made instead, with the
    // price as its second value and no short description.
    define(new String[] { "/td[1]", "name", "/td[2]", "price" });
    WcNameValue nv = addRecordWithoutId("product", "kept");

    offer("/td[2]", "1.50");

    assertEquals(2, m_rs.size());
    assertEquals(1, ((WcRecord)m_rs.get(0)).size());
    assertEquals("kept", nv.get(0));
    assertEquals("1.50", value(1, 1));
    assertNull(((WcRecord)m_rs.get(1)).getRecordShortDescription());

    // a record of another name keeps its value
    define(new String[] { "/tr[*]/td[1]", "name" });
    // Widget goes into a new product record at index 1.
    nv = addRecordWithoutId("header", "Shop");
    offer("/tr[1]/td[1]", "Widget");
    assertEquals("Shop", nv.get(0));
    assertEquals("Widget", value(1, 0));
  }
}
