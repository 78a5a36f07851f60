package oracle.portal.wcs.util.stats;

/**
 * Builds variables named under a root path (e.g. "/oc4j/" + servlet context name), so the
 * variables of different web applications stay apart.
 */
public class DmsVariableBuilder implements VariableBuilder
{
  private String m_szRootPath;

  public DmsVariableBuilder(String szRootPath)
  {
    m_szRootPath = szRootPath;
  }

  public PhaseVariable createPhaseVariable(String szName, String szDescription)
  {
    // With root "/oc4j/app" and name "render" the full name is "/oc4j/app/render"; an empty root
    // gives "/render".
    return new PhaseVariable(m_szRootPath + "/" + szName, szDescription);
  }

  public CountVariable createCountVariable(String szName, String szDescription)
  {
    return new CountVariable(m_szRootPath + "/" + szName, szDescription);
  }
}
