// Stand-in for Oracle's SSL wallet credential (oracle.security.ssl.OracleSSLCredential): setWallet
// opens the wallet (a PKCS#12 file ewallet.p12 in the given directory, or the file itself).
package oracle.security.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

public class OracleSSLCredential
{
  private KeyStore m_wallet;

  public void setWallet(String szLocation, String szPassword) throws Exception
  {
    File f = new File(szLocation);
    if (f.isDirectory())
    {
      f = new File(f, "ewallet.p12");
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    InputStream is = new FileInputStream(f);
    try
    {
      ks.load(is, (szPassword == null) ? null : szPassword.toCharArray());
    }
    finally
    {
      is.close();
    }
    m_wallet = ks;
  }
}
