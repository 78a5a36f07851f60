/*
 * Singleton handler map that routes form, a, area, frame and iframe tags to the handlers
 * registered here and hands every other tag to the base map's lookup.
 */
package oracle.portal.wcs.handler.html.js;

import java.util.HashMap;

import oracle.portal.wcs.handler.html.ATagHandler;
import oracle.portal.wcs.handler.html.FormTagHandler;
import oracle.portal.wcs.handler.html.FrameTagHandler;
import oracle.portal.wcs.handler.html.HtmlTokenHandler;
import oracle.portal.wcs.handler.html.HtmlTokenHandlerMap;

/**
 * This map extends from HtmlTokenHandlerMap to include links with javascript.
 *
 */
public class JsHtmlTokenBrowseHandlerMap extends HtmlTokenHandlerMap
{
    /**
     * Built once when the class loads; getInstance always returns this one map, shared by all
     * callers.
     */
    private static JsHtmlTokenBrowseHandlerMap ms_instance = new JsHtmlTokenBrowseHandlerMap();
    private HashMap m_map = null;
    
    public static HtmlTokenHandlerMap getInstance()
    {
        return ms_instance;
    }
    
    private JsHtmlTokenBrowseHandlerMap()
    {
        m_map = new HashMap();
        initMap();
    }
    
    private void initMap()
    {
        //map form, anchor, area and frame tags
        m_map.put("form", new FormTagHandler());
        m_map.put("a", new ATagHandler());
        m_map.put("area", new ATagHandler());
        m_map.put("frame", new FrameTagHandler());
        m_map.put("iframe", new FrameTagHandler());

    }
    
    /**
     * Lookup is by exact key, so a tag passed as "A" misses this map and goes to the base lookup.
     */
    protected HtmlTokenHandler getHandler(String szTag)
    {
        if (m_map.containsKey(szTag))
        {
            return (HtmlTokenHandler)m_map.get(szTag);
        } else {
            return super.getHandler(szTag);
        }
    }
}
