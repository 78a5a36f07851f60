package oracle.portal.wcs.util.io;

import java.util.Enumeration;

/**
 * ConditionEnumeration is an abstract class which provides a way to filter
 * elements from an Enumeration.
 */

public abstract class ConditionEnumeration implements Enumeration
{
  private Enumeration m_enumParent = null;
  private Object      m_objCurr = null;


  public ConditionEnumeration(Enumeration enumParent)
  {
    m_enumParent = enumParent;
  }


  /*
   * isConditionMet tests whether the given object is acceptable.
   * Subclasses should implement this.
   */
  protected abstract boolean isConditionMet(Object objCandidate);


  /**
   * A matching element is pulled from the parent and held until nextElement takes it, so repeated
   * calls do not skip elements; a null element from the parent can never be held and makes the
   * next call look past it.
   */
  public boolean hasMoreElements()
  {
    Object objCandidate;

    // keep going until we find either satisfying element or end of enumeration
    if (m_objCurr == null) {
      while (m_enumParent.hasMoreElements()) {
        objCandidate = m_enumParent.nextElement();
        if (isConditionMet(objCandidate)) {
          m_objCurr = objCandidate;
          return true;
        }
      }
      return false;
    }
    return true;
  }


  /**
   * Returns the held element and clears it; without a preceding hasMoreElements call this returns
   * null instead of advancing or throwing.
   */
  public Object nextElement()
  {
    Object objRet = m_objCurr;
    m_objCurr = null;
    return objRet;
  }
}
