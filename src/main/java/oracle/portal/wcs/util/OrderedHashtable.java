/*
 * Keeps a Hashtable together with a Vector of keys in first-insertion order. put, remove and clear
 * keep the two in step, and keys() and elements() walk the Vector instead of the hash order.
 */
package oracle.portal.wcs.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable whose keys() and elements() give the keys in the order they were
 * first put.
 */
public class OrderedHashtable extends Hashtable
{
  private Vector m_vctKeys = new Vector();

  public OrderedHashtable()
  {
    super();
  }

  /** A copy taking the entries in the order of ht.keys(). */
  public OrderedHashtable(Hashtable ht)
  {
    super();
    for (Enumeration e = ht.keys(); e.hasMoreElements();)
    {
      Object oKey = e.nextElement();
      put(oKey, ht.get(oKey));
    }
  }

  public synchronized Object put(Object oKey, Object oValue)
  {
    Object oOld = super.put(oKey, oValue);
    // Only a new key is appended, so a key that is put again keeps its place: putting a, then b,
    // then a again still enumerates a, b.
    if (oOld == null)
      m_vctKeys.addElement(oKey);
    return oOld;
  }

  public synchronized Object remove(Object oKey)
  {
    Object oOld = super.remove(oKey);
    if (oOld != null)
      m_vctKeys.removeElement(oKey);
    return oOld;
  }

  public synchronized void clear()
  {
    super.clear();
    m_vctKeys.removeAllElements();
  }

  public synchronized Enumeration keys()
  {
    // Returns a copy, so the enumeration stays valid if the table changes meanwhile.
    return ((Vector)m_vctKeys.clone()).elements();
  }

  public synchronized Enumeration elements()
  {
    Vector vct = new Vector(m_vctKeys.size());
    for (int i = 0; i < m_vctKeys.size(); i++)
      vct.addElement(get(m_vctKeys.elementAt(i)));
    return vct.elements();
  }
}
