/*
 * Attribute set that remembers the order of its keys in m_vct alongside the inherited m_ht map.
 * toString rebuilds the attribute text in that order. New keys from addAttribute and insert are
 * added to both structures, while addAttribute on an existing key updates the stored value object
 * in place.
 */
package oracle.portal.wcs.util.parser.html.js;

import java.util.Enumeration;
import java.util.Vector;

import oracle.portal.wcs.common.html.AttributeSet;

public class JsHtmlAttributeSet extends AttributeSet
{
  protected Vector m_vct = new Vector();

  protected JsHtmlAttributeSet()
  {
    super();
  }

  public void addAttribute(Object key, Object value)
  {
    // A repeated key keeps its original position; only the stored value's text changes.
    if(!m_ht.containsKey(key))
    {
      m_vct.addElement(key);
      m_ht.put(key, value);
    }
    else
    {
      // The stored value for an existing key must be a JsHtmlAttributeValue.
      JsHtmlAttributeValue jhav = (JsHtmlAttributeValue)m_ht.get(key);
      jhav.setValue(value.toString());
    }//end if
  }//end addAttribute

  /**
   * retrieve attribute from hashtable and return its value
   */
  public Object getAttribute(Object key)
  {
    JsHtmlAttributeValue jhav = (JsHtmlAttributeValue)m_ht.get(key);
    if(jhav == null) return null;
    return (jhav.getValue());
  }


  public Object removeAttribute(Object key)
  {
    // Removes the key from the order list before the inherited removal, so toString never looks up
    // a missing key.
    m_vct.remove(key);
    return(super.removeAttribute(key));
  }//end removeAttribute

  public void insert(Object key, Object value, int index)
  {
    // Places the key at the given position in the output order.
    m_vct.insertElementAt(key, index);

    // A trimmed value with an inner space is wrapped in backslash-escaped quotes. For example, "a
    // b" has a space at index 1, so it is stored as \"a b\".
    if (value.toString().trim().indexOf(" ") > 0)
      m_ht.put(key, "\\\"" + value + "\\\"");
    else
      m_ht.put(key, value);
  }//end insert

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    for (Enumeration enumeration = m_vct.elements(); enumeration.hasMoreElements();)
    {
      String szName = (String)enumeration.nextElement();
      // Uses each stored object's toString, so the output shows whatever text form the stored
      // value produces.
      String szValue = m_ht.get(szName).toString();

      sb.append(" ");
      sb.append(szName);
      if(szValue != null) sb.append("=").append(szValue);
    }

    return sb.toString();
  }//end toString

}
