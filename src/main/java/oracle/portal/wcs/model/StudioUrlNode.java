package oracle.portal.wcs.model;

import java.util.Iterator;

import oracle.portal.wcs.transport.InputContext;

/**
 * A page of the studio's model, with an id unique in its tree: the root is the first page,
 * a followed link is a next, a frame a child.
 */
public class StudioUrlNode extends UrlNode
{
  public StudioUrlNode(InputContext inputCtx, String szId)
  {
    super(inputCtx);
    setId(szId);
  }

  /**
   * The node of the given id among this node, its children and its nexts; null when none.
   */
  public StudioUrlNode findNode(String szId)
  {
    // A null id finds nothing.
    if (szId == null)
      return null;
    if (szId.equals(getId()))
      return this;
    StudioUrlNode found = null;
    // The search is depth first: this node, then its children, then its nexts. The first match
    // wins.
    for (Iterator i = getChildren(); found == null && i.hasNext();)
      found = ((StudioUrlNode)i.next()).findNode(szId);
    for (int i = 0; found == null && m_vctNexts != null && i < m_vctNexts.size(); i++)
      found = ((StudioUrlNode)m_vctNexts.elementAt(i)).findNode(szId);
    return found;
  }
}
