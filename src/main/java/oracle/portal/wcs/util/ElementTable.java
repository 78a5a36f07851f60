package oracle.portal.wcs.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Value definitions keyed by their path pattern. In a pattern "*" stands for one or more
 * characters within a path segment (e.g. "/tr[*]/td[2]"), and a trailing "**" for any rest of the
 * path (e.g. "/td[1]/**").
 */
public class ElementTable extends Hashtable
{
  /**
   * Returns the entry whose key is the path itself, else the one with the longest pattern matching
   * the path, else null.
   */
  public Object matchPath(String szPath)
  {
    // An exact key wins even over a longer matching pattern.
    Object o = get(szPath);
    if (o != null)
    {
      return o;
    }
    String szBest = null;
    for (Enumeration e = keys(); e.hasMoreElements();)
    {
      String szPattern = (String)e.nextElement();
      // Of several matching patterns the longest wins; among equal lengths the first one
      // enumerated is kept, in hash order.
      if (match(szPattern, szPath) >= 0 &&
          (szBest == null || szPattern.length() > szBest.length()))
      {
        szBest = szPattern;
      }
    }
    return szBest == null ? null : get(szBest);
  }

  /**
   * Returns -1 when the pattern does not match the path, else the length of the path's prefix
   * that ends with the last segment a "*" matched in (0 when the pattern has no "*").
   */
  public static int match(String szPattern, String szPath)
  {
    return match(szPattern, 0, szPath, 0, 0);
  }

  private static int match(String szPattern, int iPat, String szPath, int iPath, int iIdEnd)
  {
    if (iPat == szPattern.length())
    {
      return iPath == szPath.length() ? iIdEnd : -1;
    }
    // A trailing "**" matches any rest of the path, even an empty one.
    if (iPat == szPattern.length() - 2 && szPattern.endsWith("**"))
    {
      return iIdEnd;
    }
    char c = szPattern.charAt(iPat);
    if (c == '*')
    {
      // A "*" takes one or more characters but never a '/', trying the shortest first, so it stays
      // within one segment.
      for (int i = iPath + 1; i <= szPath.length() && szPath.charAt(i - 1) != '/'; i++)
      {
        int iSegEnd = szPath.indexOf('/', i);
        // The end of the segment the "*" matched in becomes the result: "/tr[*]/td[2]" on
        // "/tr[3]/td[2]" gives 6.
        int iRet = match(szPattern, iPat + 1, szPath, i,
                         iSegEnd < 0 ? szPath.length() : iSegEnd);
        if (iRet >= 0)
        {
          return iRet;
        }
      }
      return -1;
    }
    if (iPath < szPath.length() && szPath.charAt(iPath) == c)
    {
      return match(szPattern, iPat + 1, szPath, iPath + 1, iIdEnd);
    }
    return -1;
  }
}
