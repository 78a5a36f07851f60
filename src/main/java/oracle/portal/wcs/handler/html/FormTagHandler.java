/*
 * Rewrites form tags and tracks the names of each form's inputs. A start tag pushes a fresh Vector
 * onto a Stack kept in the request context under REQUEST_REMOTE_PARAMLIST, and InputTagHandler
 * appends named inputs to the Vector on top. The end tag pops that Vector and puts a hidden
 * _orawcs_remote_param_list input holding the comma-joined names ahead of the end tag. Because a
 * stack is used, each nested form collects into its own list. The action URL is rewritten and the
 * method is set to post, while javascript: actions have their script rewritten instead.
 */
package oracle.portal.wcs.handler.html;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.common.html.MutableUrl;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.HtmlUtil;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlToken;

public class FormTagHandler extends HtmlTokenHandler
{
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    Logger.instance.log( "handle Form tag ..." + t);
    MutableUrl urlMut = null;

    // end tag
    if (t.getType() == HtmlToken.END_TAG)
    {
      return handleEndTag(t, reqCtx);
    }

    // start tag
    if (t.getType() == HtmlToken.START_TAG)
    {    
      // Pushed before any input inside the form is handled, so InputTagHandler finds this form's
      // list on top of the stack.
      handleStartTag(reqCtx);
    }

    super.handleToken(t, reqCtx);

    AttributeSet attrSet = t.getAttributeSet();

    // A missing action stays the empty string, which goes through the URL rewriting branch rather
    // than the script branch.
    String szAction = "";
    
    if (attrSet.isDefined("action"))
    {
      szAction = (String)attrSet.getAttribute("action");
    }
    
    if (HtmlUtil.isJavascriptCall(szAction))
    {
      String szJs = szAction.substring("javascript:".length()); 
      String szNewJs = handleScriptText(szJs, reqCtx);
      attrSet.addAttribute("action", "javascript:" + szNewJs);
    }
    else
    {    

      String szMethod = (String)attrSet.getAttribute("method");
      
      if (szMethod == null || szMethod.trim().length() == 0)
      {
        // A missing or blank method defaults to get, and that method is what the rewritten URL is
        // built for.
        szMethod = "get";
      }
      
      if (attrSet.isDefined("target"))
      {
        String szTarget = (String)attrSet.getAttribute("target");
        
        handleTarget(reqCtx, attrSet, szTarget);
        
        urlMut = rewriteUrlWithTarget(reqCtx, szAction, 2, szMethod, szTarget);
      }
      else
      {
        urlMut = rewriteUrl(reqCtx, szAction, szMethod, 2);
      }
      
      // Either way the form is sent as post to the rewritten action; the original method only
      // shaped that URL. When the tag had no method attribute, one is inserted at position 0.
      if (attrSet.getAttribute("method") != null)
      {
        //setMethod post
        attrSet.addAttribute("method", "post");
        attrSet.addAttribute("action", urlMut.toString());
      }    
      else
      {
        // set method = post and add action
        attrSet.insert("method", "post", 0);
        attrSet.addAttribute("action", urlMut.toString());
      }
    }

    return t;
  }
  
  private void handleStartTag(RequestContext reqCtx) throws WcException
  {
    Stack stack = (Stack)reqCtx.getAttribute("REQUEST_REMOTE_PARAMLIST");
    
    // The stack is created on the first form of the request and is then shared by every form
    // handled in it.
    if (stack == null)
    {
      stack = new Stack();
      reqCtx.setAttribute("REQUEST_REMOTE_PARAMLIST", stack);
    }
    
    stack.push(new Vector());
  }
  
  private HtmlToken handleEndTag(HtmlToken t, RequestContext reqCtx)  throws WcException
  {
    Stack stack = (Stack)reqCtx.getAttribute("REQUEST_REMOTE_PARAMLIST");
    
    Vector vctParams = null;
    // An end tag with no stack or an empty one is returned alone, with no hidden input added.
    if (stack == null || stack.empty())   {/* no-op */}
    else 
    {
      vctParams = (Vector)stack.pop();
      if (vctParams == null) {/* no-op */} 
      else
      {
        // hidden input listing the names of the form's inputs, placed before the end tag
        HtmlToken newInput = (HtmlToken)t.createToken(HtmlToken.START_TAG);
        
        newInput.setTag("input");       
        AttributeSet attrSet = new AttributeSet();
        attrSet.addAttribute("name", "_orawcs_remote_param_list");
        attrSet.addAttribute("type", "hidden");
        // Joins names with commas and no trailing separator: inputs a, b, c give a,b,c. A form
        // with no named inputs gets an empty value, and duplicate names appear once for each
        // input.
        StringBuffer sb = new StringBuffer(16);
        Enumeration enumeration = vctParams.elements();
        while (enumeration.hasMoreElements())
        {
          sb.append(enumeration.nextElement());
          if (enumeration.hasMoreElements())
          {
            sb.append(',');
          }
        }     
        attrSet.addAttribute("value", sb.toString());
        newInput.setAttributeSet(attrSet);
        // The new input links to the end tag and becomes the returned head, so it sits just before
        // the end tag in the token chain.
        newInput.setNext(t);
        t = newInput;
      }
      
    }
    
    return t;
  }

  /**
   * Turns each URL parameter into a hidden input token, chained in the order getParameterNames
   * yields them; a placeholder start token heads the chain only while it is built.
   */
  protected HtmlToken mutableUrlToFormInputs(MutableUrl urlMut, HtmlToken t) throws WcException
  {
      Enumeration parameterNames = urlMut.getParameterNames();
      HtmlToken tHead;
      HtmlToken tTail = (HtmlToken)t.createToken(HtmlToken.START_TAG);
      tHead = tTail;
      
      while (parameterNames.hasMoreElements())
      {
        String szName = (String)parameterNames.nextElement();
        String szValue = urlMut.getParameter(szName);
        HtmlToken tInput = (HtmlToken)t.createToken(HtmlToken.START_TAG);
        tInput.setTag("input");
        AttributeSet attrSet = new AttributeSet();
        attrSet.addAttribute("name", szName);
        attrSet.addAttribute("type", "hidden");
        attrSet.addAttribute("value", szValue);
        tInput.setAttributeSet(attrSet);
        tTail.setNext(tInput);
        tTail = tInput;
      }     
      // Skips the placeholder so only the input tokens are returned.
      tHead =  (HtmlToken)tHead.getNextToken();
      return tHead;
  }
}
