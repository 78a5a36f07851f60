package oracle.portal.wcs.repository;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.net.ano.Service;
import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.util.log.Logger;

/**
 *  Repository related utilties.
 * 
 */
public class WcRepositoryUtils
{

  public static final int RAA_SCHEMA_NOT_EXIST = -1;
  public static final int RAA_SCHEMA_INIT_FAILED = 0;
  public static final int DB_USER_NOT_DEFINED = 1;
  public static final int DB_USER_NOT_CORRECT = 2;
  public static final int DB_USER_SCHEMA_WRONG = 3;
  public static final int DB_USER_SCHEMA_EMPTY = 4;
  public static final int DB_USER_TEST_SUCCEED = 5;
  public static final int DB_USER_SCHEMA_90240 = 6;

  static final String SSL_KEY = "repository.key";

  // table names and prefixes in a Web Clipping Schema
  private static List ms_dbTables = Arrays.asList(new String [] {
                          "WWWCP_BROWSE_URL$",
                              "WWWCP_CLIPPING$",
                              "WWWCP_CLIPPING_LOCATOR$",
                              "WWWCP_CUSTOMIZATION$",
                              "WWWCP_CUSTOMIZATION_MAP$",
                              "WWWCP_DEFAULT_URL_PARAMETER$",
                              "WWWCP_OBFUSCATION$",
                              "WWWCP_URL_PARAMETER$" });

  /**
   * Tables that, when absent from an otherwise complete schema, make checkListOfTables report
   * DB_USER_SCHEMA_90240.
   */
  private static List ms_db904Tables = Arrays.asList(new String[] {
                               "WWWCP_ELEMENT_PATH$",
                               "WWWCP_RENDER_LOG$" });


  /**
   * Pad the value with zero bytes to fill the 8 byte cipher block
   * when it is to be encrypted.
   */
  static String padForEncrypt(boolean bEncrypted, String szParamValue)
  {
    // Values not flagged as encrypted, and null values, pass through unchanged.
    if (bEncrypted && szParamValue != null)
    {
      try
      {
        // find bytes needed to pad
        byte[] bytes = szParamValue.getBytes("UTF-8");
        // The pad is counted in UTF-8 bytes, not chars. For example, 13 bytes gives 13 % 8 = 5, so
        // 3 zero bytes bring the length to 16.
        int iPadSize = 8 - (bytes.length % 8); // length may be 8,16,24,32,etc

        if (iPadSize == 0) // don't want 0 padding
        {
          return szParamValue;
        }

        // add zeros at end to fill the cipher block size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length + iPadSize);
        for (int i = 0; i < bytes.length; i++)
        {
          baos.write(bytes[i]);
        }
        for (int i = 0; i < iPadSize; i++)
        {
          baos.write(0);
        }
        // The zero bytes decode to U+0000 chars, so the UTF-8 form of the returned String is a
        // multiple of 8 bytes.
        return baos.toString("UTF-8");
      }

      catch (UnsupportedEncodingException e)
      {
        return szParamValue;
      }
    }
    else
    {
      return szParamValue;
    }
  }

  /**
   * Set key values in a parameterized PreparedStatement.
   * Assume order the same for SQL queries using a WC Key
   */
  static int setKeyValues(PreparedStatement ps,
                          ClippingKey key,
                          int iStartingIndex)
    throws SQLException
  {
    // Binds provider, portlet, instance name and user to four consecutive placeholders in that
    // order, then returns the next free index. Starting at 1 fills 1 to 4 and returns 5. Any SQL
    // using this must list the key columns in the same order.
    ps.setString(iStartingIndex++, key.getProviderId());
    ps.setString(iStartingIndex++, key.getPortletId());
    ps.setString(iStartingIndex++, key.getPortletInstanceName());
    ps.setString(iStartingIndex++, key.getPortalUserId());
    return iStartingIndex;
  }

