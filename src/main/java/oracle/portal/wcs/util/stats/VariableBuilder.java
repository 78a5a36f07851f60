package oracle.portal.wcs.util.stats;

/**
 * Makes the statistics variables VariableFactory hands out.
 */
public interface VariableBuilder
{
  /**
   * szName is given relative; a builder may place it under its own root.
   */
  public PhaseVariable createPhaseVariable(String szName, String szDescription);

  public CountVariable createCountVariable(String szName, String szDescription);
}
