/*
 * Shows one host's properties as a flat list of label-plus-value rows under a caller-supplied root
 * node, ending with a communication status branch. The public rebuild methods hide the root and
 * clear its children, then hand a HostInfo to the internal builder, which appends the rows,
 * reloads the model, shows the root again and asks the application to refresh its status.
 * buildEmptyHostTree appends the same row layout filled with the unknown label and does not clear
 * the root first. Each row text is a resource bundle label followed by a value.
 */
import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class SPHostInfoTree extends JTree
{
    /**
     * The same node the model was built on, so the builders change it directly and then reload the
     * DefaultTreeModel for the view to notice.
     */
    DefaultMutableTreeNode top;
    ClientApp theApp;
    ResourceBundle resource;

    public SPHostInfoTree(ClientApp app, DefaultMutableTreeNode root, ResourceBundle resource, Color background)
    {
        super(root);
        this.top = root;
        this.resource = resource;
        theApp = app;
        this.setFont(theApp.midFont);
        
        // A plain renderer whose unselected rows use the given background colour, so the tree
        // blends into the surrounding panel.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setBackgroundNonSelectionColor(background);
        renderer.setBackground(background);
        // With the leaf, open and closed icons set to null, rows show text only.
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        setCellRenderer(renderer);

        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // JTree shows tooltips only once it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Builds the cluster text from the cluster recorded for this host name and from what the agent
     * reports. With no agent: the unknown label if nothing is recorded, else "(cluster)". When the
     * agent reports membership: the bare cluster name, or "(unknown)" if none is recorded. When
     * the agent reports no membership: the none label, or "(cluster)". For a recorded cluster
     * "c1", a member host shows "c1" and a non-member shows "(c1)".
     */
    private String getClusterName(String name, HostInfo info)
    {
        String cluster = theApp.vecMachines.getCluster(name);
        String clusterName = null;

        if (info.agentInfo == null)
        {
            // A null cluster and an empty string are treated the same in all three branches.
            if ( (cluster == null) || (cluster.equals("")))
            {
                clusterName = resource.getString("LABEL_UNKNOWN2");
            }
            else
            {
                clusterName = "(" + cluster + ")";
            }
        }
        else if (info.agentInfo.isClusterMember())
        {
            if ( (cluster == null) || (cluster.equals("")))
            {
                clusterName = "(" + resource.getString("LABEL_UNKNOWN2") + ")";
            }
            else
            {
               clusterName = cluster;
            }
        }
        else
        {
            if ( (cluster == null) || (cluster.equals("")))
            {
               clusterName = resource.getString("LABEL_NONE");
            }
            else
            {
               clusterName = "(" + cluster + ")";
            }
        }
        return clusterName;

    }

    /**
     * Same clear-and-rebuild as buildNewHostTree, but the caller supplies the HostInfo directly.
     */
    public void buildOtherHostTree(HostInfo hostInfo)
    {
        setRootVisible(false);
        // The root is hidden and the old rows removed before rebuilding. If hostInfo is null the
        // rebuild only reloads the model, so the tree shows empty with the root hidden.
        top.removeAllChildren();

        buildNewHostTreeInternal(hostInfo);
    }

    /**
     * Rows are appended to the root's current children, so earlier rows stay unless removed first.
     * The layout matches the internal builder, with a status branch holding one unknown child, but
     * theApp.updateStatus is not called.
     */
    public void buildEmptyHostTree(String hostName)
    {
        // no data for this host, so build an empty tree
        String unknown = resource.getString("LABEL_UNKNOWN2");

        // Only the host label is trimmed and followed by a space; the other labels are
        // concatenated as they stand.
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_HOST").trim() + " " + hostName));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CLUSTER") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_IP_ADDR") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_AGENT_VER") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_API_VER") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_RAIDISK_VER") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OS") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OSVER") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_ARCH") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_LOAD_DIST") + unknown));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY") + unknown));

        DefaultMutableTreeNode status = new DefaultMutableTreeNode(resource.getString("COMM_STATUS"));
        status.add(new DefaultMutableTreeNode(unknown));
        top.add(status);

        ( (DefaultTreeModel) getModel()).reload();
        setRootVisible(true);
        setShowsRootHandles(true);

        return;
    }

    /**
     * Expects the caller to have cleared the root and hidden it. On a null hostInfo only the model
     * is reloaded, so the root stays hidden and the tree is empty. Otherwise twelve rows are added
     * in a fixed order, the same as in buildEmptyHostTree.
     */
    private void buildNewHostTreeInternal(HostInfo hostInfo)
    {
         if (hostInfo == null)
         {
            ((DefaultTreeModel)getModel()).reload();
            return;
         }

        String loadDist;

        // The displayed name is trimmed and lower-cased, while the cluster lookup below uses the
        // trimmed name in its original case.
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_HOST").trim() + " " +
            hostInfo.name.trim().toLowerCase()));
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_CLUSTER") +
            getClusterName(hostInfo.name.trim(), hostInfo)));
        // hostInfo.cc is dereferenced here and again for the error rows, so it must be set for
        // every host passed in.
        top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_IP_ADDR") +
            hostInfo.cc.getInternetAddress()));

        // Without agent data, only OS, OS version and architecture come from hostInfo; every other
        // value is the unknown label.
        if (hostInfo.agentInfo == null)
        {
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_AGENT_VER") +
                resource.getString("LABEL_UNKNOWN2")));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_API_VER") +
                resource.getString("LABEL_UNKNOWN2")));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_RAIDISK_VER") +
                resource.getString("LABEL_UNKNOWN2")));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OS") +
                theApp.checkString(hostInfo.hostType)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OSVER") +
                theApp.checkString(hostInfo.hostVer)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_ARCH") +
                theApp.checkString(hostInfo.hostArch)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK") +
                resource.getString("LABEL_UNKNOWN2")));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_LOAD_DIST") +
                resource.getString("LABEL_UNKNOWN2")));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY") +
                resource.getString("LABEL_UNKNOWN2")));
        }
        else
        {
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_AGENT_VER") +
                hostInfo.agentInfo.agentVerMajor + "." +
                hostInfo.agentInfo.agentVerMinor + ".0." +
                hostInfo.agentInfo.agentVerBuild));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_API_VER") +
                hostInfo.agentInfo.apiVersion));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_RAIDISK_VER") +
                hostInfo.agentInfo.raidInfo.driverVerMajor + "." +
                hostInfo.agentInfo.raidInfo.driverVerMinor + ".0." +
                hostInfo.agentInfo.raidInfo.driverVerBuild));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OS") +
                theApp.checkString(hostInfo.hostType)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_OSVER") +
                theApp.checkString(hostInfo.hostVer)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_ARCH") +
                theApp.checkString(hostInfo.hostArch)));
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_FAILBACK") +
                (hostInfo.agentInfo.raidInfo.autoFailback ? resource.getString("ITEM_ENABLED") : 
                                                            resource.getString("ITEM_DISABLED"))));

            // Agents with API version above 7 report load distribution as an integer code; older
            // ones report a boolean.
            if (hostInfo.agentInfo.apiVersion > 7)
            {
                loadDist = null;
                // Code 1 means enabled and 0 disabled; any other code is described by subsystem
                // lookup or the short names below.
                if (hostInfo.agentInfo.raidInfo.loadDistributionValue == 1)
                {
                    loadDist = resource.getString("ITEM_ENABLED"); // this is ON
                }
                else if (hostInfo.agentInfo.raidInfo.loadDistributionValue == 0)
                {
                    loadDist = resource.getString("ITEM_DISABLED"); // this is OFF
                }
                else
                {
                    // Asks each subsystem index in turn, placed in the second Quad slot, to
                    // describe the code and keeps the first non-empty answer. If totalSubSys is 0
                    // the loop does not run and loadDist stays null, which the next check handles.
                    for (int i = 0; i < hostInfo.agentInfo.raidInfo.totalSubSys; i++)
                    {
                        loadDist = hostInfo.getLoadBalanceString(new Quad(0, i , 0, 0),
                            hostInfo.agentInfo.raidInfo.loadDistributionValue);

                        if (!loadDist.equals(""))
                            break;
                    }

                    // Fallback short names: code 2 gives the RR name, 4 the IO name, 8 the BW
                    // name, and anything else the unknown label.
                    if (loadDist == null || loadDist.equals(""))
                    {
                        // no subsystem gave a description, fall back to the short names
                        if (hostInfo.agentInfo.raidInfo.loadDistributionValue == 2 )
                        {
                            loadDist = resource.getString("LOAD_DIST_RR_SHORT");
                        }
                        else if (hostInfo.agentInfo.raidInfo.loadDistributionValue == 4)
                        {
                            loadDist = resource.getString("LOAD_DIST_IO_SHORT");
                        }
                        else if (hostInfo.agentInfo.raidInfo.loadDistributionValue == 8)
                        {
                            loadDist = resource.getString("LOAD_DIST_BW_SHORT");
                        }
                        else
                        {
                            loadDist = resource.getString("LABEL_UNKNOWN2");
                        }
                    }

                    // strip off the hierarchial information for our purpose here
                    int colon;
                    // Drops everything up to the colon plus the one character after it, so "A: B"
                    // becomes "B". Fallback strings go through this step too.
                    if ((colon = loadDist.indexOf(":")) != -1)
                    {
                        loadDist = loadDist.substring(colon + 2);
                    }
                }

                top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_LOAD_DIST") +
                    loadDist));
            }
            else
            {
                // Older agents only have the boolean flag, shown as enabled or disabled.
                top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_LOAD_DIST") +
                    (hostInfo.agentInfo.raidInfo.loadDistribution ? resource.getString("ITEM_ENABLED") : 
                                                                    resource.getString("ITEM_DISABLED"))));
            }
            top.add(new DefaultMutableTreeNode(resource.getString("SUBSYS_LABEL_VERIFY") +
                (hostInfo.agentInfo.raidInfo.pathVerification ? resource.getString("ITEM_ENABLED") : 
                                                                resource.getString("ITEM_DISABLED"))));
        }

        // The status branch holds one OK child when the host is alive, otherwise two children with
        // the error type and the error text.
        DefaultMutableTreeNode status = new DefaultMutableTreeNode(resource.getString("COMM_STATUS"));
        if (hostInfo.isAlive())
        {
            status.add(new DefaultMutableTreeNode(resource.getString("COMM_OK")));
        }
        else
        {
            status.add(new DefaultMutableTreeNode(resource.getString("COMM_ERROR_TYPE") + hostInfo.cc.getErrorType()));
            status.add(new DefaultMutableTreeNode(resource.getString("COMM_ERROR_STRING") + hostInfo.cc.getError()));
        }
        top.add(status);

        ((DefaultTreeModel)getModel()).reload();
        // The root is shown only after the reload, so it never appears while the rows are half
        // built.
        setRootVisible(true);
        setShowsRootHandles(true);
        // Runs after every non-null rebuild; the null path returns before reaching it.
        theApp.updateStatus();
    }

    /**
     * If hosts.hostInfo returns null for this index, the tree is left cleared and hidden.
     */
    public void buildNewHostTree(int hostIndex, HostObject hosts)
    {
        setRootVisible(false);
        top.removeAllChildren();

        buildNewHostTreeInternal(hosts.hostInfo(hostIndex));
    }

    /**
     * Node data of any other type returns at once and leaves the current rows in place rather than
     * clearing them.
     */
    public void buildNewHostTree(Object nodeData, HostObject hosts)
    {
        if (!(nodeData instanceof HostNodeData))
            return;

        HostNodeData info = (HostNodeData) nodeData;
        buildNewHostTree(info.index, hosts);
    }
}
