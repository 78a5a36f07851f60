/*
 * Models fetched pages as a tree of nodes, each wrapping an InputContext. Children added with
 * addChild sit one level deeper, while nodes added with addNext form a chain at the same depth and
 * under the same name, linked back through the previous reference. Both add methods copy this
 * node's response encoding into the new node's request encoding. getRoot and getTop walk previous
 * links before parent links, and getTimeConsumed adds the node's own context time to that of any
 * javascript contexts attached to it.
 */
package oracle.portal.wcs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.TransportException;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.util.log.Logger;

public class UrlNode implements Serializable
{
  protected InputContext         m_inputCtx;
  protected ArrayList m_aChildren;
  protected UrlNode              m_parent;
  protected Vector               m_vctNexts;
  protected UrlNode              m_previous;
  protected int                  m_iDepth       = 0;
  protected String               m_szTitle      = "";
  /**
   * Created empty in the constructor and handed out directly by getCandidateHashtable, so callers
   * fill and read it in place.
   */
  protected Hashtable            m_htCandidate;
  
  /*
   * expires header, null if none was set.
   */
  protected String m_szExpires = null;
  
  /**
   * A single input node kept apart from the
   * m_vctNexts sequence; set only through setTimeNext().
   */
  protected UrlNode m_timeNext = null;
  
  /**
   * InputContexts of javascript generated URLs belonging
   * to this node. Their consumed time is added to this
   * node's time in getTimeConsumed().
   */
  protected Vector m_vctJsInCtx;
  /**
   * Default name; addNext overwrites a next node's name with this node's name.
   */
  protected String               m_szName       = "_WebPage";
  private   String               m_szId;

  /**
   * The nexts and javascript vectors stay null until the first addNext or addJsInputContext, and
   * getNext and getTimeConsumed check for that.
   */
  protected UrlNode(InputContext inputCtx)
  {
    m_aChildren = new ArrayList();
    m_inputCtx   = inputCtx;
    m_htCandidate = new Hashtable();
  }  
  
  public Hashtable getCandidateHashtable()
  {
    return m_htCandidate;
  }
  
  public void setTitle(String szTitle)
  {
    m_szTitle = szTitle;
  }

  public String getTitle()
  {
    return m_szTitle;
  }

  /**
   * Sets the single time-next node. 1-to-1 connection.
   */
  protected void setTimeNext(UrlNode n)
  {
    m_timeNext = n;    
  }
  
  /**
   * Counterpart of setTimeNext.
   */
  protected UrlNode getTimeNext()
  {
    return m_timeNext;
  }
  
  public UrlNode getRoot()
  {
    // Previous links are followed before parent links. If C is a next of B and B is a child of A,
    // then C goes to B by its previous link and B goes to A by its parent link, and A, having
    // neither link, is returned.
    if (m_previous != null)
      return m_previous.getRoot();
    else if (m_parent != null)
      return m_parent.getRoot();
    else
      return this;
  }
    
  /*
   * for level 0 fetchers.
   */
  public UrlNode getTop()
  {
    // Because addNext copies depth, a next of a depth-0 node also has depth 0, so getTop returns
    // that next itself rather than the head of its chain.
    if (m_iDepth == 0)
      return this;
    
    else if (m_previous != null)
      return m_previous.getTop();
    else if (m_parent != null)
      return m_parent.getTop();
    else
      return this;
  }
  
  public void setName(String szName)
  {
    m_szName = szName;
  }
  
  public String getName()
  {
    return m_szName;
  }

  public int getDepth()
  {
    return m_iDepth;
  }

  protected void setDepth(int iDepth)
  {
    m_iDepth = iDepth;
  }
  
  protected synchronized void setParent(UrlNode nodeParent)
  {
    m_parent = nodeParent;
  }

  public synchronized void addChild(UrlNode nodeChild)
  {
    nodeChild.setParent(this);
    m_aChildren.add(nodeChild);
    passEncoding(nodeChild);
    // Depth is fixed at add time, so later depth changes on this node do not reach children that
    // were already added.
    nodeChild.setDepth(m_iDepth + 1);
  }

  private void passHttpAuthorization(UrlNode node)
  {
    // Both casts require HTTP contexts. A TransportException is logged and the remaining auth
    // fields are left unset.
    try
    {
      HttpInputContext hicCurr = (HttpInputContext)this.getInputContext();
      HttpInputContext hicNext = (HttpInputContext)node.getInputContext();
      hicNext.setAuthType(hicCurr.getAuthType());
      hicNext.setAuthRealm(hicCurr.getAuthRealm());
      hicNext.setAuthUsername(hicCurr.getAuthUsername());
      hicNext.setAuthPassword(hicCurr.getAuthPassword());
      Logger.instance.log("pass Authorization type <" + hicCurr.getAuthType() + ">");
    }
    catch (TransportException te)
    {      
      // use the warning message
      Logger.instance.log(te);
    }
  }

