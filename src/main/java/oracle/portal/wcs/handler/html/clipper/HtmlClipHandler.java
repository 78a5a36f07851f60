package oracle.portal.wcs.handler.html.clipper;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.engine.RenderConstants;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.Token;
import oracle.portal.wcs.util.parser.html.HtmlTagStack;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.html.StackToken;

/**
 * Picks the clip out of the token stream of a page. The clip is the element whose path is
 * REQUEST_CLIP_PATH (the whole page for "/" or none); its tokens go through the tag handler map
 * and on to the output, REQUEST_INSIDE_CLIP moving before, inside, after. Outside the clip only
 * style elements and stylesheet links are kept, so the clip keeps its look. At the end of the
 * clip its text is checked against REQUEST_CLIP_SIGNATURE.
 * In render mode 512 nothing is output: every element of the clip's tag is scored against the
 * locator and the best one becomes the new REQUEST_CLIP_PATH and REQUEST_CLIP_SIGNATURE.
 * Shared by all requests; the tag stack is kept in REQUEST_TOKEN_STACK.
 */
public class HtmlClipHandler implements RenderConstants
{
  /**
   * The least match percentage of a clip found by its path, or by fuzzy matching.
   */
  private static final double MIN_MATCH = 0.6;

  /**
   * The stack token of the clip's start tag, matched by identity when it is popped.
   */
  private static final String CLIP_TOKEN = "REQUEST_CLIP_STACK_TOKEN";
  /**
   * Holds {Double score, path, signature} of the best candidate so far.
   */
  private static final String FUZZY_BEST = "REQUEST_FUZZY_BEST";

  private HtmlTokenHandlerMap m_map;

  /**
   * Without a map, applyHandler passes every token through unchanged.
   */
  public HtmlClipHandler()
  {
  }

  public HtmlClipHandler(HtmlTokenHandlerMap map)
  {
    m_map = map;
  }

  public HtmlTokenHandlerMap getHtmlTokenHandlerMap()
  {
    return m_map;
  }

  /**
   * Returns the token (or chain) to write, or null to drop it.
   */
  public Token handleToken(Token t, RequestContext reqCtx) throws WcException
  {
    HtmlToken tk = (HtmlToken)t;
    // Kept in the request because one handler serves all requests.
    HtmlTagStack stack = (HtmlTagStack)reqCtx.getAttribute("REQUEST_TOKEN_STACK");
    if (stack == null)
    {
      stack = new HtmlTagStack();
      reqCtx.setAttribute("REQUEST_TOKEN_STACK", stack);
    }
    boolean bFuzzy = (reqCtx.getRenderMode() & RENDER_MODE_FUZZY) != 0;
    String szClipPath = (String)reqCtx.getAttribute("REQUEST_CLIP_PATH");
    int iState = getState(reqCtx);
    // The whole page is inside from the first token; CLIP_TOKEN is never set, so checkClip never
    // runs and endOfInput records 1.0.
    if (isWholePage(szClipPath) && iState == RENDER_BEFORE_CLIP)
    {
      iState = RENDER_INSIDE_CLIP;
      reqCtx.setAttribute("REQUEST_INSIDE_CLIP", new Integer(iState));
    }

    StackToken stkClosed = null;
    switch (tk.getType())
    {
      case HtmlToken.START_TAG:
      case HtmlToken.TEXT:
        StackToken stk = stack.push(tk);
        reqCtx.setAttribute("REQUEST_TOKEN_STACK_LASTPUSH", stk);
        // Only a start tag can open the clip; a text token on the same path does not.
        if (!bFuzzy && iState == RENDER_BEFORE_CLIP && stk.getPath().equals(szClipPath)
            && tk.getType() == HtmlToken.START_TAG)
        {
          iState = RENDER_INSIDE_CLIP;
          reqCtx.setAttribute("REQUEST_INSIDE_CLIP", new Integer(iState));
          reqCtx.setAttribute(CLIP_TOKEN, stk);
        }
        break;
      case HtmlToken.END_TAG:
        stkClosed = stack.pop(tk);
        break;
      case HtmlToken.STYLE:
        // Pushed and popped at once, so a style element counts as a closed element for scoring and
        // for ending the clip.
        stack.push(tk);
        stkClosed = stack.pop(tk);
        break;
      default:
    }

    if (bFuzzy)
    {
      if (stkClosed != null)
      {
        scoreCandidate(stkClosed, reqCtx);
      }
      // A locate pass writes nothing.
      return null;
    }

    if (iState == RENDER_INSIDE_CLIP)
    {
      // The state was read before checkClip, so the clip's own end tag is still written.
      HtmlToken ret = applyHandler(tk, reqCtx);
      // Identity, not tag: a nested element with the same tag closing does not end the clip.
      if (stkClosed != null && stkClosed == reqCtx.getAttribute(CLIP_TOKEN))
      {
        checkClip(stkClosed, reqCtx);
      }
      return ret;
    }
    if ("style".equals(tk.getTag()) || "link".equals(tk.getTag()))
    {
      HtmlToken ret = applyHandler(tk, reqCtx);
      // Outside the clip, a token is kept only if its handler returns a STYLE token.
      if (ret != null && ret.getType() == HtmlToken.STYLE)
      {
        return ret;
      }
    }
    return null;
  }

