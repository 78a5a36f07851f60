/*
 * Boots the web application from its real deployment descriptor and checks both start and stop.
 * The context parameters and the first listener class are read from web.xml, and a dynamic-proxy
 * ServletContext serves those parameters. contextInitialized must then install application
 * context, logger and business logger singletons of exactly the classes the parameters name.
 * contextDestroyed must cancel the timer that the session context manager keeps in a static field.
 */
package oracle.portal.wcs.common;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.portal.wcs.session.SessionContextManager;
import oracle.portal.wcs.util.log.BusinessLogger;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.log.PortalLogger;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The web application's start and stop, through the listener and context parameters web.xml names.
 */
public class PortalApplicationContextListenerTest
{
  @Test
  public void startSetsContextLoggersAndStopCancelsTheCleaner() throws Exception
  {
    // The path is relative to the working directory, so web.xml is only found when the run starts
    // at the project root.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new File("src/main/webapp/WEB-INF/web.xml"));
    // A Hashtable, because its keys() Enumeration is what getInitParameterNames returns; a
    // param-name given twice keeps its last value.
    final Hashtable htParams = new Hashtable();
    NodeList nl = doc.getElementsByTagName("context-param");
    for (int i = 0; i < nl.getLength(); i++)
    {
      Element e = (Element)nl.item(i);
      htParams.put(text(e, "param-name"), text(e, "param-value"));
    }
    String szListener = text((Element)doc.getElementsByTagName("listener").item(0), "listener-class");
    // Every other ServletContext method answers null, which for a method with a primitive return
    // type makes the proxy call throw NullPointerException.
    ServletContext sc = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { ServletContext.class }, (proxy, m, args) -> {
        if (m.getName().equals("getInitParameter"))
          return htParams.get(args[0]);
        if (m.getName().equals("getInitParameterNames"))
          return htParams.keys();
        if (m.getName().equals("getServletContextName"))
          return "wcs-test";
        return null;
      });
    // The named class needs a public no-argument constructor for newInstance to succeed.
    ServletContextListener listener = (ServletContextListener)Class.forName(szListener).newInstance();
    assertTrue(listener instanceof PortalApplicationContextListener);

    listener.contextInitialized(new ServletContextEvent(sc));
    assertEquals(htParams.get(ApplicationContextListener.SZ_APPCTX_CLASS), ApplicationContext.getInstance().getClass().getName());
    assertEquals(htParams.get(ApplicationContextListener.SZ_LOGGER_CLASS), Logger.instance.getClass().getName());
    assertTrue(Logger.instance instanceof PortalLogger);
    Logger.instance.log("INFO", "logger is set up");
    assertEquals(htParams.get(ApplicationContextListener.SZ_BIZLOGGER_CLASS), BusinessLogger.getInstance().getClass().getName());

    SessionContextManager.getBridgeDataObjects();
    listener.contextDestroyed(new ServletContextEvent(sc));
    Field f = SessionContextManager.class.getDeclaredField("ms_timer");
    f.setAccessible(true);
    // A cancelled java.util.Timer refuses new tasks with IllegalStateException, so reaching fail
    // means the stop left the timer running; a null field would end the run with
    // NullPointerException instead.
    try
    {
      ((Timer)f.get(null)).schedule(new TimerTask() { public void run() {} }, 1000);
      fail("the bridge-data cleaner's timer still runs");
    }
    catch (IllegalStateException ise)
    {
      // cancelled
    }
  }

  /**
   * Gives the trimmed text of the first descendant with the tag; a missing tag makes item(0) null
   * and the call throws NullPointerException.
   */
  private static String text(Element e, String szTag)
  {
    return e.getElementsByTagName(szTag).item(0).getTextContent().trim();
  }
}
