package oracle.portal.wcs.handler.js;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.exmsgs.WcExceptionConstants;
import oracle.portal.wcs.handler.html.js.JsHtmlTokenBrowseHandlerMap;
import oracle.portal.wcs.model.UrlNode;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlToken;
import oracle.portal.wcs.util.parser.html.js.JsHtmlAttributeSet;
import oracle.portal.wcs.util.parser.html.js.JsHtmlTagParser;
import oracle.portal.wcs.util.parser.js.JsParser;
import oracle.portal.wcs.util.parser.js.JsTokenBinaryExpressionSequence;
import oracle.portal.wcs.util.parser.js.JsTokenCompositeReference;
import oracle.portal.wcs.util.parser.js.JsTokenLiteral;
import oracle.portal.wcs.util.parser.js.JsTokenParen;
import oracle.portal.wcs.util.parser.js.ParseException;
import oracle.portal.wcs.util.parser.js.SimpleNode;
import oracle.portal.wcs.util.parser.js.TokenMgrError;

/**
 * The script rewriter of pages shown through the application. Location values come from the
 * request's page or, in the studio, from the frame of the page model a path names. Markup that
 * document.write writes from string literals goes through the browse handler map.
 */
public class DefaultJsActionVisitor extends JsActionVisitor
{
  /** A written form's inputs are listed for it, as in a page. */
  private static final String TAG_INPUT = LT + "input" + SPACE;
  /** The markup searched for in written string literals, in JsConstants' case. */
  private static final String[] ms_arrszTags = {TAG_A, TAG_AREA, TAG_FORM, TAG_FRAME, TAG_IFRAME,
                                                 TAG_INPUT, END_TAG_FORM, TAG_SCRIPT, TAG_SCRIPT_UCASE};

  /**
   * Parses the script, rewrites every tree with the request context as data and prints it. A
   * script the grammar cannot parse is logged (WCS-401) and returned as it was.
   */
  public static String rewriteScript(String szJs, RequestContext reqCtx)
  {
    // A null script gives null.
    if (szJs == null)
    {
      return null;
    }
    Vector vctTrees;
    try
    {
      vctTrees = new JsParser(new StringReader(szJs)).parseScript();
    }
    catch (ParseException e)
    {
      logParseFailure(e);
      // A script the grammar cannot parse is returned unrewritten.
      return szJs;
    }
    catch (TokenMgrError e)
    {
      logParseFailure(e);
      return szJs;
    }
    DefaultJsActionVisitor visitor = new DefaultJsActionVisitor();
    StringBuffer sb = new StringBuffer(szJs.length() + 64);
    for (Enumeration e = vctTrees.elements(); e.hasMoreElements();)
    {
      SimpleNode node = (SimpleNode)e.nextElement();
      node.jjtAccept(visitor, reqCtx);
      // Each tree's leading text is written before it, so the text between statements comes back
      // as it was.
      sb.append(node.getLeadingText()).append(node.getString());
    }
    return sb.toString();
  }

  /** Logs WCS-401 with the first line of the parser's message (where it failed). */
  private static void logParseFailure(Throwable t)
  {
    // String.valueOf turns a null message into "null".
    String szMsg = String.valueOf(t.getMessage());
    int idx = szMsg.indexOf('\n');
    Logger.instance.log(Logger.WARNING, new WcException(WcExceptionConstants.JS_PARSE_FAILED,
                                                        idx < 0 ? szMsg : szMsg.substring(0, idx)));
  }

  /**
   * The URI of the window the path names: "" (or window, self, document) is the request's page;
   * in the studio top, parent and frame names are looked up in the page model. A name the model
   * does not know gives the request's page.
   */
  public String getBaseUri(String szPath, RequestContext rc) throws WcException
  {
    // Without a URL node in the request, every path gives the request's base URI.
    UrlNode node = (UrlNode)rc.getAttribute("REQUEST_URL_NODE");
    if (node == null)
    {
      return rc.getBaseUri();
    }
    UrlNode target = node;
    // Names are split on DOT, so "parent.frames.main" is looked up as parent, then frames (passed
    // over), then main.
    StringTokenizer st = new StringTokenizer(szPath, DOT);
    while (st.hasMoreTokens())
    {
      String szName = st.nextToken().trim();
      if (szName.equals(TOP))
      {
        target = target.getTop();
      }
      else if (szName.equals(PARENT))
      {
        // a top window is its own parent
        while (target.getDepth() > 0 && target.getPrevious() != null)
        {
          // While the depth is above 0, walks back through previous pages to the first of the
          // chain, whose parent is then taken.
          target = target.getPrevious();
        }
        target = target.getParent();
      }
      else if (!szName.equals(WINDOW) && !szName.equals(SELF) && !szName.equals(DOCUMENT)
               && !szName.equals("frames"))
      {
        target = target.getNode(szName);
        if (target == null)
        {
          return rc.getBaseUri();
        }
      }
    }
    // A path that ends on the request's own node, or on a node without an input context, gives the
    // request's base URI.
    if (target == node || target.getInputContext() == null)
    {
      return rc.getBaseUri();
    }
    return target.getInputContext().getEffectiveUri();
  }

