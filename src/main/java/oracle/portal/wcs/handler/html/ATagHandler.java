/*
 * Rewrites the href of anchor start tags. Mailto links become a call to oraWcsDisableByAlert,
 * javascript: hrefs have their script passed through handleScriptText, and about:blank is left as
 * it is. Any other URL goes through the inherited URL rewriting, using the target-aware variant
 * when a target attribute is present.
 */
package oracle.portal.wcs.handler.html;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.HtmlUtil;
import oracle.portal.wcs.util.parser.html.HtmlToken;

public class ATagHandler extends HtmlTokenHandler
{
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    // end tag
    if (t.getType() == HtmlToken.END_TAG)
    {
      // End tags are returned untouched and skip even the base handler.
      return t;
    }  
    
    super.handleToken(t, reqCtx);
    
    AttributeSet attrSet = t.getAttributeSet();

    if (attrSet.isDefined("href"))
    {
      String szHref = (String)attrSet.getAttribute("href");
      if (szHref != null)
      {
        if (szHref.startsWith("mailto:")) 
        {
          attrSet.addAttribute("href", "javascript:oraWcsDisableByAlert();");
        }        
        else if (HtmlUtil.isJavascriptCall(szHref))
        {
          // Strips the prefix by its length, so href javascript:go(1) hands go(1) on, and the
          // rewritten script gets the prefix put back.
          String szJs = szHref.substring("javascript:".length()); 
          String szNewJs = handleScriptText(szJs, reqCtx);
          attrSet.addAttribute("href", "javascript:" + szNewJs);
        }
        else if (!szHref.equals("about:blank"))
        {
          if (attrSet.isDefined("target"))
          {
            String szTarget = (String)attrSet.getAttribute("target");

            handleTarget(reqCtx, attrSet, szTarget);
              
            // handleTarget runs before the URL is rewritten with the same target value; the
            // literal 2 is the same value passed to rewriteUrl in the branch below.
            attrSet.addAttribute("href", (rewriteUrlWithTarget(reqCtx, szHref, 2, "get", szTarget)).toString());
          }
          else
          {
            attrSet.addAttribute("href",(rewriteUrl (reqCtx, szHref, 2)).toString());
          }
        }
      }
    }
    return t;
  }
}
