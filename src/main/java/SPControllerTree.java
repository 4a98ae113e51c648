import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the properties of one controller as rows under the root node; buildNewControllerTree
 * throws the old rows away and rebuilds them.
 */
public class SPControllerTree extends SPSubsysTree {
  /**
   * Built like SPSubsysTree: no icons, color c for unselected rows.
   */
  public SPControllerTree(ClientApp theApp, DefaultMutableTreeNode top, ResourceBundle resource, Color c) {
    super(theApp, top, resource, c);
  }

  /**
   * Anything other than a ControllerNodeData is ignored and the current rows stay. The owned LUNs
   * are the LUN nodes under the controller node selected in the main tree; the host list names
   * every live host that sees the controller.
   */
  public void buildNewControllerTree(Object o, HostObject hObj) {
    if (!(o instanceof ControllerNodeData))
      return;

    setRootVisible(false);
    top.removeAllChildren();

    ControllerNodeData theNode = (ControllerNodeData)o;
    String serial = theNode.serialNumber.trim();

    top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CONT") + serial));
    top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SUBSYSID") +
      theNode.subId.trim()));
    top.add(new DefaultMutableTreeNode(resource.getString("CONTROLLER_LABEL_NUM_LUNS") +
      theApp.getNumLunsForSelectedController()));

    DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_HOST_LIST"));
    top.add(hostNode);
    Vector v = hObj.findHostQuadsWithController(serial);
    for (int i = 0; i < v.size(); i++)
      hostNode.add(new DefaultMutableTreeNode(hObj.safeName(((Quad)v.elementAt(i)).host)));

    ((DefaultTreeModel)getModel()).reload();
    setRootVisible(true);
    setShowsRootHandles(true);
  }
}