  private void passEncoding(UrlNode node)
  {
    try
    {
      InputContext inCtx = getInputContext();
      // If either node has no context, the encoding is not copied.
      if (inCtx != null)
      {
        Logger.instance.log("pass encoding = <" + inCtx.getResponseEncoding() + ">");
        InputContext nodeInCtx = node.getInputContext();
        if (nodeInCtx != null)
        {
          nodeInCtx.setRequestEncoding(inCtx.getResponseEncoding());
        }
      }
    }
    catch (TransportException te)
    {      
      // use the warning message
      Logger.instance.log(te);
    }
  }
  
  protected synchronized void setPrevious(UrlNode nodePrev)
  {
    m_previous = nodePrev;
  }

  public UrlNode getChild(int i)
  {
    return (UrlNode) m_aChildren.get(i);
  }

  public UrlNode getNode(String szName)
  {
    // On a match it follows the latest next for as long as names keep matching, so it returns the
    // end of the chain. Children of a matching node are not searched.
    if (m_szName.equals(szName))
    {
      UrlNode n = getNext();
      if (n == null)
        return this;
      else
        return n.getNode(szName);
    }
    else
    {
      // Children are searched depth-first in insertion order and the first hit wins. The nexts of
      // a node whose name does not match are never searched, and null is returned if nothing
      // matches.
      Iterator i = getChildren();
      while (i.hasNext())
      {
        UrlNode n = (UrlNode) i.next();
        UrlNode ret = n.getNode(szName);
        if (ret != null)
        {
          return ret;
        }
      }
    }

    return null;
  }

  /**
   * Re-adding an existing next moves it to the end, so
   * getNext() then returns it. The new node takes this node's depth and name, so a chain of nexts
   * all share one name and level.
   */
  public synchronized void addNext(UrlNode nodeNew)
  {
    passEncoding(nodeNew);
    if (m_vctNexts == null)
      m_vctNexts = new Vector();

    m_vctNexts.remove(nodeNew);
    m_vctNexts.add(nodeNew);

    nodeNew.setPrevious(this);
    nodeNew.setDepth(m_iDepth);
    nodeNew.setName(m_szName);
  }

  public Iterator getChildren()
  {
    return m_aChildren.iterator();
  }

  public String getId()
  {
    return m_szId;
  }

  protected void setId(String szId)
  {
    m_szId = szId;
  }

  public InputContext getInputContext()
  {
    return m_inputCtx;
  }

  public UrlNode getNext()
  {
    if (m_vctNexts == null)
      return null;
    else
    {
      try
      {
        // The catch covers a vector that removeNext has emptied.
        return (UrlNode)m_vctNexts.lastElement();
      }
      catch (NoSuchElementException e)
      {
        return null;
      }
    }
  }

  public void removeNext(UrlNode next)
  {
    m_vctNexts.removeElement(next);    
  }
  
  public UrlNode getParent()
  {
    // Returns this node when it has no parent, including every node added only through addNext, so
    // the result is never null.
    return (m_parent != null ? m_parent : this);
  }

  public UrlNode getPrevious()
  {
    return m_previous;
  }

  /**
   * For debugging. Logs the tree below this node.
   */
  public void print()
  {
    Logger.instance.log("---------------------- DEBUG ---------------------");
    print("");
  }

  public void print(String space)
  {
    String szUrl = "";
    if (getInputContext() instanceof HttpInputContext)
    {
      szUrl = ((HttpInputContext) getInputContext()).getUrl();
    }
    // Logs one line per node as depth:name:id [url], with an empty url for contexts that are not
    // HTTP.
    Logger.instance.log(space + m_iDepth + ":" + getName() + ":" + getId() + " [" + szUrl
        + "]");
    if (m_aChildren.size() > 0)
    {
      Iterator i = getChildren();
      while (i.hasNext())
      {
        UrlNode child = (UrlNode) i.next();
        // Children get one extra space of indent, while nexts print at this node's indent.
        child.print(space + " ");
      }
    }

    if (m_vctNexts != null)
    {
      Enumeration enumeration = m_vctNexts.elements();
      while (enumeration.hasMoreElements())
      {
        UrlNode next = (UrlNode) enumeration.nextElement();
        next.print(space);
      }
    }
  }

  public synchronized void addJsInputContext(InputContext ic)
  {
    if (m_vctJsInCtx == null)
      m_vctJsInCtx = new Vector();
    
    // The cast requires an HTTP context.
    Logger.instance.log(
      "adding javascript <"
      + ((HttpInputContext)ic).getUrl()
      + "> into UrlNode <"
      + this.getId()
      + ">");
    
    m_vctJsInCtx.add(ic);
  }
  
  public int getTimeConsumed()
  {
    // Requires a non-null context. For example, a base time of 120 plus javascript contexts of 30
    // and 50 returns 200.
    int iTime = getInputContext().getTimeConsumed();
    if (m_vctJsInCtx != null)
    {
      Enumeration enumeration = m_vctJsInCtx.elements();
      while (enumeration.hasMoreElements())
      {
        InputContext ic = (InputContext)enumeration.nextElement();
        iTime += ic.getTimeConsumed();
      }
      
      return iTime;
    }
    
    return iTime;
  }

  public void setExpires(String szExpires)
  {
    m_szExpires = szExpires;
  }
  
  public String getExpires()
  {
    return m_szExpires;
  }
}
