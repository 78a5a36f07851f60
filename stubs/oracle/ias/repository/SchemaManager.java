// Stand-in for the application server's repository access (RAA, oracle.ias.repository.SchemaManager):
// the connection settings of the infrastructure schema, read from the system properties
// oracle.ias.repository.url (jdbc:oracle:thin:@HOST:PORT:SID), .user and .password.
package oracle.ias.repository;

public class SchemaManager
{
  private String m_szUrl;
  private String m_szUser;
  private String m_szPassword;

  /** @throws IllegalStateException when a setting is missing, i.e. RAA is not set up. */
  public SchemaManager()
  {
    m_szUrl = required("oracle.ias.repository.url");
    m_szUser = required("oracle.ias.repository.user");
    m_szPassword = required("oracle.ias.repository.password");
  }

  public String getUrl()
  {
    return m_szUrl;
  }

  public String getUser()
  {
    return m_szUser;
  }

  public String getPassword()
  {
    return m_szPassword;
  }

  private static String required(String szName)
  {
    String szValue = System.getProperty(szName);
    if ((szValue == null) || (szValue.trim().length() == 0))
    {
      throw new IllegalStateException("The repository setting " + szName + " is not set");
    }
    return szValue;
  }
}
