/*
 * Tests the clipping repository over a database created by the schema script. It covers storing
 * and reading definitions with their URL parameters and per-user values, default and per-user
 * lookups, how parameter values are stored, the lookup order of the repository key, the schema
 * status codes and the command-line connection test. setUpRepository is public so other tests can
 * reuse it: it sets up a fresh database directory, the logger and context classes, the schema, the
 * connection settings and the repository. setUp builds one repository over SID "wcs" for the whole
 * class. Tests that point the shared context elsewhere set it back to SID "wcs" and its password
 * afterwards.
 */
package oracle.portal.wcs.repository;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.PortalApplicationContextListener;
import oracle.portal.wcs.engine.WcEngine;
import oracle.portal.wcs.transport.http.DefaultHttpInputContext;
import oracle.portal.wcs.util.log.Logger;

public class WcRepositoryTest
{
  static final String USER = "wcrsys";
  static final String PASSWORD = "wcrpw";

  /**
   * Builds the thin JDBC URL on localhost port 1521 for the given SID.
   */
  static String url(String szSid)
  {
    return "jdbc:oracle:thin:@localhost:1521:" + szSid;
  }

  public static Connection connect(String szSid) throws Exception
  {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    return DriverManager.getConnection(url(szSid), USER, PASSWORD);
  }

  /** As a DBA runs the schema script. */
  static void installSchema(String szSid) throws Exception
  {
    // The connection is closed in finally, so a failing script still releases it.
    Connection conn = connect(szSid);
    try
    {
      RunScript.execute(conn, new InputStreamReader(
        WcRepositoryTest.class.getResourceAsStream("/sql/wwwcp_schema.sql"), "UTF-8"));
    }
    finally
    {
      conn.close();
    }
  }

  /** A fresh stand-in database directory, the schema in SID szSid, the repository the program builds on it. */
  public static WcRepository setUpRepository(String szSid) throws Exception
  {
    // A new temporary directory each call, set before any connection opens.
    System.setProperty("wcs.stub.db.dir", Files.createTempDirectory("wcsdb").toString());
    Logger.setClass("oracle.portal.wcs.util.log.ConsoleLogger");
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    installSchema(szSid);
    ApplicationContext ac = ApplicationContext.getInstance();
    ac.setProperty("wcr.db.url", url(szSid));
    ac.setProperty("wcr.db.username", USER);
    ac.setProperty("wcr.db.password", PASSWORD);
    // Builds the repository from the three context settings just stored.
    PortalApplicationContextListener.setRepository();
    return WcEngine.getRepository();
  }

  private static WcRepository ms_repos;

  @BeforeClass
  public static void setUp() throws Exception
  {
    ms_repos = setUpRepository("wcs");
  }

  /**
   * Two browse URLs: a GET login with no parameters, and a POST search with four parameters: user,
   * an empty value, an eight-byte value and non-ASCII text. The second updateParams entry applies
   * to the search URL, and the tests expect it to make user customizable (1) with the friendly
   * name "Your name".
   */
  private static ClippingDef newClippingDef(String szUserValue) throws Exception
  {
    Vector vctHics = new Vector();
    vctHics.add(new DefaultHttpInputContext("http://site.example/login", new Hashtable(), new Hashtable(), "get"));
    Hashtable htParams = new Hashtable();
    htParams.put("user", new String[] { szUserValue });
    htParams.put("empty", new String[] { "" });
    htParams.put("eight", new String[] { "12345678" });
    htParams.put("text", new String[] { "Gr\u00fc\u00dfe \u20ac" });
    vctHics.add(new DefaultHttpInputContext("http://site.example/search", htParams, new Hashtable(), "post"));
    ClippingDef cdef = new ClippingDef("/html[1]/body[1]/table[1]", "Prices", "My clip", 30, 60, vctHics);
    cdef.updateParams(new String[] { "", "user=1,Your+name,guest" });
    return cdef;
  }

