package oracle.portal.wcs.repository;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.DefaultClippingKey;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.webclipping.data.AbstractIndexedRecord;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;
import oracle.webclipping.data.WcResultSet;

/**
 * Repository on the WWWCP_*$ tables. A customization row (WWWCP_CUSTOMIZATION$) stands for one
 * key; its map row names the key's own clipping (null: only parameter values, kept clear in
 * WWWCP_URL_PARAMETER$). The key of portal user "-" holds the instance's default clipping.
 * Parameter values of encrypted browse URLs are stored DES-encrypted under the obfuscation key.
 */
public abstract class AbstractWcDbRepository implements WcRepository
{
  /** portal user of the key that holds an instance's default clipping (edit defaults) */
  private static final String DEFAULT_USER = "-";

  private static final String ms_szFindCust =
    "select cust_id from wwwcp_customization$ where provider_id = ? and portlet_id = ? and portlet_instance_id = ? and portal_user_id = ?";
  private static final String ms_szFindInstanceCusts =
    "select cust_id from wwwcp_customization$ where provider_id = ? and portlet_id = ? and portlet_instance_id = ?";
  private static final String ms_szFindCustClip =
    "select clip_id from wwwcp_customization_map$ where cust_id = ? and clip_id is not null";
  private static final String ms_szFindClip =
    "select cm.clip_id from wwwcp_customization$ c, wwwcp_customization_map$ cm where c.cust_id = cm.cust_id and cm.clip_id is not null and c.provider_id = ? and c.portlet_id = ? and c.portlet_instance_id = ? and c.portal_user_id = ?";
  private static final String ms_szLoadClipping =
    "select c.title, c.description, c.timeout, c.expiration, c.render_type, c.creator, l.path, l.signature from wwwcp_clipping$ c, wwwcp_clipping_locator$ l where c.clip_id = l.clip_id and c.clip_id = ?";
  private static final String ms_szLoadBrowseUrls =
    "select url, method, request_encoding, encrypted from wwwcp_browse_url$ where clip_id = ? order by url_index";
  private static final String ms_szLoadParams =
    "select url_index, param_name, param_value, encrypted, customizable, user_friendly_name, default_value from wwwcp_default_url_parameter$ where clip_id = ?";
  private static final String ms_szLoadCusts =
    "select url_index, param_name, param_value from wwwcp_url_parameter$ where cust_id = ?";
  private static final String ms_szInsertCust =
    "insert into wwwcp_customization$ (cust_id, provider_id, portlet_id, portlet_instance_id, portal_user_id) values (?, ?, ?, ?, ?)";
  private static final String ms_szInsertClipping =
    "insert into wwwcp_clipping$ (clip_id, title, description, timeout, expiration, render_type, creator) values (?, ?, ?, ?, ?, ?, ?)";
  private static final String ms_szInsertLocator =
    "insert into wwwcp_clipping_locator$ (clip_id, path, signature) values (?, ?, ?)";
  private static final String ms_szInsertBrowseUrl =
    "insert into wwwcp_browse_url$ (clip_id, url_index, url, method, request_encoding, encrypted) values (?, ?, ?, ?, ?, ?)";
  private static final String ms_szInsertParam =
    "insert into wwwcp_default_url_parameter$ (clip_id, url_index, param_name, param_value, encrypted, customizable, user_friendly_name, default_value) values (?, ?, ?, ?, ?, ?, ?, ?)";
  /** the values given for the key's clipping: the key's own; for a default ("-") also its users' without an own clipping */
  private static final String ms_szDeleteClipValues =
    "delete from wwwcp_url_parameter$ where cust_id in (select c.cust_id from wwwcp_customization$ c, wwwcp_customization_map$ cm where c.cust_id = cm.cust_id and c.provider_id = ? and c.portlet_id = ? and c.portlet_instance_id = ? and (c.portal_user_id = ? or cm.clip_id is null and ? = '-'))";
  private static final String ms_szInsertCustParam =
    "insert into wwwcp_url_parameter$ (cust_id, url_index, param_name, param_value) values (?, ?, ?, ?)";
  private static final String ms_szInsertRenderLog =
    "insert into wwwcp_render_log$ (clip_id, render_type, render_user, db_lookup, start_time, stop_time, latency, status, cause, fuzzy, clip_output) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  private static final String ms_szInsertElementPath =
    "insert into wwwcp_element_path$ (clip_id, record_index, record_name, value_index, value_name, element_path) values (?, ?, ?, ?, ?, ?)";
  private static final String ms_szLoadElementPaths =
    "select record_index, record_name, value_name, element_path from wwwcp_element_path$ where clip_id = ? order by record_index, value_index";
  private static final String[] ms_arrszClipTables = {
    "wwwcp_element_path$", "wwwcp_default_url_parameter$", "wwwcp_browse_url$",
    "wwwcp_clipping_locator$", "wwwcp_clipping$" };

