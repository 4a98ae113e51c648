import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the properties of one controller as rows under the root node; buildNewControllerTree
 * throws the old rows away and rebuilds them.
 */
public class SPControllerTree extends JTree {
  ClientApp theApp;
  DefaultMutableTreeNode top;
  ResourceBundle resource;

  /**
   * The renderer drops all icons and uses color c for unselected rows, as SPSubsysTree does.
   */
  public SPControllerTree(ClientApp theApp, DefaultMutableTreeNode top, ResourceBundle resource, Color c) {
    super(top);
    this.theApp = theApp;
    this.top = top;
    this.resource = resource;

    setFont(this.theApp.midFont);

    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    renderer.setBackgroundNonSelectionColor(c);
    renderer.setBackground(c);
    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);

    setCellRenderer(renderer);
    setShowsRootHandles(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    ToolTipManager.sharedInstance().registerComponent(this);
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
