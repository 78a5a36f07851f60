package oracle.portal.wcs.client;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.HtmlActionListener;
import oracle.portal.wcs.engine.WcStudioEngine;
import oracle.portal.wcs.session.InvalidSessionException;
import oracle.portal.wcs.session.SessionContext;
import oracle.portal.wcs.util.HttpServletRequestUtil;

/**
 * The studio as its pages call it: the actions of the page frame and the exit to the portal.
 */
public class StudioPageJsp extends StudioJsp
{
  private static StudioPageJsp ms_page = new StudioPageJsp();

  public static StudioPageJsp getInstance()
  {
    return ms_page;
  }

  protected StudioPageJsp()
  {
  }

  /**
   * Renders the page frame for the action: browse, back, forward, unsection (browsing), section,
   * zoomin, zoomout, unselect (sections marked), clip (the chosen section), after refreshing the
   * toolbar; select and cancel leave the studio, popupcancel closes the popup window.
   * Returns the toolbar's action.
   */
  protected String handlePrivateAction(HttpServletRequest request, WcStudioRequestContext reqCtx, SessionContext sessCtx,
                                       String szAction, JspWriter out) throws InvalidSessionException, WcException
  {
    WcStudioEngine engine = getEngine();
    try
    {
      // Select and cancel leave before any output parameter, listener or toolbar is set. szAction
      // must not be null.
      if (szAction.equals("select") || szAction.equals("cancel"))
      {
        exitStudio(request, out);
        return szAction;
      }
      if (szAction.equals("popupcancel"))
      {
        out.println("<script type=\"text/javascript\">window.close();</script>");
        return szAction;
      }
      // Every action that stays in the studio sets browse as the action output parameter, whatever
      // action was asked for.
      reqCtx.addOutputParam(ACTION_PARAM, "browse");
      // Made final so the anonymous listener below can use it.
      final String szJsUrl = javascriptLink(request);
      reqCtx.setAttribute("REQUEST_ACTION_LISTENER", new HtmlActionListener()
        {
          public String insertJavascript(Locale locale)
          {
            // Single quotes become \' so the message cannot end the JavaScript string. For
            // example, it's becomes it\'s.
            return "<script type=\"text/javascript\" src=\"" + szJsUrl + "\"></script>\n"
              + "<script type=\"text/javascript\">oraWcsDisabledMsg = '"
              + ClientMessagesUtil.getMessage(locale, "STUDIO_DISABLED_ALERT_MSG").replaceAll("'", "\\\\'") + "';</script>\n";
          }
        });
      reqCtx.setAttribute("REQUEST_SECTION_LINK_TEXT", ClientMessagesUtil.getMessage(request.getLocale(), "SECTION_CHOOSE_LINK"));
      // before the page, whose base tag would resolve the toolbar's URL against the remote site
      if (request.getParameter(IS_FRAME_PARAM) == null)
      {
        refreshToolbar(generateToolbarParameters(request), out);
      }

      if (szAction.equals("browse") || szAction.equals("unsection"))
      {
        engine.updateModel(reqCtx);
        engine.browse(reqCtx);
      }
      else if (szAction.equals("back") || szAction.equals("forward"))
      {
        engine.move(reqCtx, szAction.equals("forward"));
        engine.browse(reqCtx);
      }
      else if (szAction.equals("section") || szAction.equals("unselect")
               || szAction.equals("zoomin") || szAction.equals("zoomout"))
      {
        // Zoom step: zoomin gives 1, zoomout gives -1, and section and unselect give 0.
        engine.section(reqCtx, szAction.equals("zoomin") ? 1 : (szAction.equals("zoomout") ? -1 : 0));
      }
      else if (szAction.equals("clip"))
      {
        engine.clip(reqCtx, request.getParameter("_orawcs_clip_path"), request.getParameter("_orawcs_clip_sig"));
      }
      else
      {
        // An unknown action fails with WCS-010, with the action name as the argument.
        throw new WcException("WCS-010", szAction);
      }
      return convertActionToToolbar(szAction);
    }
    catch (IOException ioe)
    {
      // A write failure becomes WCS-600, which carries the IOException's message and the exception
      // as its cause.
      throw new WcException("WCS-600", ioe);
    }
  }

  /**
   * Select, cancel or the portal's cancel: performs the action, ends the studio session and
   * writes the page that sends the browser back to the portal.
   */
  public void exitStudio(HttpServletRequest request, JspWriter out) throws WcException, IOException
  {
    WcStudioRequestContext reqCtx = createRequestContext(request);
    Hashtable htParams = HttpServletRequestUtil.getRequestParameters(request);
    // The actions run first, against the clipping definition held before this request. The id they
    // return goes into the redirect page.
    int iClipId = performActions(reqCtx, getEngine().getPreviousClippingDef(reqCtx), htParams);
    redirect(exitWcs(reqCtx), request.getLocale(), out, iClipId);
  }

  /**
   * The page telling a failure, with the message of its id.
   */
  public static void writeError(JspWriter out, Locale loc, WcException wce) throws IOException
  {
    // & is escaped before <, so "a<b & c" becomes "a&lt;b &amp; c" and never "&amp;lt;".
    out.println("<html><body><p>" + wce.getLocalizedMessage(loc).replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                + "</p></body></html>");
  }
}