  private WcDataSource m_ds;
  private String m_szObfuscationKey;

  protected void setDataSource(WcDataSource ds)
  {
    m_ds = ds;
  }

  protected WcDataSource getDataSource()
  {
    if (m_ds == null)
    {
      throw new IllegalStateException("The repository is destroyed");
    }
    return m_ds;
  }

  /**
   * Releases the connections; later calls do nothing.
   */
  public synchronized void destroy()
  {
    if (m_ds != null)
    {
      try
      {
        m_ds.close();
      }
      catch (SQLException e)
      {
        WcRepositoryUtils.logException(e, "closing the repository data source");
      }
      m_ds = null;
    }
  }

  //-------------------
  // Clipping defs
  //-------------------

  public synchronized ClippingDef findClippingDef(ClippingKey key)
    throws NoClipDefFoundException, SQLException
  {
    long lStart = System.currentTimeMillis();
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iClipId = findClipId(conn, key);
      if (iClipId < 0)
      {
        throw new NoClipDefFoundException(key);
      }
      ClippingDef cdef = loadClippingDef(conn, iClipId);
      cdef.setUserId(key.getPortalUserId());

      Hashtable htCusts = new Hashtable();
      int iCustId = queryInt(conn, ms_szFindCust, key);
      if (iCustId >= 0)
      {
        PreparedStatement ps = prepare(conn, ms_szLoadCusts, iCustId);
        try
        {
          ResultSet rs = ps.executeQuery();
          while (rs.next())
          {
            htCusts.put(WcrUrlParameter.hashUnique(rs.getInt(1), rs.getString(2)),
                        rs.getString(3) == null ? "" : rs.getString(3));
          }
        }
        finally
        {
          WcRepositoryUtils.finallyClose(ps);
        }
      }
      if (htCusts.size() > 0)
      {
        cdef = cdef.updateCusts(htCusts);
        cdef.setCustomized(true);
      }
      // the time the lookup took (logged as the render's db lookup)
      cdef.setCreationTime((int)(System.currentTimeMillis() - lStart));
      return cdef;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  public synchronized int saveClippingDef(ClippingKey key, ClippingDef cdef)
    throws SQLException
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iCustId = findOrCreateCust(conn, key);
      int iOldClipId = queryInt(conn, ms_szFindCustClip, iCustId);
      int iClipId = queryInt(conn, "select nvl(max(clip_id), 0) + 1 from wwwcp_clipping$");

      update(conn, ms_szInsertClipping, iClipId, cdef.getTitle(), cdef.getDescription(),
             cdef.getTimeout(), cdef.getExpiration(), cdef.getRenderType(), key.getPortalUserId());
      update(conn, ms_szInsertLocator, iClipId, cdef.getPath(), cdef.getSignature());

      int iUrlIndex = 0;
      for (Enumeration enumUrls = cdef.getBrowseUrls(); enumUrls.hasMoreElements(); iUrlIndex++)
      {
        WcrBrowseUrl wbu = (WcrBrowseUrl)enumUrls.nextElement();
        update(conn, ms_szInsertBrowseUrl, iClipId, iUrlIndex, wbu.getUrl(), wbu.getMethod(),
               wbu.getRequestEncoding(), wbu.isEncrypted() ? 1 : 0);

        for (Enumeration enumParams = wbu.getParameters(); enumParams.hasMoreElements();)
        {
          WcrUrlParameter param = (WcrUrlParameter)enumParams.nextElement();
          boolean bEncrypted = wbu.isEncrypted() && param.isEncrypted();
          update(conn, ms_szInsertParam, iClipId, iUrlIndex, param.getName(),
                 bEncrypted ? encrypt(param.getValue()) : param.getValue(), bEncrypted ? 1 : 0,
                 param.getCustomizable(), param.getUserFriendlyName(), param.getDefValue());
        }
      }

      saveScrapingDef(conn, iClipId, cdef.getScrapingDef());
      update(conn, ms_szDeleteClipValues, key, key.getPortalUserId());
      update(conn, "delete from wwwcp_customization_map$ where cust_id = ?", iCustId);
      update(conn, "insert into wwwcp_customization_map$ (cust_id, clip_id) values (?, ?)", iCustId, iClipId);
      if (iOldClipId >= 0)
      {
        deleteClipping(conn, iOldClipId);
      }
      conn.commit();

      cdef.setClippingId(iClipId);
      cdef.setCreator(key.getPortalUserId());
      return iClipId;
    }
    catch (SQLException e)
    {
      WcRepositoryUtils.rollback(conn);
      throw e;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  /**
   * Applies the new values to the clipping the key renders and stores the values of all its
   * customizable parameters as the key's customization.
   */
  public synchronized void updateCusts(ClippingKey key, Hashtable htCustParams)
    throws NoClipDefFoundException, SQLException
  {
    ClippingDef cdef = findClippingDef(key).updateCusts(htCustParams);
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iCustId = findOrCreateCust(conn, key);
      if (queryInt(conn, "select count(*) from wwwcp_customization_map$ where cust_id = ?", iCustId) == 0)
      {
        update(conn, "insert into wwwcp_customization_map$ (cust_id, clip_id) values (?, null)", iCustId);
      }
      update(conn, "delete from wwwcp_url_parameter$ where cust_id = ?", iCustId);

      int iUrlIndex = 0;
      for (Enumeration enumUrls = cdef.getBrowseUrls(); enumUrls.hasMoreElements(); iUrlIndex++)
      {
        for (Enumeration enumParams = ((WcrBrowseUrl)enumUrls.nextElement()).getParameters();
             enumParams.hasMoreElements();)
        {
          WcrUrlParameter param = (WcrUrlParameter)enumParams.nextElement();
          if (param.isCustomizable())
          {
            update(conn, ms_szInsertCustParam, iCustId, iUrlIndex, param.getName(), param.getValue());
          }
        }
      }
      conn.commit();
    }
    catch (SQLException e)
    {
      WcRepositoryUtils.rollback(conn);
      throw e;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  /**
   * Removes the key's own clipping and the parameter values given for it.
   */
  public synchronized void removeClippingDef(ClippingKey key)
    throws NoClipDefFoundException
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iClipId = queryInt(conn, ms_szFindClip, key);
      if (iClipId < 0)
      {
        throw new NoClipDefFoundException(key);
      }
      deleteClipping(conn, iClipId);
      update(conn, ms_szDeleteClipValues, key, key.getPortalUserId());
      update(conn, "update wwwcp_customization_map$ set clip_id = null where clip_id = ?", iClipId);
      conn.commit();
    }
    catch (SQLException e)
    {
      throw failed(conn, e, "removeClippingDef");
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  /**
   * Removes the key's parameter values, and the key's customization when it has no own clipping.
   */
  public synchronized void removeClippingCusts(ClippingKey key)
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iCustId = queryInt(conn, ms_szFindCust, key);
      if (iCustId >= 0)
      {
        update(conn, "delete from wwwcp_url_parameter$ where cust_id = ?", iCustId);
        if (queryInt(conn, ms_szFindCustClip, iCustId) < 0)
        {
          deleteCust(conn, iCustId);
        }
        conn.commit();
      }
    }
    catch (SQLException e)
    {
      throw failed(conn, e, "removeClippingCusts");
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  /**
   * Removes the clippings and customizations of every user of the key's portlet instance.
   */
  public synchronized void removePortletInstance(ClippingKey key)
    throws NoClipDefFoundException
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      Vector vctCustIds = new Vector();
      PreparedStatement ps = prepare(conn, ms_szFindInstanceCusts,
                                     key.getProviderId(), key.getPortletId(), key.getPortletInstanceName());
      try
      {
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
          vctCustIds.add(Integer.valueOf(rs.getInt(1)));
        }
      }
      finally
      {
        WcRepositoryUtils.finallyClose(ps);
      }
      if (vctCustIds.isEmpty())
      {
        throw new NoClipDefFoundException(key);
      }

      for (int i = 0; i < vctCustIds.size(); i++)
      {
        int iCustId = ((Integer)vctCustIds.elementAt(i)).intValue();
        int iClipId = queryInt(conn, ms_szFindCustClip, iCustId);
        if (iClipId >= 0)
        {
          deleteClipping(conn, iClipId);
        }
        update(conn, "delete from wwwcp_url_parameter$ where cust_id = ?", iCustId);
        deleteCust(conn, iCustId);
      }
      conn.commit();
    }
    catch (SQLException e)
    {
      throw failed(conn, e, "removePortletInstance");
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  /**
   * Stores the new path and signature of the clipping the key renders.
   */
  public synchronized void updateClippingDefLocator(ClippingKey key, String szPath, String szSignature)
    throws SQLException
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      int iClipId = findClipId(conn, key);
      if (iClipId < 0)
      {
        throw new SQLException("No clipping stored for " + key);
      }
      update(conn, "update wwwcp_clipping_locator$ set path = ?, signature = ? where clip_id = ?",
             szPath, szSignature, iClipId);
      conn.commit();
    }
    catch (SQLException e)
    {
      WcRepositoryUtils.rollback(conn);
      throw e;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  public synchronized void saveBusinessLogEntry(BusinessLogEntry ble)
    throws SQLException
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      update(conn, ms_szInsertRenderLog, ble.getClipId(), ble.getType(), ble.getRenderUser(),
             ble.getDbLookup(), ble.getStartTime(), ble.getStopTime(), ble.getLatency(),
             ble.getStatus(), ble.getCause(), ble.isFuzzy() ? 1 : 0, ble.getClipOutput());
      conn.commit();
    }
    catch (SQLException e)
    {
      WcRepositoryUtils.rollback(conn);
      throw e;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(conn);
    }
  }

  //-------------------
  // Obfuscation
  //-------------------

  /**
   * The key in WWWCP_OBFUSCATION$ (the schema script stores one), else the wcs.obfuscation.key
   * setting.
   */
  protected synchronized String getObfuscationKeyForLookup()
  {
    if (m_szObfuscationKey == null)
    {
      Connection conn = null;
      PreparedStatement ps = null;
      try
      {
        conn = getDataSource().getConnection();
        ps = prepare(conn, "select obfuscation_key from wwwcp_obfuscation$");
        ResultSet rs = ps.executeQuery();
        m_szObfuscationKey = rs.next() ? rs.getString(1)
          : ApplicationContext.getInstance().getProperty(ApplicationContext.WC_OBFUSCATION_KEY);
      }
      catch (SQLException e)
      {
        throw failed(conn, e, "getObfuscationKeyForLookup");
      }
      finally
      {
        WcRepositoryUtils.finallyClose(ps, conn);
      }
      if (m_szObfuscationKey == null)
      {
        throw new IllegalStateException("WCS-300: no obfuscation key in WWWCP_OBFUSCATION$ or " + ApplicationContext.WC_OBFUSCATION_KEY);
      }
    }
    return m_szObfuscationKey;
  }

  /**
   * Pads the value's UTF-8 bytes with WcRepositoryUtils.padForEncrypt and encrypts them; hex.
   */
  String encrypt(String szValue) throws SQLException
  {
    if (szValue == null)
    {
      return null;
    }
    try
    {
      byte[] arrb = WcRepositoryUtils.padForEncrypt(true, szValue).getBytes("UTF-8");
      return toHex(getCipher(Cipher.ENCRYPT_MODE).doFinal(arrb));
    }
    catch (GeneralSecurityException e)
    {
      throw new SQLException("Cannot encrypt a parameter value", e);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new SQLException("WCS-304", e);
    }
  }

  /**
   * Decrypts a value encrypt made and strips the padding.
   */
  String decrypt(String szStored) throws SQLException
  {
    if (szStored == null)
    {
      return null;
    }
    try
    {
      byte[] arrb = new byte[szStored.length() / 2];
      for (int i = 0; i < arrb.length; i++)
      {
        arrb[i] = (byte)Integer.parseInt(szStored.substring(2 * i, 2 * i + 2), 16);
      }
      String szValue = new String(getCipher(Cipher.DECRYPT_MODE).doFinal(arrb), "UTF-8");
      int iEnd = szValue.length();
      while (iEnd > 0 && szValue.charAt(iEnd - 1) == '\u0000')
      {
        iEnd--;
      }
      return szValue.substring(0, iEnd);
    }
    catch (GeneralSecurityException e)
    {
      throw new SQLException("Cannot decrypt a parameter value", e);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new SQLException("WCS-304", e);
    }
  }

  /**
   * DES with the key's UTF-8 bytes folded into 8 bytes.
   */
  private Cipher getCipher(int iMode) throws GeneralSecurityException, UnsupportedEncodingException
  {
    byte[] arrbKey = getObfuscationKeyForLookup().getBytes("UTF-8");
    byte[] arrbDes = new byte[8];
    for (int i = 0; i < arrbKey.length; i++)
    {
      arrbDes[i % 8] ^= arrbKey[i];
    }
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    cipher.init(iMode, new SecretKeySpec(arrbDes, "DES"));
    return cipher;
  }

  private static String toHex(byte[] arrb)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < arrb.length; i++)
    {
      sb.append(Character.forDigit((arrb[i] >> 4) & 0xf, 16)).append(Character.forDigit(arrb[i] & 0xf, 16));
    }
    return sb.toString();
  }

  //-------------------
  // Helpers
  //-------------------

  /**
   * The key's own clipping, else the instance's default clipping; -1 when neither exists.
   */
  private int findClipId(Connection conn, ClippingKey key) throws SQLException
  {
    int iClipId = queryInt(conn, ms_szFindClip, key);
    if (iClipId < 0 && !DEFAULT_USER.equals(key.getPortalUserId()))
    {
      iClipId = queryInt(conn, ms_szFindClip, new DefaultClippingKey(key.getProviderId(),
        key.getPortletId(), key.getPortletInstanceName(), DEFAULT_USER));
    }
    return iClipId;
  }

  private ClippingDef loadClippingDef(Connection conn, int iClipId) throws SQLException
  {
    ClippingDef cdef;
    Vector vctUrls = new Vector();
    PreparedStatement ps = prepare(conn, ms_szLoadClipping, iClipId);
    try
    {
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
      {
        throw new SQLException("Clipping " + iClipId + " is incomplete");
      }
      cdef = new ClippingDef(rs.getString(7), rs.getString(8), rs.getString(2), rs.getString(1),
                             rs.getInt(3), 1, rs.getInt(4));
      cdef.setClippingId(iClipId);
      cdef.setRenderType(rs.getInt(5));
      cdef.setCreator(rs.getString(6));
      WcRepositoryUtils.finallyClose(ps);

      ps = prepare(conn, ms_szLoadBrowseUrls, iClipId);
      rs = ps.executeQuery();
      while (rs.next())
      {
        WcrBrowseUrl wbu = new WcrBrowseUrl(rs.getString(1), rs.getString(2), rs.getString(3));
        wbu.setEncrypted(rs.getInt(4) == 1);
        vctUrls.add(wbu);
      }
      WcRepositoryUtils.finallyClose(ps);

      ps = prepare(conn, ms_szLoadParams, iClipId);
      rs = ps.executeQuery();
      while (rs.next())
      {
        WcrUrlParameter param = new WcrUrlParameter(rs.getString(2), null);
        boolean bEncrypted = rs.getInt(4) == 1;
        param.setValue(bEncrypted, bEncrypted ? decrypt(rs.getString(3)) : rs.getString(3));
        param.setCustomizable(rs.getInt(5));
        param.setUserFriendlyName(rs.getString(6));
        param.setDefValue(rs.getString(7));
        ((WcrBrowseUrl)vctUrls.elementAt(rs.getInt(1))).addParameter(param);
      }
    }
    finally
    {
      WcRepositoryUtils.finallyClose(ps);
    }
    cdef.setBrowseUrls(vctUrls);
    loadScrapingDef(conn, cdef);

    if (cdef.getRenderType() == 3)
    {
      cdef = new InlineClippingDef(cdef);
    }
    return cdef;
  }

  /**
   * One row per value of the scraping definition: its record's index and name, its index in the
   * record, its value name and its element path pattern.
   */
  private static void saveScrapingDef(Connection conn, int iClipId, ScrapingDef sd) throws SQLException
  {
    if (sd == null)
    {
      return;
    }
    for (Enumeration e = sd.getElementTable().elements(); e.hasMoreElements();)
    {
      WcNameValue nv = (WcNameValue)e.nextElement();
      AbstractIndexedRecord r = nv.getParent();
      update(conn, ms_szInsertElementPath, iClipId, r.getParent().indexOf(r), r.getRecordName(),
             r.indexOf(nv), (String)nv.get(0), nv.getRecordName());
    }
  }

  /**
   * The clipping's scraping definition, a result set named after its title; none without rows.
   */
  private static void loadScrapingDef(Connection conn, ClippingDef cdef) throws SQLException
  {
    PreparedStatement ps = prepare(conn, ms_szLoadElementPaths, cdef.getClippingId());
    try
    {
      ResultSet rs = ps.executeQuery();
      WcResultSet wrs = new WcResultSet(cdef.getTitle());
      WcRecord r = null;
      int iRecord = -1;
      while (rs.next())
      {
        if (r == null || rs.getInt(1) != iRecord)
        {
          iRecord = rs.getInt(1);
          r = new WcRecord(rs.getString(2));
          wrs.add(r);
        }
        WcNameValue nv = new WcNameValue(rs.getString(4));
        nv.add(rs.getString(3));
        r.add(nv);
      }
      if (r != null)
      {
        cdef.setScrapingDef(new ScrapingDef(wrs));
      }
    }
    finally
    {
      WcRepositoryUtils.finallyClose(ps);
    }
  }

  private int findOrCreateCust(Connection conn, ClippingKey key) throws SQLException
  {
    int iCustId = queryInt(conn, ms_szFindCust, key);
    if (iCustId < 0)
    {
      iCustId = queryInt(conn, "select nvl(max(cust_id), 0) + 1 from wwwcp_customization$");
      update(conn, ms_szInsertCust, iCustId, key);
    }
    return iCustId;
  }

  private void deleteClipping(Connection conn, int iClipId) throws SQLException
  {
    for (int i = 0; i < ms_arrszClipTables.length; i++)
    {
      update(conn, "delete from " + ms_arrszClipTables[i] + " where clip_id = ?", iClipId);
    }
  }

  private void deleteCust(Connection conn, int iCustId) throws SQLException
  {
    update(conn, "delete from wwwcp_customization_map$ where cust_id = ?", iCustId);
    update(conn, "delete from wwwcp_customization$ where cust_id = ?", iCustId);
  }

  /**
   * Rolls back, logs, and gives the failure of a method that may not throw SQLException.
   */
  private static RuntimeException failed(Connection conn, SQLException e, String szCtx)
  {
    WcRepositoryUtils.rollback(conn);
    WcRepositoryUtils.logException(e, szCtx);
    return new IllegalStateException("WCS-300: " + szCtx + " failed: " + e.getMessage(), e);
  }

  /**
   * Binds the arguments in order: a ClippingKey as its four columns, Integer, Long, else String.
   */
  private static PreparedStatement prepare(Connection conn, String szSql, Object... aoArgs)
    throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(szSql);
    int iIndex = 1;
    for (int i = 0; i < aoArgs.length; i++)
    {
      if (aoArgs[i] instanceof ClippingKey)
      {
        iIndex = WcRepositoryUtils.setKeyValues(ps, (ClippingKey)aoArgs[i], iIndex);
      }
      else if (aoArgs[i] instanceof Integer)
      {
        ps.setInt(iIndex++, ((Integer)aoArgs[i]).intValue());
      }
      else if (aoArgs[i] instanceof Long)
      {
        ps.setLong(iIndex++, ((Long)aoArgs[i]).longValue());
      }
      else
      {
        ps.setString(iIndex++, (String)aoArgs[i]);
      }
    }
    return ps;
  }

  private static int update(Connection conn, String szSql, Object... aoArgs) throws SQLException
  {
    PreparedStatement ps = prepare(conn, szSql, aoArgs);
    try
    {
      return ps.executeUpdate();
    }
    finally
    {
      WcRepositoryUtils.finallyClose(ps);
    }
  }

  /**
   * The first column of the first row, -1 when there is no row.
   */
  private static int queryInt(Connection conn, String szSql, Object... aoArgs) throws SQLException
  {
    PreparedStatement ps = prepare(conn, szSql, aoArgs);
    try
    {
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getInt(1) : -1;
    }
    finally
    {
      WcRepositoryUtils.finallyClose(ps);
    }
  }
}