  private static String runMain(String szSid, String szPassword) throws Exception
  {
    // each testDbConnection registers one more driver, and DriverManager tries a login on every
    // one: with H2's growing delay after a wrong password that would take minutes in a long run
    for (java.util.Enumeration e = DriverManager.getDrivers(); e.hasMoreElements();)
    {
      java.sql.Driver driver = (java.sql.Driver)e.nextElement();
      if (driver instanceof oracle.jdbc.driver.OracleDriver)
      {
        DriverManager.deregisterDriver(driver);
      }
    }
    // Captures what main prints so tests can look for "test result = N".
    PrintStream out = System.out;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(baos, true));
    try
    {
      WcRepositoryUtils.main(new String[] { url(szSid), USER, szPassword });
    }
    finally
    {
      System.setOut(out);
      // Clears the flag that main's no-password run relies on, so it does not carry into later
      // calls.
      System.clearProperty("wcs.dbaccess.backdoor");
      // main made a new application context
      ApplicationContext.getInstance().setProperty("wcr.db.url", url("wcs"));
      ApplicationContext.getInstance().setProperty("wcr.db.password", PASSWORD);
    }
    return baos.toString();
  }

  @Test
  public void testDbConnectionFromCommandLine() throws Exception
  {
    // Expected codes: 5 for the SID with the schema, 4 for "wcsempty", 2 for a wrong password.
    assertTrue(runMain("wcs", PASSWORD).contains("test result = 5"));
    assertTrue(runMain("wcsempty", PASSWORD).contains("test result = 4"));
    assertTrue(runMain("wcs", "bad").contains("test result = 2"));

    // no password given: main's backdoor flag takes the wcs.db.* settings
    String[][] arrszProps = { { "wcs.db.host", "localhost" }, { "wcs.db.sid", "wcs" },
                              { "wcs.db.username", USER }, { "wcs.db.password", PASSWORD } };
    for (int i = 0; i < arrszProps.length; i++)
    {
      System.setProperty(arrszProps[i][0], arrszProps[i][1]);
    }
    try
    {
      // SID "wcsother" with an empty password still gives 5, because the wcs.db.* settings point
      // at SID "wcs".
      assertTrue(runMain("wcsother", "").contains("test result = 5"));
    }
    finally
    {
      // Cleared in finally so no later test picks these settings up.
      for (int i = 0; i < arrszProps.length; i++)
      {
        System.clearProperty(arrszProps[i][0]);
      }
    }

    // a connection with network encryption on asks for AES and SHA-2, not single DES and MD5
    Properties props = new Properties();
    // setAso fills the client encryption and checksum properties, as asserted below.
    WcRepositoryUtils.setAso(props);
    assertEquals("( AES256 )", props.get("oracle.net.encryption_types_client"));
    assertEquals("( SHA256 )", props.get("oracle.net.crypto_checksum_types_client"));
  }

  @Test
  public void testSchemaStatusCodes() throws Exception
  {
    ApplicationContext ac = ApplicationContext.getInstance();
    Connection conn = connect("wcspart");
    Statement stmt = conn.createStatement();
    // One table with a single column is reported as DB_USER_SCHEMA_WRONG.
    stmt.execute("create table wwwcp_clipping$ (clip_id number)");
    ac.setProperty("wcr.db.url", url("wcspart"));
    assertEquals(WcRepositoryUtils.DB_USER_SCHEMA_WRONG, WcRepositoryUtils.testDbConnection(ac));

    // the base tables without the 9.0.4 ones
    installSchema("wcspart2");
    Connection conn2 = connect("wcspart2");
    conn2.createStatement().execute("drop table wwwcp_render_log$");
    conn2.close();
    ac.setProperty("wcr.db.url", url("wcspart2"));
    assertEquals(WcRepositoryUtils.DB_USER_SCHEMA_90240, WcRepositoryUtils.testDbConnection(ac));

    // Without a URL the result is DB_USER_NOT_DEFINED; the URL is restored right after for later
    // tests.
    ac.remove("wcr.db.url");
    assertEquals(WcRepositoryUtils.DB_USER_NOT_DEFINED, WcRepositoryUtils.testDbConnection(ac));
    ac.setProperty("wcr.db.url", url("wcs"));
    stmt.close();
    conn.close();
  }

  @Test
  public void testClippingDefKept() throws Exception
  {
    ClippingKey key = new DefaultClippingKey("1", "10", "inst1", "alice");
    ClippingDef cdef = newClippingDef("bob");
    // The returned id is also set on the definition passed in.
    int iClipId = ms_repos.saveClippingDef(key, cdef);
    assertEquals(iClipId, cdef.getClippingId());

    ClippingDef found = ms_repos.findClippingDef(key);
    // The stored definition reads back equal to the saved one, with both browse URLs.
    assertEquals(cdef, found);
    assertEquals(2, found.getBrowseUrlCount());
    assertTrue(found.isCreatedBy("alice"));
    // Index 1 is the second URL, the POST search.
    WcrUrlParameter user = getParam(found, 1, "user");
    assertEquals("bob", user.getValue());
    assertEquals(1, user.getCustomizable());
    assertEquals("Your name", user.getUserFriendlyName());

    // Changes only the path and signature of the stored definition.
    ms_repos.updateClippingDefLocator(key, "/html[1]/body[1]/table[2]", "Prices 2");
    found = ms_repos.findClippingDef(key);
    assertEquals("/html[1]/body[1]/table[2]", found.getPath());
    assertEquals("Prices 2", found.getSignature());

    Hashtable htCusts = new Hashtable();
    // The key is built with hashUnique for URL 1 and "user"; the stored value then shows in the
    // lookup, which reports itself customized.
    htCusts.put(WcrUrlParameter.hashUnique(1, "user"), "carol");
    ms_repos.updateCusts(key, htCusts);
    found = ms_repos.findClippingDef(key);
    assertEquals("carol", getParam(found, 1, "user").getValue());
    assertTrue(found.isCustomized());

    // Removing the key's values brings back the default parameter value.
    ms_repos.removeClippingCusts(key);
    assertEquals("bob", getParam(ms_repos.findClippingDef(key), 1, "user").getValue());

    ms_repos.removePortletInstance(key);
    try
    {
      ms_repos.findClippingDef(key);
      fail("instance removed");
    }
    catch (NoClipDefFoundException e)
    {
    }
    try
    {
      // Removing a definition for an unknown key throws with a message starting with WCS-301.
      ms_repos.removeClippingDef(new DefaultClippingKey("1", "10", "unknown", "alice"));
      fail("unknown key");
    }
    catch (NoClipDefFoundException e)
    {
      assertTrue(e.getMessage().startsWith("WCS-301"));
    }
  }

  @Test
  public void testFinders() throws Exception
  {
    // The "-" user holds the default definition; the second key gets only values of its own, with
    // no definition.
    ClippingKey keyDefault = new DefaultClippingKey("1", "10", "inst2", "-");
    ClippingKey keyDave = new DefaultClippingKey("1", "10", "inst2", "dave");
    ms_repos.saveClippingDef(keyDefault, newClippingDef("anon"));
    Hashtable htCusts = new Hashtable();
    htCusts.put("Param1", "dave d");
    // "Param1" is the second key format that updateCusts accepts, next to "1_user".
    ms_repos.updateCusts(keyDave, htCusts);

    // dave has no clipping of his own: the default with his value
    assertEquals("dave d", getParam(ms_repos.findClippingDef(keyDave), 1, "user").getValue());

    WcPdk90240Repository repos = (WcPdk90240Repository)ms_repos;
    // Only keys with their own definition are listed, so the user key with values alone is not.
    assertTrue(repos.findClippingKeys().contains(keyDefault));
    assertFalse(repos.findClippingKeys().contains(keyDave));
    // The user's values come back keyed as "1_user"; the default key has no entry.
    Hashtable htParams = (Hashtable)repos.findUrlParameters().get(keyDave);
    assertEquals("dave d", htParams.get("1_user"));
    assertNull(repos.findUrlParameters().get(keyDefault));

    // a new default drops the values given for the old one
    ms_repos.saveClippingDef(keyDefault, newClippingDef("new"));
    assertEquals("new", getParam(ms_repos.findClippingDef(keyDave), 1, "user").getValue());
    ms_repos.removePortletInstance(keyDefault);
  }

  @Test
  public void testParameterEncryption() throws Exception
  {
    ClippingKey key = new DefaultClippingKey("1", "10", "inst3", "erin");
    ClippingDef cdef = newClippingDef("erin");
    int iClipId = ms_repos.saveClippingDef(key, cdef);

    Connection conn = connect("wcs");
    ResultSet rs = conn.createStatement().executeQuery(
      "select param_name, param_value from wwwcp_default_url_parameter$ where clip_id = " + iClipId);
    int iRows = 0;
    while (rs.next())
    {
      String szClear = getParam(cdef, 1, rs.getString(1)).getValue();
      String szStored = rs.getString(2);
      // padded to the next 8-byte block; a full block gets a whole block of padding
      assertEquals((szClear.getBytes("UTF-8").length / 8 + 1) * 16, szStored.length());
      // No stored value may contain its clear text, except for the empty value.
      assertFalse(szClear.length() > 0 && szStored.contains(szClear));
      iRows++;
    }
    conn.close();
    // Four rows: only the search URL has parameters.
    assertEquals(4, iRows);

    // Reading back restores the empty value, the exact-block value and the multi-byte text.
    ClippingDef found = ms_repos.findClippingDef(key);
    assertEquals("", getParam(found, 1, "empty").getValue());
    assertEquals("12345678", getParam(found, 1, "eight").getValue());
    assertEquals("Gr\u00fc\u00dfe \u20ac", getParam(found, 1, "text").getValue());
    ms_repos.removePortletInstance(key);
  }

  @Test
  public void testObfuscationKeyLookup() throws Exception
  {
    installSchema("wcskey");
    ApplicationContext ac = ApplicationContext.getInstance();
    // Connection info for SID "wcskey" is built directly and not taken from the context.
    WcDataSourceInfo info = new WcDefaultDataSourceInfo(USER, PASSWORD, url("wcskey"), false);

    // A key in the context settings, to check which source the repository prefers.
    ac.setProperty(ApplicationContext.WC_OBFUSCATION_KEY, "setting key");

    // the key the schema script stored wins over the setting
    WcPdk90240Repository repos = new WcPdk90240Repository(new WcConnectionCacheImpl(info));
    Connection conn = connect("wcskey");
    ResultSet rs = conn.createStatement().executeQuery("select obfuscation_key from wwwcp_obfuscation$");
    assertTrue(rs.next());
    assertEquals(rs.getString(1), repos.getObfuscationKeyForLookup());
    // destroy releases the repository's connection cache before the stored row is deleted.
    repos.destroy();

    // without a stored key the setting
    conn.createStatement().execute("delete from wwwcp_obfuscation$");
    conn.close();
    repos = new WcPdk90240Repository(new WcConnectionCacheImpl(info));
    assertEquals("setting key", repos.getObfuscationKeyForLookup());
    repos.destroy();
    // Removes the setting so no later repository sees it.
    ac.remove(ApplicationContext.WC_OBFUSCATION_KEY);
  }

  @Test
  public void testCustomizationKeyFormats() throws Exception
  {
    ClippingDef cdef = newClippingDef("bob");
    Hashtable htCusts = new Hashtable();
    htCusts.put("1_text", "new text");
    htCusts.put("Param1", "zoe");
    // Returns a changed copy: both key formats apply there, and the original keeps its value.
    ClippingDef custom = cdef.updateCusts(htCusts);
    assertEquals("new text", getParam(custom, 1, "text").getValue());
    assertEquals("zoe", getParam(custom, 1, "user").getValue());
    assertEquals("bob", getParam(cdef, 1, "user").getValue());

    // An empty table returns the same instance.
    assertSame(cdef, cdef.updateCusts(new Hashtable()));
    htCusts.clear();
    htCusts.put("nonsense", "x");
    try
    {
      // A key in neither format throws a RuntimeException.
      cdef.updateCusts(htCusts);
      fail("neither format");
    }
    catch (RuntimeException e)
    {
    }
  }

  /**
   * iUrlIndex is zero-based over the definition's browse URLs; an index out of range throws.
   */
  private static WcrUrlParameter getParam(ClippingDef cdef, int iUrlIndex, String szName)
  {
    Vector vctUrls = new Vector();
    for (java.util.Enumeration e = cdef.getBrowseUrls(); e.hasMoreElements();)
    {
      vctUrls.add(e.nextElement());
    }
    return ((WcrBrowseUrl)vctUrls.elementAt(iUrlIndex)).getParameter(szName);
  }
}