  /**
   * Called by the engine after the last token of a pass: fails when the clip was not met, and
   * after a locate pass records the best candidate as the clip's locator.
   */
  public void endOfInput(RequestContext reqCtx) throws WcException
  {
    String szClipPath = (String)reqCtx.getAttribute("REQUEST_CLIP_PATH");
    if ((reqCtx.getRenderMode() & RENDER_MODE_FUZZY) != 0)
    {
      Object[] arrBest = (Object[])reqCtx.getAttribute(FUZZY_BEST);
      // Removed so a later locate pass on the same request starts without a best candidate.
      reqCtx.removeAttribute(FUZZY_BEST);
      // No candidate, or a best below 0.6, means not found.
      if (arrBest == null || ((Double)arrBest[0]).doubleValue() < MIN_MATCH)
      {
        throw new ClipNotFoundException(szClipPath);
      }
      reqCtx.setAttribute("REQUEST_FUZZY_MATCHED_PERCENTAGE", arrBest[0]);
      reqCtx.setAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE", arrBest[0]);
      reqCtx.setAttribute("REQUEST_CLIP_PATH", arrBest[1]);
      reqCtx.setAttribute("REQUEST_CLIP_SIGNATURE", arrBest[2]);
      return;
    }
    int iState = getState(reqCtx);
    // The clip's start tag never appeared.
    if (iState == RENDER_BEFORE_CLIP && !isWholePage(szClipPath))
    {
      throw new ClipNotFoundException(szClipPath);
    }
    if (iState != RENDER_AFTER_CLIP)
    {
      // the whole page, an empty one too
      reqCtx.setAttribute("REQUEST_INSIDE_CLIP", new Integer(RENDER_AFTER_CLIP));
      reqCtx.setAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE", new Double(1.0));
    }
  }

  /**
   * How well an element matches a locator, from 0 to 1: a quarter from the path (the steps
   * equal from the root, a step with the same tag at another index counting half), three
   * quarters from the signature (1 less the edit distance over the longer length).
   */
  public static double getMatchPercentage(String szPath, String szSignature,
                                          String szClipPath, String szClipSignature)
  {
    // Equal paths and a signature distance of 3 over 10 characters give 0.25 + 0.75 × 0.7 = 0.775.
    return 0.25 * pathSimilarity(szPath, szClipPath)
      + 0.75 * textSimilarity(szSignature, szClipSignature);
  }

  private static double pathSimilarity(String szPath, String szClipPath)
  {
    // Steps are compared from the root and stop at the first different tag; "/html/body/div[2]"
    // against "/html/body/div[3]" gives (1 + 1 + 0.5) / 3 ≈ 0.83.
    String[] arrsz1 = stripRoot(szPath).split("/");
    String[] arrsz2 = stripRoot(szClipPath).split("/");
    double dSame = 0;
    for (int i = 0; i < Math.min(arrsz1.length, arrsz2.length); i++)
    {
      if (arrsz1[i].equals(arrsz2[i]))
      {
        dSame += 1;
      }
      else if (tagOf(arrsz1[i]).equals(tagOf(arrsz2[i])))
      {
        dSame += 0.5;
      }
      else
      {
        break;
      }
    }
    return dSame / Math.max(arrsz1.length, arrsz2.length);
  }

  private static String stripRoot(String szPath)
  {
    // Null counts as empty, which splits into one empty step, so two null paths score 1.0.
    String sz = szPath == null ? "" : szPath;
    return sz.startsWith("/") ? sz.substring(1) : sz;
  }

  private static String tagOf(String szStep)
  {
    int i = szStep.indexOf('[');
    return i < 0 ? szStep : szStep.substring(0, i);
  }