  /**
   * A document.write call has the markup of its string literals rewritten before the base
   * class's checks.
   */
  public Object visit(JsTokenCompositeReference node, Object data)
  {
    if (node.isCommentable() && isFunctionCall(node) && isDocumentWrite(getMethodName(node)))
    {
      // The last child holds the call's arguments.
      rewriteWrittenMarkup((SimpleNode)node.jjtGetChild(node.jjtGetNumChildren() - 1), (RequestContext)data);
    }
    return super.visit(node, data);
  }

  private static boolean isDocumentWrite(String szMethod)
  {
    int idx = szMethod.lastIndexOf(DOCUMENT_DOT_WRITE);
    // The match must start the name or follow a '.', so a longer identifier ending in the same
    // text is not taken.
    if (idx < 0 || (idx > 0 && szMethod.charAt(idx - 1) != '.'))
    {
      return false;
    }
    String szRest = szMethod.substring(idx + DOCUMENT_DOT_WRITE.length());
    // Only the plain call or its "ln" form counts.
    return szRest.length() == 0 || szRest.equals("ln");
  }

  /**
   * The string literals written: arguments, or parts of a concatenation or parenthesis in them.
   */
  private void rewriteWrittenMarkup(SimpleNode node, RequestContext rc)
  {
    for (int i = 0; i < node.jjtGetNumChildren(); i++)
    {
      SimpleNode child = (SimpleNode)node.jjtGetChild(i);
      if (child instanceof JsTokenLiteral)
      {
        String szImage = child.getImage();
        // Only quoted literals of at least two characters are taken, since rewriteMarkup strips
        // the first and last character.
        if (szImage.length() >= 2 && (szImage.charAt(0) == '\'' || szImage.charAt(0) == '"'))
        {
          child.setImage(rewriteMarkup(szImage, rc));
        }
      }
      else if (child instanceof JsTokenBinaryExpressionSequence || child instanceof JsTokenParen)
      {
        // Concatenations and parentheses are searched; variables and other expressions are left as
        // they are.
        rewriteWrittenMarkup(child, rc);
      }
    }
  }

  /**
   * Each complete tag of the literal that JsConstants names goes through the browse handler map
   * and is written back from the resulting tokens; script elements are left alone.
   */
  protected String rewriteMarkup(String szLiteral, RequestContext rc)
  {
    char cQuote = szLiteral.charAt(0);
    String szText = szLiteral.substring(1, szLiteral.length() - 1);
    StringBuffer sb = new StringBuffer(szLiteral.length() + 128);
    sb.append(cQuote);
    int iPos = 0;
    while (true)
    {
      int iTag = -1;
      String szTag = null;
      // The earliest match in the text wins; on a tie, the tag listed first.
      for (int i = 0; i < ms_arrszTags.length; i++)
      {
        int idx = szText.indexOf(ms_arrszTags[i], iPos);
        if (idx >= 0 && (iTag < 0 || idx < iTag))
        {
          iTag = idx;
          szTag = ms_arrszTags[i];
        }
      }
      if (iTag < 0)
      {
        break;
      }
      // Comparing by identity works because szTag is always one of the array's own elements.
      if (szTag == TAG_SCRIPT || szTag == TAG_SCRIPT_UCASE)
      {
        // without its end tag in the literal only the start tag is passed over
        int iEnd = szText.indexOf(szTag == TAG_SCRIPT ? END_TAG_SCRIPT : END_TAG_SCRIPT_UCASE, iTag);
        if (iEnd < 0)
        {
          iEnd = findTagEnd(szText, iTag + szTag.length()) + 1;
          // findTagEnd gave -1: the start tag is unfinished, so the rest of the literal is copied
          // as is.
          if (iEnd == 0)
          {
            break;
          }
        }
        sb.append(szText.substring(iPos, iEnd));
        iPos = iEnd;
        continue;
      }
      // For the end form tag the match is the whole tag, so it closes at the match's last
      // character.
      int iClose = (szTag == END_TAG_FORM) ? iTag + szTag.length() - 1 : findTagEnd(szText, iTag + szTag.length());
      if (iClose < 0)
      {
        // A tag whose ">" is not in this literal ends the rewriting; the rest is copied unchanged.
        break;
      }
      sb.append(szText.substring(iPos, iTag));
      sb.append(rewriteTag(szTag, szText.substring(iTag, iClose + 1), cQuote, rc));
      iPos = iClose + 1;
    }
    return sb.append(szText.substring(iPos)).append(cQuote).toString();
  }

