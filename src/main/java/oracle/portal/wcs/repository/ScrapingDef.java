/*
 * Wraps a WcResultSet record tree and indexes its leaf name-value records by record name in an
 * ElementTable, so value definitions can be looked up by path. setWcResultSet rebuilds the index,
 * and getValueDef wraps a match together with the requested path and the caller's data.
 */
package oracle.portal.wcs.repository;

import java.io.Serializable;

import oracle.portal.wcs.util.ElementTable;
import oracle.webclipping.data.AbstractIndexedRecord;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcResultSet;

public class ScrapingDef implements Serializable {
  
  private WcResultSet m_def = null;
  protected ElementTable m_pathTable;

  protected ScrapingDef () {  
  }

  public ScrapingDef (WcResultSet rs) {
   setWcResultSet(rs);
  }

  protected void setWcResultSet(WcResultSet rs) {
  
    // rs must not be null, because setElementTable calls size on any record that is not a
    // WcNameValue.
    m_def = rs;

    // A new table replaces the previous index, so records from an earlier result set do not
    // remain.
    m_pathTable = new ElementTable();

    this.setElementTable(m_def);
  }

  // add WcNameValues to Map
  private void setElementTable (AbstractIndexedRecord r) {
    
    // found value node
    if (r instanceof WcNameValue) {
      // Leaves are indexed by record name only, not by where they sit in the tree.
      m_pathTable.put(r.getRecordName(), r);
      return;
    }

    // non-value node so get to the children
    for (int i = 0; i < r.size(); i++) {
      // descend recursive 
      setElementTable((AbstractIndexedRecord)r.get(i)); 
    }
  }

  public ValueDef getValueDef (String szPath, Object data) {

    WcNameValue nv = (WcNameValue)m_pathTable.matchPath(szPath);
    // Returns null when no indexed path matches szPath.
    return nv != null ? new ValueDef(nv, szPath, data) : null;
  }

  public String toString () {
    
    return (m_def == null ? "" : m_def.toString());
  }

  public ElementTable getElementTable() {
    return m_pathTable;
  }
}