  /**
   * Maps the configuration state to one of the status codes above. It does not throw, and it
   * always closes the connection it opens.
   */
  public static int testDbConnection(ApplicationContext appCtx)
  {
    WcDataSourceInfo dataSource = null;

    try
    {
      // get the data source info
      dataSource = getDataSourceInfo(true);
    }

    // simply return if there isn't class
    catch (ClassNotFoundException cnfe)
    {
      // this is alright, we just don't have the class files for the necessary
      // data source info objects, i.e. RAA not installed or just using
      // defaults without RAA
      return RAA_SCHEMA_INIT_FAILED;
    }

    // if security exception has occured, then there is definitely something
    // wrong with the configuration of WCS
    catch (SecurityException e)
    {
      Logger.instance.log(e);
      return RAA_SCHEMA_INIT_FAILED;
    }
    // this should never happen. if it does, then most likely, RAA is not yet
    // installed properly of not even installed, or WC Schema creation is not
    // completed yet.
    catch (Throwable t)
    {
      // Any other failure, including an exception thrown by the RAA constructor, is reported as
      // RAA_SCHEMA_NOT_EXIST.
      Logger.instance.log(t);
      return RAA_SCHEMA_NOT_EXIST;
    }

    // no connection information is configured
    if (dataSource == null)
    {
      Logger.instance.log("WARNING", "WCS Database connection is not defined");

      // still that's ok just means the configuration is not finished
      return DB_USER_NOT_DEFINED;
    }
    else // we have data source info so use it to attempt a connection
    {
      Connection conn = null;
      try
      {
        conn = buildDbConnection(dataSource);
        return checkListOfTables(conn);
      }
      catch (SQLException sqle)
      {
        // the user is not created yet or the connection information is wrong
        Logger.instance.log("WARNING",
                            "WCS Database User is not created correctly yet or wrong information is passed");
        Logger.instance.log(sqle);
        return DB_USER_NOT_CORRECT;
      }
      finally
      {
        finallyClose(conn);
      }
    }
  }

  /**
   * Get data source info based on the application properties.
   * 
   */
  public static final WcDataSourceInfo getDataSourceInfo()
      throws Exception
  {
    return getDataSourceInfo(false);
  }

  /**
   * When RAA is missing or its constructor fails, non-strict callers get null and strict callers
   * get the exception. Reflection errors such as a missing constructor propagate in both modes.
   */
  public static final WcDataSourceInfo getDataSourceInfo(boolean bStrict)
      throws Exception
  {
    ApplicationContext ac = ApplicationContext.getInstance();

    if (ac.isTrue("wcr.db.use.raa")) // use db access
    {
      Logger.instance.log("INFO", "Use RAA to access Web Clipping Repository");
      String szUseAso = ac.getProperty("wcr.db.use.aso");
      // A missing property gives false.
      Boolean bUseAso = Boolean.valueOf(szUseAso);

      // class names of objects instantiated by reflection
      Class  clThis   = WcRepositoryUtils.class;
      String szClThis = clThis.getName();

      // Builds the name in this class's package, e.g.
      // oracle.portal.wcs.repository.WcRaaDataSourceInfo, and loads it by reflection only after
      // RAA is found.
      szClThis = new StringBuffer().append(szClThis.substring(0, szClThis.lastIndexOf(".")+1))
                                   .append("WcRaaDataSourceInfo")
                                   .toString();
      
      // test for presence of RAA by loading a class
      String szRaaClass = "oracle.ias.repository.SchemaManager";
      try
      {
        // Only checks that the RAA class is loadable; it is not used further here.
        Class.forName(szRaaClass);
      }
      // RAA doesn't exist so if strict, then report no schema exists;
      // otherwise there is no data source info
      catch (ClassNotFoundException e)
      {
        Logger.instance.warn("RAA_NOT_AVAILABLE");

        if( bStrict )
        {
          throw e;
        }
        else
         return null;
      }

      // try to create the dataSourceInfo object if RAA exists
      try
      {
        ClassLoader classLoader=WcRepositoryUtils.class.getClassLoader();
        
        Class    cls = classLoader.loadClass(szClThis);
        // The constructor must take a primitive boolean; reflection unwraps the Boolean argument.
        Constructor  c   = cls.getConstructor(new Class [] { Boolean.TYPE });
        return (WcDataSourceInfo) c.newInstance(new Object [] {bUseAso} );
      }

      // if RAA exists but this throws a exception, then RAA aren't properly 
      // initialized in WCS Schema. 
      catch (InvocationTargetException ite)
      {
        Throwable t = ite.getTargetException();
        Logger.instance.warn("RAA_FAILED");

        if( bStrict )
        {
          if (t instanceof Error)
          {
            throw (Error) t;
          }
          // Rethrows the constructor's own exception, not the InvocationTargetException wrapper.
          throw (Exception) t;
        }
        else
        {
          Logger.instance.log(t);
          return null;
        }
      }
    }
    else
    {
      // check if a database connection regardless of RAA is enabled
      // and use the defaults if user name/password are valid
      String szDbUrl = ac.getProperty("wcr.db.url");
      String szDbUser = ac.getProperty("wcr.db.username");
      String szDbPass = ac.getProperty("wcr.db.password");
      // ASO defaults to off when the property is absent.
      String szDbAso = ac.getProperty("wcr.db.use.aso", String.valueOf(false));

      // All three values must be non-blank; a whitespace-only value counts as missing.
      if (szDbUrl==null || szDbUrl.trim().length()==0 ||
          szDbUser==null || szDbUser.trim().length()==0 ||
          szDbPass==null || szDbPass.trim().length()==0)
      {
        // The backdoor system property is consulted only when one of the values is missing.
        if (System.getProperty("wcs.dbaccess.backdoor")!=null) 
        {
          Logger.instance.log("INFO", "Using BackDoorDataSourceInfo");
          return new WcBackDoorDataSourceInfo();
        }
        else
        {
          // if none of the values are defined and RAA is not
          // enabled, there is no data source info
          return null;
        }
      }
      else
      {
        Logger.instance.log("INFO", "Access a custom Web Clipping Repository");
        return new WcDefaultDataSourceInfo(szDbUser, 
                                           szDbPass, 
                                           szDbUrl, 
                                           Boolean.valueOf(szDbAso).booleanValue());
      }
    }
  }

