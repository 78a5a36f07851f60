package oracle.portal.wcs.repository;

import oracle.portal.wcs.util.ElementTable;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;

/**
 * A scraped value matched to its definition: the definition name-value (its name is the path
 * pattern, element 0 the value name) inside its definition record.
 */
public class ValueDef
{
  private WcNameValue m_nv;
  private String m_szPath;
  private Object m_data;
  private String m_szRecordId;

  ValueDef(WcNameValue nv, String szPath, Object data)
  {
    m_nv = nv;
    m_szPath = szPath;
    m_data = data;
    // the record id is the path up to the last segment a "*" of the pattern matched in, so the
    // values of one table row share one record
    int iIdEnd = ElementTable.match(nv.getRecordName(), szPath);
    // A match result of zero or less leaves the record id null; a positive result is where the id
    // ends within szPath.
    m_szRecordId = iIdEnd > 0 ? szPath.substring(0, iIdEnd) : null;
  }

  /**
   * Null when the pattern has no "*": then any record takes the value.
   */
  public String getRecordId()
  {
    return m_szRecordId;
  }

  public String getRecordName()
  {
    return getRecord().getRecordName();
  }

  public WcRecord getRecord()
  {
    // Assumes the definition name-value sits directly in a WcRecord; any other parent throws
    // ClassCastException.
    return (WcRecord)m_nv.getParent();
  }

  public int getValueIndex()
  {
    // The value's position within its definition record.
    return getRecord().indexOf(m_nv);
  }

  public String getPathMatched()
  {
    return m_nv.getRecordName();
  }

  public String getValuePath()
  {
    return m_szPath;
  }

  public Object getValueData()
  {
    return m_data;
  }
}
