package oracle.portal.wcs.util;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Conversion between locales and language tags ("en-US"; "en_US" is read too).
 */
public class LocaleUtil
{
  /**
   * The locale of a tag, null for a null or blank tag.
   */
  public static Locale parseLocale(String szLocale)
  {
    if (szLocale == null || szLocale.trim().length() == 0)
      return null;
    // Both '-' and '_' split, so "en_US" and "en-US" give the same locale. Parts beyond the third
    // are ignored.
    StringTokenizer st = new StringTokenizer(szLocale.trim(), "-_");
    String szLang = st.nextToken();
    String szCountry = st.hasMoreTokens() ? st.nextToken() : "";
    String szVariant = st.hasMoreTokens() ? st.nextToken() : "";
    // Locale lower-cases the language and upper-cases the country, so "EN-us" gives en_US.
    return new Locale(szLang, szCountry, szVariant);
  }

  /**
   * The language tag of a locale ("en-US"), "" for null.
   */
  public static String parseLocale(Locale loc)
  {
    if (loc == null)
      return "";
    // The variant is left out, so a tag with three parts comes back with two.
    StringBuffer sb = new StringBuffer(loc.getLanguage());
    if (loc.getCountry().length() > 0)
      sb.append('-').append(loc.getCountry());
    return sb.toString();
  }
}
