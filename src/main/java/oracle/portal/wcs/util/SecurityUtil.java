package oracle.portal.wcs.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decrypts the values provider.xml stores encrypted. The encoding is Base64 of the UTF-8 bytes
 * (e.g. produced by: printf '%s' 'secret' | base64).
 */
public class SecurityUtil
{
  /**
   * @return the clear text of szEncrypted, null for null
   * @throws IllegalArgumentException if szEncrypted is not Base64
   */
  public static String decrypt(String szEncrypted)
  {
    if (szEncrypted == null)
    {
      return null;
    }
    // Surrounding whitespace is dropped before decoding. The bytes are read as UTF-8 whatever the
    // platform default.
    return new String(Base64.getDecoder().decode(szEncrypted.trim()), StandardCharsets.UTF_8);
  }
}