  public static final void enableConstraint(Connection conn, String szTable, String szConstraint) throws SQLException
  {
    modifyConstraint(conn, "ENABLE", szTable, szConstraint);
  }

  public static final void disableConstraint(Connection conn, String szTable, String szConstraint) throws SQLException
  {
    modifyConstraint(conn, "DISABLE", szTable, szConstraint);
  }

  /**
   * Identifiers cannot be bind parameters, so table and constraint names are concatenated into the
   * DDL as given.
   */
  private static final void modifyConstraint(Connection conn, String szAction, String szTable, String szConstraint) throws SQLException
  {
    PreparedStatement stmt = null;
    try
    {
      stmt =
        conn.prepareStatement(new StringBuffer()
                                .append("ALTER TABLE ").append(szTable).append(" ")
                                .append(szAction).append(" CONSTRAINT ").append(szConstraint)
                              .toString());
      stmt.execute();
    }
    finally
    {
      // Closes the caller's connection as well, so it cannot be reused after an enable or disable.
      finallyClose(stmt, conn);
    }
  }
  
  private static int checkListOfTables(Connection conn) 
      throws SQLException
  {
    Statement stmt = null;
    ResultSet rsListOfTable = null;
     
    try
    {
      stmt = conn.createStatement();
      // Lists this user's tables whose names start with WWWCP and end with $.
      rsListOfTable = stmt.executeQuery("SELECT tname FROM tab WHERE tname LIKE 'WWWCP%$'");

      if( rsListOfTable.next() )
      {
        String szTable;
        ArrayList alResult = new ArrayList();
        
        do
        {
          szTable = rsListOfTable.getString(1);
          
          if (szTable != null)
          {
            // Upper-cased so the containsAll checks match the upper-case names in the lists above.
            alResult.add(szTable.toUpperCase());
          }
        } while( rsListOfTable.next() );
        
        // Base tables are checked first, so a schema missing both sets reports
        // DB_USER_SCHEMA_WRONG.
        if( !alResult.containsAll(ms_dbTables) )
        {
          Logger.instance.log("WARNING", "WCS Database Schema is not installed correctly");
 
          return DB_USER_SCHEMA_WRONG;
        }

        if (!alResult.containsAll(ms_db904Tables))
        {
          Logger.instance.log("WARNING", "WCS Database Schema needs to be upgraded");
 
          return DB_USER_SCHEMA_90240;
        }

        Logger.instance.log("INFO", "WCS Database Schema is ready to use");  
        
        return DB_USER_TEST_SUCCEED;
      }
      else
      {
        // No matching table at all means the user exists but the schema is not installed yet.
        Logger.instance.log("INFO", "WCS Database user is created and ready to install WCS schema");
        
        return DB_USER_SCHEMA_EMPTY;
      }
    }
    // this exception should never be caught, if it does, most likely, the
    // database user name is specified from RAA initialization parameters
    // files but the database user is not yet created. 
    catch (SQLException e) 
    {
      // Query failures become DB_USER_NOT_CORRECT instead of being thrown.
      return DB_USER_NOT_CORRECT;
    }
    finally
    {
      // The connection is left open; the caller owns it and closes it.
      finallyClose(rsListOfTable);
      finallyClose(stmt);
    }
  }
  
  static void rollback(Connection conn)
  {
    // Null-safe; a rollback failure is logged, not thrown.
    try
    {
      if (conn != null) 
      {
        conn.rollback();
      }
    }
    catch (SQLException e)
    {
      logException(e, "rolling back Transaction...");
    }
  }

