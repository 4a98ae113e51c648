/*
 * Shows the properties of one storage subsystem as a flat Swing tree of label-plus-value strings
 * under a caller-supplied root node. The constructor sets the font, an icon-free renderer in the
 * given colour, single selection and tool tips. buildNewSubsysTree then empties the root and
 * refills it from the HostObject for the SubsysNodeData it receives. Outside view-by-host mode,
 * the failback and path-verification rows, and load distribution for agents above API version 7,
 * are combined across every host quad that sees the same subsystem ID by the private aggregate
 * helpers. In view-by-host mode the selected quad's own settings are shown, but the LUN count is
 * aggregated in both modes.
 */
import java.awt.Color;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class SPSubsysTree extends JTree {
  ClientApp theApp;
  /**
   * Root node shared with the tree model; buildNewSubsysTree clears and refills its children in
   * place rather than installing a new model.
   */
  DefaultMutableTreeNode top;
  ResourceBundle resource;

  /**
   * c is applied both as the renderer's non-selection background and as its own background, so
   * unselected rows blend into the panel; nulling the leaf, open and closed icons leaves rows as
   * plain text.
   */
  public SPSubsysTree(ClientApp theApp, DefaultMutableTreeNode top, ResourceBundle resource, Color c) {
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

    // enable tool tips.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public void buildNewSubsysTree(Object o, HostObject hObj) {
    if (!(o instanceof SubsysNodeData))
      return;

    // The root stays hidden while its children are rebuilt and is shown again once all rows are in
    // place.
    setRootVisible(false);
    // The count is read once and index 0 is removed that many times, because each removal shifts
    // the remaining children down; removing upward by index would skip every other node.
    int count = top.getChildCount();
    for (int k = 0; k < count; k++)
      top.remove(0);

    SubsysNodeData theNode = (SubsysNodeData)o;

    // Both lookups use the node's quad; a null conf selects the all-unknown layout in the else
    // branch.
    AgentConfigData agentData = hObj.getAgentData(theNode.where);
    SubsysConfigData conf = hObj.getSubsysData(theNode.where);
    AbstractList hostList;

    if (conf != null) {
      hostList = theApp.getHostList(conf.subsysID);
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SUBSYSID")+
        conf.getDisplaySubsysID()));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CONT_A")+
        agentData.subInfo[theNode.where.subsys].controller2SN.trim()));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CONT_B")+
        agentData.subInfo[theNode.where.subsys].controller1SN.trim()));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CHASSIE")+
        conf.chassisName.trim()));
  
      // The system type comes from the first LUN's device info; a subsystem reporting no LUNs
      // shows the unknown label instead.
      if (conf.agentLunData.length > 0)
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SYS_TYPE")+
          conf.agentLunData[0].lunData.devInfo.getName()));
      else
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SYS_TYPE")+
          resource.getString("LABEL_UNKNOWN2")));

      // Not viewing by host, so failback, verification and (for newer agents) load distribution
      // are summarised over all quads that see this subsystem ID.
      if (!theApp.viewByHost) {
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_NUM_LUNS")+
          getTotalLunsForSubsys(conf.subsysID, hObj)));
  
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK")+
        getAutoFailbackForAllSubsys(conf.subsysID, hObj)));

        // Agents at API version 7 or lower keep one load-distribution flag on the agent, mapped to
        // mode 2 when set and 0 otherwise, and only this host's value is shown.
        if (hObj.getAPIVersion(theNode.where.host) <= 7) {
          String loadDist = null;
          if (agentData.raidInfo.loadDistribution)
            loadDist = hObj.hostInfo(theNode.where.host).getLoadBalanceString(theNode.where, 2);
          else
            loadDist = hObj.hostInfo(theNode.where.host).getLoadBalanceString(theNode.where, 0);
          top.add(new DefaultMutableTreeNode(loadDist));
        }
        else {
          String loadDist = getLoadBalanceForAllSubsys(conf.subsysID, hObj);
          top.add(new DefaultMutableTreeNode(loadDist));
        }

        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY")+
        getPathVerifyForAllSubsys(conf.subsysID, hObj)));
      }
      else {
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_NUM_LUNS")+
          getTotalLunsForSubsys(conf.subsysID, hObj)));

        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK")+
        getAutoFailbackForSubsys(theNode.where, hObj)));

        if (hObj.getAPIVersion(theNode.where.host) <= 7) {
          String loadDist = null;
          if (agentData.raidInfo.loadDistribution)
            loadDist = hObj.hostInfo(theNode.where.host).getLoadBalanceString(theNode.where, 2);
          else
            loadDist = hObj.hostInfo(theNode.where.host).getLoadBalanceString(theNode.where, 0);
          top.add(new DefaultMutableTreeNode(loadDist));
        }
        else {
          // Newer agents store the mode on the subsystem itself, so it is passed straight to the
          // host's formatter.
          String loadDist = hObj.hostInfo(theNode.where.host).getLoadBalanceString(
            theNode.where,
            conf.loadDistributionType);
          top.add(new DefaultMutableTreeNode(loadDist));
        }
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY")+
          getPathVerifyForSubsys(theNode.where, hObj)));
      }
  
      // The host list becomes the only branch node, with one leaf per name returned by getHostList
      // for this subsystem ID.
      DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_HOST_LIST"));
      top.add(hostNode);
  
      for (Iterator ti = hostList.iterator(); ti.hasNext();) {
        String s = (String)ti.next();
        hostNode.add(new DefaultMutableTreeNode(s));
      }

      ((DefaultTreeModel)getModel()).reload();
    }
    else {
      // Without subsystem data the same nine rows appear with the unknown label, a plain
      // load-distribution row replaces the formatted one, and no host list is added.
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SUBSYSID")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CONT_A")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CONT_B")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CHASSIE")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_SYS_TYPE")+
        resource.getString("LABEL_UNKNOWN2")));

      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_NUM_LUNS")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_LOAD_DIST")+
        resource.getString("LABEL_UNKNOWN2")));
      top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY")+
        resource.getString("LABEL_UNKNOWN2")));
    }

    // These application callbacks run after either layout, once the root's children are final.
    theApp.updateTreeLeaves(this);

    setRootVisible(true);
    setShowsRootHandles(true);

    theApp.updateStatus();
  }

  /**
   * Reads only the given quad's flag; used in view-by-host mode where one host's setting is
   * wanted.
   */
  private String getAutoFailbackForSubsys(Quad where, HostObject hObj) {
    SubsysConfigData conf = hObj.getSubsysData(where);
    String ret;
    
    if(conf.autoFailback)
      ret = resource.getString("ITEM_ENABLED");
    else
      ret = resource.getString("ITEM_DISABLED");

    return ret;
  }

  /**
   * Starts as mixed and keeps that only when the quads disagree. A single quad reports its own
   * flag; otherwise flags are counted, so three quads with two enabled and one disabled stay
   * mixed. With no quads both counts are zero and the result is disabled.
   */
  private String getAutoFailbackForAllSubsys(SubSysID subsysID, HostObject hObj) {
    String ret = resource.getString("ITEM_MIXED");
    Vector v = hObj.findHostQuadsWithSubsys(subsysID);

    if (v.size() == 1) {
      Quad where = (Quad)v.get(0);
      SubsysConfigData conf = hObj.getSubsysData(where);
      if (conf.autoFailback)
        ret = resource.getString("ITEM_ENABLED");
      else
        ret = resource.getString("ITEM_DISABLED");
    }
    else {
      Iterator i = v.iterator();
      int enabled = 0;
      int disabled = 0;
      for (; i.hasNext();) {
        Quad where = (Quad)i.next();
        SubsysConfigData conf = hObj.getSubsysData(where);
        if (conf.autoFailback)
          enabled++;
        else
          disabled++;
      }

      if (enabled == 0)
        ret = resource.getString("ITEM_DISABLED");
      else if (disabled == 0)
        ret = resource.getString("ITEM_ENABLED");
    }

    return ret;
  }

  /**
   * Per-quad counterpart of the path-verification aggregate, used in view-by-host mode.
   */
  private String getPathVerifyForSubsys(Quad where, HostObject hObj) {
    SubsysConfigData conf = hObj.getSubsysData(where);
    String ret;

    if (conf.pathVerification)
      ret = resource.getString("ITEM_ENABLED");
    else
      ret = resource.getString("ITEM_DISABLED");

    return ret;
  }

  /**
   * Same counting rule as the failback aggregate, applied to each quad's pathVerification flag.
   */
  private String getPathVerifyForAllSubsys(SubSysID subsysID, HostObject hObj) {
    String ret = resource.getString("ITEM_MIXED");
    Vector v = hObj.findHostQuadsWithSubsys(subsysID);

    if (v.size() == 1) {
      Quad where = (Quad)v.get(0);
      SubsysConfigData conf = hObj.getSubsysData(where);
      if (conf.pathVerification)
        ret = resource.getString("ITEM_ENABLED");
      else
        ret = resource.getString("ITEM_DISABLED");
    }
    else {
      Iterator i = v.iterator();
      int enabled = 0;
      int disabled = 0;
      for (; i.hasNext();) {
        Quad where = (Quad)i.next();
        SubsysConfigData conf = hObj.getSubsysData(where);
        if (conf.pathVerification)
          enabled++;
        else
          disabled++;
      }

      if (enabled == 0)
        ret = resource.getString("ITEM_DISABLED");
      else if (disabled == 0)
        ret = resource.getString("ITEM_ENABLED");
    }

    return ret;
  }

  /**
   * Derives one mode per quad, from the agent flag (2 or 0) for API version 7 or lower or from the
   * subsystem's loadDistributionType otherwise. The first quad's mode becomes the reference and
   * the loop stops at the first disagreement; modes 2, 2, 0 become mixed on the third quad.
   */
  private String getLoadBalanceForAllSubsys(SubSysID subsysID, HostObject hObj) {
    Vector v = hObj.findHostQuadsWithSubsys(subsysID);

    String ret;
    Quad where;
    int loadDist = -1;
    boolean mixed = false;

    if (v.size() == 1) {
      where = (Quad)v.get(0);
      if (hObj.getAPIVersion(where.host) <= 7) {
        AgentConfigData agentData = hObj.getAgentData(where);

        if (agentData.raidInfo.loadDistribution)
          loadDist = 2;
        else
          loadDist = 0;
      }
      else {
        SubsysConfigData conf = hObj.getSubsysData((Quad)v.get(0));
        loadDist = conf.loadDistributionType;
      }
    }
    else {
      Iterator i = v.iterator();
      boolean first = true;

      for (; i.hasNext();) {
        where = (Quad)i.next();
        int tmp;

        if (hObj.getAPIVersion(where.host) <= 7) {
          AgentConfigData agentData = hObj.getAgentData(where);

          if (agentData.raidInfo.loadDistribution)
            tmp = 2;
          else
            tmp = 0;

          if (first) {
            loadDist = tmp;
            first = false;
          }
        }
        else {
          SubsysConfigData conf = hObj.getSubsysData(where);
          tmp = conf.loadDistributionType;

          if (first) {
            loadDist = tmp;
            first = false;
          }
        }

        if (tmp != loadDist) {
          mixed = true;
          break;
        }
      }
    }

    // When not mixed every quad shares loadDist, so the first quad's host formats the text.
    if (mixed)
      ret = resource.getString("LOAD_DIST_MIXED");
    else {
      where = (Quad)v.get(0);
      ret = hObj.hostInfo(where.host).getLoadBalanceString(where, loadDist);
    }

    return ret;
  }

  /**
   * With one quad its totalLUNs count is used directly. With several, each quad's LunIDs are
   * gathered into a list without repeats (Vector.contains compares with equals), so LUNs seen by
   * several hosts count once. For example, one host seeing L1 and L2 and another seeing L2 and L3
   * gives 3.
   */
  private int getTotalLunsForSubsys(SubSysID subsysID, HostObject hObj) {
    Vector v = hObj.findHostQuadsWithSubsys(subsysID);
    int ret = 0;

    if (v.size() == 1) {
      ret = (int)hObj.getSubsysData((Quad)v.get(0)).totalLUNs;
    }
    else {
      Iterator i = v.iterator();
      Vector lunList = new Vector();

      for (; i.hasNext();) {
        Quad where = (Quad)i.next();
        SubsysConfigData subsysData = hObj.getSubsysData(where);
        for (int luns = 0; luns < subsysData.totalLUNs; luns++) {
          LunID lunID = subsysData.agentLunData[luns].lunData.lunID;
          if (!lunList.contains(lunID))
            lunList.add(lunID);
        }
      }

      ret = lunList.size();
    }

    return ret;
  }
}
