package oracle.portal.wcs.util.stats;

import java.util.Hashtable;

/**
 * Hands out one variable per name, made by the registered builder (a DmsVariableBuilder under
 * "/" until the web application registers its own).
 */
public class VariableFactory
{
  private static VariableFactory ms_self = new VariableFactory();

  private VariableBuilder m_builder = new DmsVariableBuilder("");
  /**
   * Phase and count variables share this one table, keyed by the short name. Asking for a name as
   * the other kind than the one it was made as fails the cast.
   */
  private Hashtable m_htVariables = new Hashtable();

  public static VariableFactory getInstance()
  {
    return ms_self;
  }

  /**
   * Variables made by the previous builder are dropped.
   */
  public synchronized void setVariableBuilder(VariableBuilder vb)
  {
    m_builder = vb;
    // Later requests make new variables through the new builder.
    m_htVariables.clear();
  }

  public synchronized PhaseVariable createPhaseVariable(String szName, String szDescription)
  {
    PhaseVariable pv = (PhaseVariable)m_htVariables.get(szName);
    // The description is used only when the variable is first made.
    if (pv == null)
    {
      pv = m_builder.createPhaseVariable(szName, szDescription);
      m_htVariables.put(szName, pv);
    }
    return pv;
  }

  public synchronized CountVariable createCountVariable(String szName, String szDescription)
  {
    CountVariable cv = (CountVariable)m_htVariables.get(szName);
    if (cv == null)
    {
      cv = m_builder.createCountVariable(szName, szDescription);
      m_htVariables.put(szName, cv);
    }
    return cv;
  }
}