  public static void logException(SQLException e, String szCtx)
  {
    Logger.instance.log("ERROR",
                        new StringBuffer()
                             .append("Exception occured in ")
                             .append(szCtx)
                          .toString());

    Logger.instance.log("ERROR",
                        new StringBuffer()
                              .append("SQL Error Code = \"")
                              .append(e.getErrorCode())
                              .append("\"")
                            .toString());

    Logger.instance.log(e);
  }

  /**
   * Try to close the repository without raising another exception out of
   * the context. 
   */
  public static void finallyClose(Statement ps)
  {
    // Never throws; a close failure is only logged, so it cannot mask an exception already in
    // flight.
    try
    {
      if (ps != null)
      {
        ps.close();
      }
    }
    catch (SQLException e)
    {
      logException(e, "closing PreparedStatement");
    }
  }

  public static void finallyClose(Statement ps, Connection conn)
  {
    // The statement is closed before its connection.
    finallyClose(ps);
    finallyClose(conn);
  }

  static void finallyClose(Connection conn)
  {
    try
    {
      if (conn != null) conn.close();
    }
    catch (SQLException e)
    {
      logException(e, "closing Connection");
    }
  }

  static void finallyClose(ResultSet rs)
  {
    try
    {
      if (rs != null)
      {
        rs.close();
      }
    }
    catch (SQLException e)
    {
      logException(e, "closing ResultSet");
    }
  }

  public static void testDbConnection(boolean bUseRaa, 
                                      String  szUrl, 
                                      String  szUsername, 
                                      String  szPassword,
                                      boolean bUseAso) throws Exception 
  {
    // Returns silently if a connection opens and closes it at once; any failure to connect is
    // thrown to the caller.
    Connection conn = null;
    WcDataSourceInfo info = null;
    try
    {

      if (bUseRaa)
      {
        info = new WcRaaDataSourceInfo(bUseAso);
      }
      else
      {
        info = new WcDefaultDataSourceInfo(szUsername, szPassword, szUrl, bUseAso);
      }
      conn = buildDbConnection(info);
    }
    finally
    {
      finallyClose(conn);
    }
  }


  private static Connection buildDbConnection(WcDataSourceInfo info)
      throws SQLException
  {
    Properties props = new Properties();
    // Properties is a Hashtable, so a null username or password throws NullPointerException here.
    props.put("user", info.getUsername());
    props.put("password", info.getPassword());

    if (info.isUseAso())
    {
      setAso(props);
    }
    // have to register just in case we ask for drivers and find none are installed
    DriverManager.registerDriver(new OracleDriver());
    return DriverManager.getConnection(info.getUrl(), props);
      
  }

  public static void setAso(Properties props)
  {
    // ASO level used for both encryption and checksumming
    int level = 3;
    String szLevel = "";
    try{
      szLevel = Service.getLevelString(level);
    }
    catch(Exception e){}
    
    props.put("oracle.net.encryption_client", szLevel);
    // Only AES256 encryption and SHA256 checksums are offered to the server.
    props.put("oracle.net.encryption_types_client", "( AES256 )");
    props.put("oracle.net.crypto_checksum_client", szLevel);
    props.put("oracle.net.crypto_checksum_types_client", "( SHA256 )");
  }

  public static void resetAso(Properties props)
  {
    // Removes exactly the four keys setAso adds; absent keys are ignored.
    props.remove("oracle.net.encryption_client");
    props.remove("oracle.net.encryption_types_client");
    props.remove("oracle.net.crypto_checksum_client");
    props.remove("oracle.net.crypto_checksum_types_client");
  }

  // for testing command line use only
  // pass in Url, Username, Password on the command line
  // From command line, run using...
  // java oracle.portal.wcs.repository.WcRepositoryUtils testUrl testUsername testPassword
  public static void main(String [] args)
  {
    // Needs at least three arguments: URL, user and password.
    System.out.println("db url = " + args[0]);
    System.out.println("db user = " + args[1]);
    System.out.println("db pwd = ********");
    // With this set, a blank argument falls back to the backdoor data source instead of returning
    // DB_USER_NOT_DEFINED.
    System.setProperty("wcs.dbaccess.backdoor", "true");
    Logger.setClass("oracle.portal.wcs.util.log.ConsoleLogger");
    ApplicationContext.setClass("oracle.portal.wcs.common.DefaultApplicationContext");
    ApplicationContext appCtx = ApplicationContext.getInstance();
    appCtx.setProperty("wcr.db.url", args[0]);
    appCtx.setProperty("wcr.db.username", args[1]);
    appCtx.setProperty("wcr.db.password", args[2]);
    System.out.println("test result = " + testDbConnection(appCtx));
  }
}
