package oracle.portal.wcs.common.html;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes of an HTML tag, kept in their source order. Names are lower case; values are the
 * raw text between the quotes.
 */
public class AttributeSet
{
  protected Hashtable m_ht;
  private Vector m_vctOrder = new Vector();

  public AttributeSet()
  {
    m_ht = new Hashtable();
  }

  /**
   * Replaces the value of a known name in place, appends a new name at the end.
   */
  public void addAttribute(Object key, Object value)
  {
    // A replaced value keeps its position in the order.
    if (!m_ht.containsKey(key))
    {
      m_vctOrder.addElement(key);
    }
    m_ht.put(key, value);
  }

  public Object getAttribute(Object key)
  {
    return m_ht.get(key);
  }

  public Object removeAttribute(Object key)
  {
    m_vctOrder.removeElement(key);
    return m_ht.remove(key);
  }

  /**
   * Puts the attribute at the given position of the order; a known name is moved there.
   */
  public void insert(Object key, Object value, int index)
  {
    m_vctOrder.removeElement(key);
    // An index past the end appends. For example, order a,b,c and insert(a, v, 5) gives b,c,a.
    m_vctOrder.insertElementAt(key, Math.min(index, m_vctOrder.size()));
    m_ht.put(key, value);
  }

  public boolean isDefined(Object key)
  {
    return m_ht.containsKey(key);
  }

  /**
   * Renders the set as it goes into a tag: a leading space before each name="value" pair.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (Enumeration e = m_vctOrder.elements(); e.hasMoreElements();)
    {
      Object key = e.nextElement();
      sb.append(' ').append(key).append("=\"");
      // Only double quotes are escaped; every other character, & included, goes out as stored.
      String szValue = String.valueOf(m_ht.get(key));
      for (int i = 0; i < szValue.length(); i++)
      {
        char c = szValue.charAt(i);
        if (c == '"')
          sb.append("&quot;");
        else
          sb.append(c);
      }
      sb.append('"');
    }
    // An empty set yields an empty string, with no leading space.
    return sb.toString();
  }
}
