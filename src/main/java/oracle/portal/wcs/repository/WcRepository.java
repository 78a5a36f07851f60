package oracle.portal.wcs.repository;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.ClippingKey;

/**
 * The store of clipping definitions, one per portlet instance key (provider, portlet, instance,
 * portal user). A key of portal user "-" holds the instance's default (edit defaults); a user's key
 * holds the user's own clipping and/or the user's values of the customizable parameters.
 */
public interface WcRepository
{
  /**
   * The key's clipping definition with its browse URLs and parameters, the key's customized values
   * applied; the instance's default clipping when the key has none of its own.
   */
  public ClippingDef findClippingDef(ClippingKey key) throws NoClipDefFoundException, SQLException;

  /**
   * Stores the definition as the key's clipping (replacing the key's previous one), sets its
   * clipping id and creator (the key's portal user) and returns the id.
   */
  public int saveClippingDef(ClippingKey key, ClippingDef cdef) throws SQLException;

  /**
   * Stores the key's values of the customizable parameters of the clipping findClippingDef gives
   * for the key: keys as ClippingDef.updateCusts takes them, values the new values.
   */
  public void updateCusts(ClippingKey key, Hashtable htCustParams) throws NoClipDefFoundException, SQLException;

  /**
   * Throws NoClipDefFoundException when the key has no stored definition.
   */
  public void removeClippingDef(ClippingKey key) throws NoClipDefFoundException;

  /**
   * Declares no checked exception, unlike removeClippingDef, so a key without customizations gives
   * callers no checked signal.
   */
  public void removeClippingCusts(ClippingKey key);

  public void removePortletInstance(ClippingKey key) throws NoClipDefFoundException;

  public void updateClippingDefLocator(ClippingKey key, String szPath, String szSignature) throws SQLException;

  public void saveBusinessLogEntry(BusinessLogEntry ble) throws SQLException;

  /**
   * The signature does not fix the Hashtable's key and value types.
   */
  public Hashtable findUrlParameters() throws SQLException;

  /**
   * The signature does not fix the Vector's element type.
   */
  public Vector findClippingKeys() throws SQLException;

  public void destroy();
}
