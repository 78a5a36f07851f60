/*
 * Reads web clipping customization data from the repository database through the data source set
 * in the constructor. One query collects the URL parameters of customizations that have no clip,
 * grouped by a four-part key of provider, portlet, portlet instance and portal user. A second
 * query lists the keys of customizations that do have a clip. Each query method is synchronized,
 * opens its own connection, and closes the statement and connection in finally. The lookup key
 * from the superclass is re-encoded before it is used.
 */
package oracle.portal.wcs.repository;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;

/**
 * PDK Web Clipping Repository that has
 * knowledge of all anomalies and data differences
 * from PDK 90205. 
 */
public class WcPdk90240Repository 
  extends AbstractWcDbRepository
{
  /**
   * Joins customizations to their map rows and keeps those with a clip; columns 1 to 4 build the
   * key.
   */
  private static final String ms_szFindKeysWithClip =
        "select c.provider_id,                                           c.portlet_id,                                            c.portlet_instance_id,                                   c.portal_user_id                                  from wwwcp_customization$ c, wwwcp_customization_map$ cm where c.cust_id = cm.cust_id and cm.clip_id is not null  ";

  /**
   * Three-way join keeping customizations without a clip, one row per stored parameter; columns 5
   * to 7 are URL index, parameter name and value.
   */
  private static final String ms_szFindCustomizations =
      "select c.provider_id,                       c.portlet_id,                        c.portlet_instance_id,               c.portal_user_id,                    p.url_index,                         p.param_name,                        p.param_value                 from wwwcp_customization$ c,              wwwcp_customization_map$ cm,         wwwcp_url_parameter$ p          where c.cust_id = cm.cust_id and           c.cust_id = p.cust_id and            cm.clip_id is null             ";

  public WcPdk90240Repository(WcDataSource wcd)
  {
    setDataSource(wcd);
  }

  //-----------------------------------------------------------
  // Methods for handling anomalies/difs in PDK 90205 and 90240 
  //-----------------------------------------------------------
  protected String getObfuscationKeyForLookup()
  {
    String szKey = super.getObfuscationKeyForLookup();
    try
    {
      // convert to a byte array non-UTF encoded and build a new String
      // from those bytes using the platform default encoding
      byte[] arrbRaw = szKey.getBytes("ISO-8859-1");
      return new String(arrbRaw);
    }
    catch (UnsupportedEncodingException e)
    {
      // If the charset is unavailable, the key is returned unchanged.
      return szKey;
    }
  }

  //----------------------------
  // WcRepository Implementation
  //----------------------------

  public synchronized Hashtable findUrlParameters()
    throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    Hashtable htReturn = new Hashtable();
    try
    {
      conn = getDataSource().getConnection();
        
      stmt = conn.prepareStatement(ms_szFindCustomizations);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        Hashtable htParams = null;
        ClippingKey ck = new DefaultClippingKey(
              rs.getString(1),       // provider id
              rs.getString(2),       // portlet id
              rs.getString(3),       // portlet instance id
              rs.getString(4)        // portal user id
        );
        // Rows with an equal key, by the key's equals and hashCode, share one parameter table.
        if (htReturn.containsKey(ck)) // if Clipping Key Exists
        {
          htParams = (Hashtable)htReturn.get(ck);  // Retrieved Parameters
        }
        else
        {
          htParams = new Hashtable();     // create a new table
          htReturn.put(ck, htParams);
        }
        // A later row yielding the same hashUnique name overwrites the earlier value, and a null
        // value column makes Hashtable.put throw NullPointerException.
        String szPName = WcrUrlParameter.hashUnique(rs.getInt(5),rs.getString(6));
        htParams.put(szPName, rs.getString(7));
      }
      return htReturn;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(stmt, conn);
    }
  }
  
  public synchronized Vector findClippingKeys()
    throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    Vector vctClippingKeys = new Vector();
    try
    {
      conn = getDataSource().getConnection();
      
      stmt = conn.prepareStatement(ms_szFindKeysWithClip);
      ResultSet rs = stmt.executeQuery();
      
      while (rs.next())
      {
        // Vector keeps duplicates, so a customization matched by several map rows appears once per
        // row.
        vctClippingKeys.add( new DefaultClippingKey(
            rs.getString(1),       // provider id
            rs.getString(2),       // portlet id
            rs.getString(3),       // portlet instance id
            rs.getString(4)        // portal user id
          )
        );
      }
    }
    finally
    {
      WcRepositoryUtils.finallyClose(stmt, conn);
    }

    // An empty Vector is returned when no rows match.
    return vctClippingKeys;
  }
}
