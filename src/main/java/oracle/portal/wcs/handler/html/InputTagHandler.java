/*
 * Records the name of each named input tag in the list of the innermost open form, which is the
 * Vector on top of the REQUEST_REMOTE_PARAMLIST stack that FormTagHandler pushes and later turns
 * into a hidden list of names. Inputs outside any form find no stack or an empty one and are not
 * recorded.
 */
package oracle.portal.wcs.handler.html;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlToken;

public class InputTagHandler extends HtmlTokenHandler
{
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    Logger.instance.log("handle input tag ..");

    super.handleToken(t, reqCtx);
    
    AttributeSet attrSet = t.getAttributeSet();
    
    if (attrSet == null)
    {
      return t;
    }
    
    // record the input name in the param list of the enclosing form
    if (attrSet.isDefined("name"))
    {
      Stack stack = (Stack)reqCtx.getAttribute("REQUEST_REMOTE_PARAMLIST");
      if (stack != null)
      {
        try
        {
          // peek throws EmptyStackException once every form has closed, and that case is caught
          // and ignored.
          Vector vct = (Vector)stack.peek();
          if (vct != null)
          {
            // Repeated names are added again, so each one appears in the hidden list as often as
            // it occurs.
            vct.add(attrSet.getAttribute("name"));
            Logger.instance.log("adding " + attrSet.getAttribute("name") + " to the param list");
          }
        }
        catch (EmptyStackException ese) {/*no-op*/}
      }
    }
    
    return t;
  }
}
