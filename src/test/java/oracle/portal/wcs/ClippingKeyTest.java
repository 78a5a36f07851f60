/*
 * Checks three things: that clipping keys of two classes built from the same four parts are equal
 * both ways, hash alike, print as the parts joined by colons and find each other's Hashtable
 * entry; that a WcException gives its id and its text with the argument appended, or keeps its
 * cause and ends with the cause's message; and that each id in WcExceptionConstants and each
 * listed warning key has non-empty text in its bundle.
 */
package oracle.portal.wcs;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.ResourceBundle;

import oracle.portal.wcs.exmsgs.WcExceptionConstants;
import oracle.portal.wcs.session.StudioClippingKey;

import org.junit.Test;

public class ClippingKeyTest
{
  @Test
  public void keysCompareByValueAndNameThemselvesStably()
  {
    ClippingKey ck = new DefaultClippingKey("p", "1", "i", "u");
    // The new String copies make equality rest on values rather than on shared literals.
    ClippingKey ckSame = new StudioClippingKey(new String("p"), "1", "i", new String("u"));
    assertEquals(ck, ckSame);
    assertEquals(ckSame, ck);
    assertEquals(ck.hashCode(), ckSame.hashCode());
    assertEquals("p:1:i:u", ck.toString());
    assertEquals(ck.toString(), ckSame.toString());

    Hashtable ht = new Hashtable();
    ht.put(ck, "def");
    assertEquals("def", ht.get(ckSame));

    // Each key below differs from ck in exactly one part.
    assertFalse(ck.equals(new DefaultClippingKey("p", "1", "i", "v")));
    assertFalse(ck.equals(new DefaultClippingKey("p", "1", "j", "u")));
    assertFalse(ck.equals(new DefaultClippingKey("p", "2", "i", "u")));
    assertFalse(ck.equals(new DefaultClippingKey("q", "1", "i", "u")));
  }

  @Test
  public void messageIdsGiveTheirTextWithTheArgument()
  {
    WcException wce = new WcException("WCS-014", new Integer(7));
    assertEquals("WCS-014", wce.getMessageId());
    assertEquals("WCS-014: Invalid render mode. 7", wce.getMessage());

    Exception cause = new java.io.IOException("disk gone");
    WcException wceIo = new WcException("WCS-600", cause);
    assertSame(cause, wceIo.getCause());
    assertTrue(wceIo.getMessage(), wceIo.getMessage().endsWith("disk gone"));

    assertEquals("WCS-999: x", new WcException("WCS-999", "x").getMessage());
  }

  @Test
  public void everyExceptionIdAndWarningKeyHasAText() throws Exception
  {
    ResourceBundle rbEx = ResourceBundle.getBundle("oracle.portal.wcs.exmsgs.WcExceptionMessages");
    for (Field f : WcExceptionConstants.class.getFields())
    {
      // Every public field is read as a static String id; a missing bundle entry makes getString
      // throw and so fails the test.
      String szId = (String)f.get(null);
      assertTrue(f.getName(), rbEx.getString(szId).length() > 0);
    }
    ResourceBundle rbWarn = ResourceBundle.getBundle("oracle.portal.wcs.exmsgs.WcWarningMessages");
    for (String szKey : new String[] { "FUZZY_MATCH_FAILED", "UNABLE_TO_UPDATE_LOCATOR", "RAA_NOT_AVAILABLE", "RAA_FAILED", "ASO_NOT_ENABLED" })
    {
      assertTrue(szKey, rbWarn.getString(szKey).length() > 0);
    }
  }
}
