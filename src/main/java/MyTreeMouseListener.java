import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// A class we need to catch the mouse right click to put up the popup.
class MyTreeMouseListener extends MouseAdapter
{
	private ClientApp theApp = null;

	MyTreeMouseListener( ClientApp theApp )
	{
		this.theApp = theApp;
	}

	public void mousePressed( MouseEvent me )
	{
		// Only right-button presses on a JTree go on. Acting on press, not click, shows the popup
		// at once.
		if ( ! SwingUtilities.isRightMouseButton( me )) return;

		if ( !  ( me.getComponent() instanceof JTree )  ) return;

		// is is the mouse over something that can do a pop up?  (I hope so!)

		Object o=null;
		JTree tree = (JTree) me.getComponent();
		TreePath tp = tree.getPathForLocation( me.getX(), me.getY() );

		if ( tp == null )
		{
			// nothing under the mouse
			return;
		}

		// we've got the path that were over, now, let's get the object under
		//    that path.
		tree.setSelectionPath( tp );
		// The node under the pointer was just selected, so popup actions apply to it rather than
		// to any earlier selection.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			tp.getLastPathComponent();

		o = node.getUserObject();

		// I have on my list the instances that we care about below.
		if ( o instanceof TreeNodeData )
		{
			// Tree nodes get their own popup, and controller nodes get none.
			theApp.menuBar.showTreePopup( tree, me.getX(), me.getY() );
		}
		else if ( o instanceof ControllerNodeData )
		{
		}
		else if ( o instanceof SubsysNodeData )
		{
			SubsysNodeData subData = (SubsysNodeData)o;

			// get out the subsystem info for the sub system under the mouse.

			// hosts at packet level 0x7 or below report load distribution
			// per host rather than per subsystem.
			boolean api7 = theApp.hostInfo.isAnyoneApi7( subData.where );

			// For old agents a true host flag becomes 2 and false becomes 0; newer agents use the
			// subsystem's loadDistributionType.
			int loadBalance =
				api7 ? ( theApp.hostInfo.getLoadDistribution( subData.where.host ) ?
							2 : 0 ) :
					theApp.hostInfo.getSubsysData(
						subData.where )
							.loadDistributionType;

			// setup the strings.
			theApp.menuBar.setupHostPopup(
				theApp.hostInfo.getAutoFailback(
					subData.where.host, subData.where.subsys ),
				theApp.hostInfo.getPathVerification(
					subData.where.host, subData.where.subsys ),
				theApp.hostInfo.getPossibleLoadBalance(
					subData.where.host, subData.where.subsys ),
				loadBalance );

			// set blurb accordingly - note that the name is different based on
			//    how we're displaying this stuff
			String title;
			String explain;

			if ( theApp.viewByHost )
			{
				title   = theApp.resource.getString( "SUBSYS_POPUP_TITLE_HOST_STORAGE" );
				explain = theApp.resource.getString( "SUBSYS_POPUP_EXPLAIN_HOST_STORAGE" );
			}
			else
			{
				title   = theApp.resource.getString( "SUBSYS_POPUP_TITLE_STORAGE" );
				explain = theApp.resource.getString( "SUBSYS_POPUP_EXPLAIN_STORAGE" );
			}

			if ( api7 )
			{
				// On old agents all three edit items are disabled and the explanation is replaced.
				explain = theApp.resource.getString( "SUBSYS_POPUP_EXPLAIN_BAD_AGENT" );
				theApp.menuBar.setPopupEditMenuEnabled( false, false, false );
			}
			else
			{
				theApp.menuBar.setPopupEditMenuEnabled( true, true, true );
			}

			theApp.menuBar.setPopupTitleAndExplain( title, explain );
			theApp.menuBar.showSubsysPopup( tree, me.getX(), me.getY() );
		}
		else if ( o instanceof HostNodeData )
		{
			HostNodeData hostData = (HostNodeData)o;

			// Host nodes use the same version cutoff of 7 as subsystem nodes.
			boolean api7 =
				theApp.hostInfo.getAPIVersion( hostData.index ) <= 7;

			int loadBalance;

			if ( api7 )
			{
				loadBalance =
					theApp.hostInfo.getLoadDistribution( hostData.index ) ?
						2 : 0;
			}
			else
			{
				// Newer agents take the host-wide loadDistributionValue from the agent's raid
				// info.
				loadBalance =
					theApp.hostInfo.hostInfo(hostData.index).agentInfo.raidInfo.loadDistributionValue;
			}

			// setup the strings.
			theApp.menuBar.setupHostPopup(
			theApp.hostInfo.getAutoFailback( hostData.index ),
			theApp.hostInfo.getPathVerification( hostData.index ),
			theApp.hostInfo.getPossibleLoadBalance( hostData.index ),
				loadBalance );

			// set blurb accordingly...
			String title   = theApp.resource.getString( "SUBSYS_POPUP_TITLE_HOST" );
			String explain = theApp.resource.getString( "SUBSYS_POPUP_EXPLAIN_HOST" );

			if ( api7 )
			{
				if ( theApp.hostInfo.isClusterMember( hostData.index ) )
				{
					// Old agents in a cluster get the third edit item disabled, while
					// non-clustered ones keep all three.
					theApp.menuBar.setPopupEditMenuEnabled( true, true, false );
				}
				else
				{
					theApp.menuBar.setPopupEditMenuEnabled( true, true, true );
				}
			}
			else
			{
				theApp.menuBar.setPopupEditMenuEnabled( true, true, true );
			}

			theApp.menuBar.setPopupTitleAndExplain( title, explain );
			theApp.menuBar.showHostPopup( tree, me.getX(), me.getY() );
		}
	}
}
