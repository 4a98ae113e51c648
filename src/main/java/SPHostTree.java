import java.awt.Component;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The main tree. By subsystem: storage system > controller > one LUN node per host that sees the
 * LUN, under the controller that owns it there. By host: host > storage system > controller > LUN.
 * Selecting a node shows its pane on the right.
 */
public class SPHostTree extends JTree {
  ClientApp theApp;
  DefaultMutableTreeNode root;
  ResourceBundle resource;

  private static final String[] STATES = { "WORKING_", "DEGRADED_", "FAILED_" };
  private static final String[] HOST_STATES = { "", "DEGRADED_", "FAILED_", "UNREACHABLE_" };

  // Key paths of the expanded nodes and of the selected node at saveState, and the view they were
  // taken in.
  private Vector expanded = new Vector();
  private String selected;
  private boolean savedByHost;
  private boolean builtByHost;
  // Serial number of a controller to expand at the next restoreState.
  private String forced;

  public SPHostTree(ClientApp theApp, DefaultMutableTreeNode root, ResourceBundle resource) {
    super(root);
    this.theApp = theApp;
    this.root = root;
    this.resource = resource;
  }

  public void createTree() {
    setFont(theApp.midFont);
    setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object o = ((DefaultMutableTreeNode)value).getUserObject();
        if (o instanceof SPBasicTreeNodeData) {
          setIcon(((SPBasicTreeNodeData)o).icon);
          setToolTipText(((SPBasicTreeNodeData)o).toolTip);
        }
        else {
          setIcon(null);
          setToolTipText(null);
        }
        return this;
      }
    });
    setShowsRootHandles(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setRowHeights();

    addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        showSelection();
      }
    });
    addMouseListener(new MyTreeMouseListener(theApp));
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  private void showSelection() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
    Object o = (node == null) ? null : node.getUserObject();

    if (o instanceof TreeNodeData) {
      theApp.buildNewTable(o);
      theApp.setRightPaneLunTable();
      theApp.setEditMenuLun();
    }
    else if (o instanceof ControllerNodeData) {
      theApp.buildNewControllerTree(o);
      theApp.setRightPaneControllerInfo();
      theApp.setEditMenuNone();
    }
    else if (o instanceof SubsysNodeData) {
      theApp.buildNewSubsysTree(o);
      theApp.setRightPaneSubsysInfo();
      theApp.setEditMenuNone();
    }
    else if (o instanceof HostNodeData) {
      theApp.buildNewHostTree(o);
      theApp.setRightPaneHostInfo();
      theApp.setEditMenuNone();
    }
    else {
      theApp.setEditMenuNone();
      theApp.setTreeHeader();
    }
  }

  public void setRowHeights() {
    setRowHeight(Math.max(getFontMetrics(getFont()).getHeight(),
      theApp.images.diskIcon.getIconHeight()) + 2);
  }

  public void removeAllChildren() {
    root.removeAllChildren();
  }

  public void reload() {
    ((DefaultTreeModel)getModel()).reload();
  }

  /**
   * True when the selection is a LUN, the node the LUN commands act on.
   */
  public boolean isNodeSelected() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
    return (node != null) && (node.getUserObject() instanceof TreeNodeData);
  }

  /**
   * The controller with this serial number is expanded at the next restoreState.
   */
  public void forceExpanded(String serial) {
    forced = serial.trim();
  }

  public void buildTree() {
    removeAllChildren();
    HostObject h = theApp.hostInfo;
    builtByHost = theApp.viewByHost;

    if (h != null) {
      if (theApp.viewByHost) {
        for (int i = 0; i < h.numHosts(); i++) {
          if (!h.hostPresent(i))
            continue;
          int state = !h.isAlive(i) ? 3 : (h.isHostFailed(i) ? 2 : (h.isHostDegraded(i) ? 1 : 0));
          boolean cluster = h.isClusterMember(i);
          Icon[] icons = cluster ?
            new Icon[] { theApp.images.clusterHostIcon, theApp.images.degradedClusterHostIcon,
              theApp.images.failedClusterHostIcon, theApp.images.deadClusterHostIcon } :
            new Icon[] { theApp.images.machineIcon, theApp.images.degradedMachineIcon,
              theApp.images.failedMachineIcon, theApp.images.deadMachineIcon };
          HostNodeData hd = new HostNodeData(i);
          hd.label = h.safeName(i).trim().toLowerCase();
          DefaultMutableTreeNode hostNode = add(root, hd, icons[state],
            "TOOLTIP_" + (cluster ? "CLUSTER_" : "") + HOST_STATES[state] + "HOST");

          for (int j = 0; j < h.totalSubsys(i); j++) {
            Vector v = new Vector();
            v.add(new Quad(i, j, 0, 0));
            addSubsys(hostNode, h, v);
          }
        }
      }
      else {
        Vector seen = new Vector();
        for (int i = 0; i < h.numHosts(); i++) {
          for (int j = 0; j < h.totalSubsys(i); j++) {
            SubSysID id = h.subsysID(i, j);
            if (id == null || h.getSubsysData(i, j) == null || seen.contains(id))
              continue;
            seen.add(id);
            addSubsys(root, h, h.findHostQuadsWithSubsys(id));
          }
        }
      }
    }

    setRootVisible(false);
    setShowsRootHandles(true);
    reload();
  }

  /**
   * Adds one storage system with its controllers, and under them the LUNs of every host and slot
   * in quads. The first quad gives the storage system and its controllers. A LUN whose owning
   * controller is not found stays under the storage system.
   */
  private void addSubsys(DefaultMutableTreeNode parent, HostObject h, Vector quads) {
    Quad q = (Quad)quads.elementAt(0);
    SubSysID id = h.subsysID(q);
    boolean onHost = theApp.viewByHost;

    SubsysNodeData sd = new SubsysNodeData(q.host, q.subsys, id.toString());
    sd.label = resource.getString("TREE_LABEL_STORAGE_SYSTEM") + " " +
      h.getSubsysData(q).getDisplaySubsysID();
    int state = onHost ?
      (h.isSubsystemOnHostFailed(q) ? 2 : (h.isSubsystemOnHostDegraded(q) ? 1 : 0)) :
      (h.isSubsystemFailed(id) ? 2 : (h.isSubsystemDegraded(id) ? 1 : 0));
    DefaultMutableTreeNode subsysNode = add(parent, sd, new Icon[] { theApp.images.subsysIcon,
      theApp.images.degradedSubsysIcon, theApp.images.failedSubsysIcon }[state],
      "TOOLTIP_" + STATES[state] + "SUBSYS");

    // Controller A then B, as the subsystem pane lists them.
    String[] serials = { h.controller2SN(q).trim(), h.controller1SN(q).trim() };
    DefaultMutableTreeNode[] contNodes = new DefaultMutableTreeNode[serials.length];
    for (int c = 0; c < serials.length; c++) {
      if (serials[c].equals(""))
        continue;
      ControllerNodeData cd = new ControllerNodeData(q.host, q.subsys, c, id.toString(), serials[c]);
      cd.label = resource.getString("TREE_LABEL_CONTROLLER") + " " + serials[c];
      state = onHost ?
        (h.isControllerOnHostFailed(q, serials[c]) ? 2 : (h.isControllerOnHostDegraded(q, serials[c]) ? 1 : 0)) :
        (h.isControllerFailed(serials[c]) ? 2 : (h.isControllerDegraded(serials[c]) ? 1 : 0));
      contNodes[c] = add(subsysNode, cd, new Icon[] { theApp.images.controllerIcon,
        theApp.images.degradedControllerIcon, theApp.images.failedControllerIcon }[state],
        "TOOLTIP_" + STATES[state] + "CONTROLLER");
    }

    for (int k = 0; k < quads.size(); k++) {
      Quad r = (Quad)quads.elementAt(k);
      for (int l = 0; l < h.totalLuns(r); l++) {
        int p = ownerPath(h, r.host, r.subsys, l);
        String owner = (p == -1) ? "" : h.pathSerialNumber(r.host, r.subsys, l, p).trim();
        DefaultMutableTreeNode lunParent = subsysNode;
        for (int c = 0; c < serials.length; c++) {
          if (contNodes[c] != null && serials[c].equals(owner))
            lunParent = contNodes[c];
        }
        addLun(lunParent, h, new Quad(r.host, r.subsys, l, Math.max(p, 0)), p != -1);
      }
    }
  }

  /**
   * where.path is the path to the owning controller (doMoveLun reads the owner from it); hasPath
   * is false for a LUN without a valid path, whose path label is then empty.
   */
  private void addLun(DefaultMutableTreeNode parent, HostObject h, Quad where, boolean hasPath) {
    AgentLunData lunData = h.getLunData(where);
    String volume = "";
    for (int i = 0; lunData.labels != null && i < lunData.labels.length; i++) {
      if (lunData.labels[i] != null && !lunData.labels[i].trim().equals(""))
        volume += (volume.equals("") ? "" : ", ") + lunData.labels[i].trim();
    }
    String btl = "";
    if (hasPath) {
      Path path = h.getPath(where);
      btl = (0xff & path.bus) + "-" + (0xff & path.target) + "-" + (0xff & path.lun);
    }
    String lun = lunData.lunData.lunID.toString();

    TreeNodeData td = new TreeNodeData(theApp, h.name(where.host), volume,
      bytesToString(lunData.driveLetter), bytesToString(lunData.diskNumber), lun, lun, btl, where);
    int state = h.isLunFailed(where) ? 2 : (h.isLunDegraded(where) ? 1 : 0);
    add(parent, td, new Icon[] { theApp.images.diskIcon, theApp.images.degradedDiskIcon,
      theApp.images.failedDiskIcon }[state], "TOOLTIP_" + STATES[state] + "LUN");
  }

  /**
   * Index of the path to the owning controller, else of the first valid path, else -1.
   */
  private int ownerPath(HostObject h, int host, int subsys, int lun) {
    int first = -1;
    int numPaths = h.getRDPaths(host, subsys, lun).length;
    for (int p = 0; p < numPaths; p++) {
      if (!h.validPath(host, subsys, lun, p))
        continue;
      if (h.getPathState(host, subsys, lun, p).owner)
        return p;
      if (first == -1)
        first = p;
    }
    return first;
  }

  // The text up to the first NUL.
  private String bytesToString(byte[] b) {
    int n = 0;
    while (n < b.length && b[n] != 0)
      n++;
    return new String(b, 0, n);
  }

  private DefaultMutableTreeNode add(DefaultMutableTreeNode parent, SPBasicTreeNodeData data,
    Icon icon, String toolTipKey) {
    data.icon = icon;
    data.toolTip = resource.getString(toolTipKey);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
    parent.add(node);
    return node;
  }

  /**
   * A node's key does not depend on the LUN view: a LUN is its host and LUN ID, other nodes their
   * label. A key path joins the keys from the top.
   */
  private String keyPath(DefaultMutableTreeNode node) {
    Object[] objs = node.getUserObjectPath();
    String ret = "";
    for (int i = 1; i < objs.length; i++) {
      if (objs[i] instanceof TreeNodeData)
        ret += "\n" + ((TreeNodeData)objs[i]).host + ((TreeNodeData)objs[i]).lun;
      else
        ret += "\n" + objs[i];
    }
    return ret;
  }

  public void saveState() {
    expanded.removeAllElements();
    for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      // isExpanded is false when an ancestor is collapsed, so only visible expansions are kept.
      if (node != root && isExpanded(new TreePath(node.getPath())))
        expanded.add(keyPath(node));
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
    selected = (node == null || node == root) ? null : keyPath(node);
    savedByHost = builtByHost;
  }

  private String lastKey(String keyPath) {
    return keyPath.substring(keyPath.lastIndexOf('\n'));
  }

  /**
   * Expands the saved nodes that exist again and selects the saved node. After a view switch the
   * key paths differ, so every node whose own key was expanded is expanded. When the selected key
   * path is gone, as after a view switch or a LUN move, the first node with its key is selected.
   */
  public void restoreState() {
    TreePath sel = null;
    TreePath sameKey = null;
    String selKey = (selected == null) ? null : lastKey(selected);
    Vector open = expanded;
    if (savedByHost != builtByHost) {
      open = new Vector();
      for (int i = 0; i < expanded.size(); i++)
        open.add(lastKey((String)expanded.elementAt(i)));
    }

    for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node == root)
        continue;
      String key = keyPath(node);
      TreePath path = new TreePath(node.getPath());
      Object o = node.getUserObject();
      boolean force = (forced != null) && (o instanceof ControllerNodeData) &&
        ((ControllerNodeData)o).serialNumber.trim().equals(forced);
      if (force || open.contains((open == expanded) ? key : lastKey(key)))
        expandPath(path);
      if (key.equals(selected))
        sel = path;
      else if (sameKey == null && selKey != null && key.endsWith(selKey))
        sameKey = path;
    }
    forced = null;

    if (sel == null)
      sel = sameKey;
    if (sel != null) {
      setSelectionPath(sel);
      scrollPathToVisible(sel);
    }
  }
}
