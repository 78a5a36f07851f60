/*
 * Keeps a record's children in insertion order in a Vector, with a name and an optional short
 * description. Every add or set of a child that is itself an AbstractIndexedRecord first points
 * that child's parent at this record, and that link is what getParent returns.
 */
package oracle.webclipping.data;

import java.util.Vector;

/**
 * A named node holding an ordered list of children (records, name-values or plain values) and an
 * optional short description.
 */
public abstract class AbstractIndexedRecord extends WcData
{
  protected String m_szRecordName;
  protected String m_szShortDesc = null;
  protected Vector m_vctItems = new Vector();
  protected AbstractIndexedRecord m_parent = null;

  protected AbstractIndexedRecord(String szRecordName)
  {
    m_szRecordName = szRecordName;
  }

  public String getRecordName()
  {
    return m_szRecordName;
  }

  public String getRecordShortDescription()
  {
    return m_szShortDesc;
  }

  public void setRecordShortDescription(String szDesc)
  {
    m_szShortDesc = szDesc;
  }

  /**
   * The record this one was added to, null for a top node.
   */
  public AbstractIndexedRecord getParent()
  {
    return m_parent;
  }

  /**
   * Compares by identity, not equals, so an equal but different object is not found; -1 when
   * absent.
   */
  public int indexOf(Object o)
  {
    for (int i = 0; i < m_vctItems.size(); i++)
    {
      if (m_vctItems.elementAt(i) == o)
      {
        return i;
      }
    }
    return -1;
  }

  public int size()
  {
    return m_vctItems.size();
  }

  public Object get(int i)
  {
    return m_vctItems.elementAt(i);
  }

  public void set(int i, Object o)
  {
    adopt(o);
    m_vctItems.setElementAt(o, i);
  }

  public void add(Object o)
  {
    adopt(o);
    m_vctItems.addElement(o);
  }

  public void add(int i, Object o)
  {
    adopt(o);
    m_vctItems.insertElementAt(o, i);
  }

  /**
   * Plain values get no parent; a record added to a second parent then reports the second one.
   */
  private void adopt(Object o)
  {
    if (o instanceof AbstractIndexedRecord)
    {
      ((AbstractIndexedRecord)o).m_parent = this;
    }
  }

  /**
   * name{child, child, ...}
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer().append(m_szRecordName).append('{');
    for (int i = 0; i < size(); i++)
    {
      // Each child prints by its own toString, so a record of name-values prints as r{a=1, b=2}.
      sb.append(i > 0 ? ", " : "").append(get(i));
    }
    return sb.append('}').toString();
  }
}