  private static double textSimilarity(String sz1, String sz2)
  {
    String szA = sz1 == null ? "" : sz1;
    String szB = sz2 == null ? "" : sz2;
    // Two empty texts count as equal, which also avoids dividing by zero.
    int iMax = Math.max(szA.length(), szB.length());
    if (iMax == 0)
    {
      return 1.0;
    }
    // Edit distance with two rows: time is the product of the lengths, memory one row of szB.
    int[] arriPrev = new int[szB.length() + 1];
    int[] arriCur = new int[szB.length() + 1];
    for (int j = 0; j <= szB.length(); j++)
    {
      arriPrev[j] = j;
    }
    for (int i = 1; i <= szA.length(); i++)
    {
      arriCur[0] = i;
      for (int j = 1; j <= szB.length(); j++)
      {
        int iCost = szA.charAt(i - 1) == szB.charAt(j - 1) ? 0 : 1;
        arriCur[j] = Math.min(Math.min(arriCur[j - 1] + 1, arriPrev[j] + 1), arriPrev[j - 1] + iCost);
      }
      int[] arriTmp = arriPrev;
      arriPrev = arriCur;
      // After the swap, arriPrev holds the last row; for an empty szA it stays the first row, so
      // the distance is the length of szB.
      arriCur = arriTmp;
    }
    return 1.0 - (double)arriPrev[szB.length()] / iMax;
  }

  private void checkClip(StackToken stk, RequestContext reqCtx) throws WcException
  {
    String szClipSig = (String)reqCtx.getAttribute("REQUEST_CLIP_SIGNATURE");
    // The path is compared with itself, so its quarter is always full and only the text decides:
    // the check needs a text similarity of at least (0.6 − 0.25) / 0.75 ≈ 0.47.
    double dPct = getMatchPercentage(stk.getPath(), stk.getSignature(), stk.getPath(), szClipSig);
    reqCtx.setAttribute("REQUEST_INSIDE_CLIP", new Integer(RENDER_AFTER_CLIP));
    Logger.instance.log("clip " + stk.getPath() + " matched " + dPct);
    if (dPct < MIN_MATCH)
    {
      throw new ClipCheckFailedException(stk.getPath());
    }
    reqCtx.setAttribute("REQUEST_CLIP_MATCHED_PERCENTAGE", new Double(dPct));
    // The signature as found on this page replaces the expected one in the request.
    reqCtx.setAttribute("REQUEST_CLIP_SIGNATURE", stk.getSignature());
  }

  private void scoreCandidate(StackToken stk, RequestContext reqCtx)
  {
    String szClipPath = (String)reqCtx.getAttribute("REQUEST_CLIP_PATH");
    String szClipSig = (String)reqCtx.getAttribute("REQUEST_CLIP_SIGNATURE");
    String[] arrszSteps = stripRoot(szClipPath).split("/");
    // Only elements with the tag of the clip path's last step are candidates: a last step "div[2]"
    // admits div.
    if (!stk.getTag().equals(tagOf(arrszSteps[arrszSteps.length - 1])))
    {
      return;
    }
    double dPct = getMatchPercentage(stk.getPath(), stk.getSignature(), szClipPath, szClipSig);
    Object[] arrBest = (Object[])reqCtx.getAttribute(FUZZY_BEST);
    // Strictly greater only, so on a tie the element that closed first keeps the place.
    if (arrBest == null || ((Double)arrBest[0]).doubleValue() < dPct)
    {
      reqCtx.setAttribute(FUZZY_BEST, new Object[] {new Double(dPct), stk.getPath(), stk.getSignature()});
    }
  }

  private HtmlToken applyHandler(HtmlToken tk, RequestContext reqCtx) throws WcException
  {
    HtmlTokenHandlerMap map = getHtmlTokenHandlerMap();
    int iType = tk.getType();
    // Text and other token types bypass the map.
    if (map == null || (iType != HtmlToken.START_TAG && iType != HtmlToken.END_TAG
                        && iType != HtmlToken.STYLE && iType != HtmlToken.SCRIPT))
    {
      return tk;
    }
    return map.handleToken(tk, reqCtx);
  }

  private static int getState(RequestContext reqCtx)
  {
    Integer IState = (Integer)reqCtx.getAttribute("REQUEST_INSIDE_CLIP");
    // No attribute yet means before the clip.
    return IState == null ? RENDER_BEFORE_CLIP : IState.intValue();
  }

  private static boolean isWholePage(String szClipPath)
  {
    // Null, "" and "/" all mean the whole page.
    return szClipPath == null || szClipPath.length() == 0 || "/".equals(szClipPath);
  }
}