  /** The position of the ">" ending the tag, outside quoted values; -1 if the literal has none. */
  private static int findTagEnd(String szText, int iFrom)
  {
    // Quote tracking keeps a ">" inside a quoted value from ending the tag: <a title="a>b"> ends
    // at its last ">".
    char cInQuote = 0;
    for (int i = iFrom; i < szText.length(); i++)
    {
      char c = szText.charAt(i);
      if (c == '"' || c == '\'')
      {
        if (cInQuote == 0)
        {
          cInQuote = c;
        }
        else if (cInQuote == c)
        {
          cInQuote = 0;
        }
      }
      else if (c == '>' && cInQuote == 0)
      {
        return i;
      }
    }
    return -1;
  }

  private String rewriteTag(String szTag, String szTagText, char cQuote, RequestContext rc)
  {
    HtmlToken t;
    if (szTag == END_TAG_FORM)
    {
      t = new HtmlToken(HtmlToken.END_TAG, FORM, szTagText);
    }
    else
    {
      String szName = szTag.substring(LT.length()).trim();
      // From the tag constant's last character to before ">": "<input x=1>" with TAG_INPUT gives "
      // x=1".
      String szAttributes = szTagText.substring(szTag.length() - 1, szTagText.length() - 1);
      t = new HtmlToken(HtmlToken.START_TAG, szName, szTagText);
      String szTrim = szAttributes.trim();
      // A trailing "/" marks an empty tag only when alone or after a space or quote, so an
      // unquoted value like href=x/ keeps its slash.
      if (szTrim.endsWith(SLASH) && (szTrim.length() == 1 || " \"'".indexOf(szTrim.charAt(szTrim.length() - 2)) >= 0))
      {
        t.setEmpty(true);
        szAttributes = szTrim.substring(0, szTrim.length() - 1);
      }
      t.setAttributeSet(JsHtmlTagParser.parseAttributes(szAttributes));
    }
    // the handlers' event attribute rewriting ends the event mark of a script run from one
    Object oEvent = rc.getAttribute("REQUEST_HTML_SCRIPT_EVENT");
    try
    {
      HtmlToken ret = JsHtmlTokenBrowseHandlerMap.getInstance().handleToken(t, rc);
      StringBuffer sb = new StringBuffer();
      for (; ret != null; ret = (HtmlToken)ret.getNextToken())
      {
        // tokens a handler adds are written with plain quotes, escaped here for the literal
        sb.append(ret.getAttributeSet() instanceof JsHtmlAttributeSet ? ret.toString() : escape(ret.toString(), cQuote));
      }
      return sb.toString();
    }
    catch (WcException e)
    {
      Logger.instance.log(e);
      // A handler failure leaves the tag as written.
      return szTagText;
    }
    finally
    {
      // The saved event value is put back only when one was set.
      if (oEvent != null)
      {
        rc.setAttribute("REQUEST_HTML_SCRIPT_EVENT", oEvent);
      }
    }
  }

  private static String escape(String sz, char cQuote)
  {
    StringBuffer sb = new StringBuffer(sz.length() + 16);
    for (int i = 0; i < sz.length(); i++)
    {
      char c = sz.charAt(i);
      // Backslashes and the literal's own quote are escaped: with ' as the quote, it's becomes
      // it\'s.
      if (c == '\\' || c == cQuote)
      {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
