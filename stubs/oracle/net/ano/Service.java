// Stand-in for Oracle Net's advanced security service (oracle.net.ano.Service): the names of the
// negotiation levels used as values of the oracle.net encryption/checksum properties.
package oracle.net.ano;

public class Service
{
  private static final String[] MS_LEVELS = { "REJECTED", "ACCEPTED", "REQUESTED", "REQUIRED" };

  public static String getLevelString(int iLevel)
  {
    if ((iLevel < 0) || (iLevel >= MS_LEVELS.length))
    {
      throw new IllegalArgumentException("No ASO level " + iLevel);
    }
    return MS_LEVELS[iLevel];
  }
}
