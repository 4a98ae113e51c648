import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/*******************************************************************************
*
*  NAME:
*    HostAdder
*
******************************************************************************/
// This class is used to add one or more hosts to the list of possible hosts.
// Each call of doOneAddHost() prompts for a single host.
//
// Basically, we need to validate the hostname typed by the user (check to see
// it isn't empty or a repeat) and then return it.

public class HostAdder
{
	private ResourceBundle resource; // where to get the strings from.
	private ClientApp theApp;        // the one and only client application.
	private Vector vecMachines;      // hosts already known
	/**
	 * Each element is an Object[2] of {hostname, cluster}; cluster is empty when no ':' was
	 * typed.
	 */
	private Vector addedMachines;    // list of ones we've added, modified
	private boolean more;            // did we click on the "add" or "done" btn?
	private boolean keep;            // we clicked "add" or "done", not "cancel"

	///////////////////////////////
	// the only constructor
	public HostAdder( ClientApp theApp, Vector vecMachines,
		               ResourceBundle resource )
	{
		this.theApp = theApp;
		this.resource = resource;
		this.vecMachines = vecMachines;

		addedMachines = new Vector();
	}

	//////////////////////////////
	// called to add one or more hosts.
	public boolean addThem()
	{
		more = true;
		keep = true;

		// Cancel ends the loop with false, but hosts accepted by earlier "add" clicks stay in
		// addedMachines.
		while ( more )   // while we should keep processing...
		{
			doOneAddHost();
		}

		// if we clicked "done", this will return true.
		//    If we click "cancel" it will return false.
		return keep;
	}

	//////////////////////////////
	// called to obtain a vector of what we added.
	public Vector getVector()
	{
			return addedMachines;
	}

	////////////////////////////////////////
	// called to add a single host.
	public void doOneAddHost()
	{
		Object msgVect[] = new Object[2];
		JTextField text = new JTextField();
		Object keepIt[] = new Object[2];

		// first portion is the static text prompt asking for the elements
		//    for the hostname/cluster pair that we'll add.
		msgVect[0] = resource.getString("DIALOG_ADD_HOST_PROMPT");

		// finally, the text object that will get the user input
		msgVect[1] = text;

		// look up the key stroke thing for Return - we need to remove it
		//    because we want to return the dialog box here, not here and
		//    also when we auto hit the default button.
		KeyStroke strokeReturn = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
		text.getKeymap().removeKeyStrokeBinding( strokeReturn );

		// create the option pane that we clicked on (parent), create the
		// array of strings describing the prompt, the name of this dialog,
		// and the type of buttons to display.

		// build a vector of strings to pass to JOptionPane containing the
		// choices.
		Object choices[] = new Object[3];
		choices[0] = resource.getString( "DIALOG_ADD_HOST_ADD" );
		choices[1] = resource.getString( "DIALOG_ADD_HOST_DONE" );
		choices[2] = resource.getString( "DIALOG_ADD_HOST_CANCEL" );

		JOptionPane dlg =
			new JOptionPane(
				msgVect, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION, null, choices,
				choices[0] );

		// All of that work for this little guy, now cause a thrill through
		// the land...
		dlg.createDialog( theApp, resource.getString( "DIALOG_ADD_HOST" ) ).show();

		// this will be a default button that we displayed - that's ok.
		Object ret = dlg.getValue();

		// process the return value!
		if ( (null == ret) || (ret == JOptionPane.UNINITIALIZED_VALUE) )
		{
			// A null value or UNINITIALIZED_VALUE means the dialog was closed without a button,
			// which is handled like Cancel.
			more = false;
			keep = false;
			return;
		}
		else if ( ret instanceof String )
		{
			// The only way to get here would be for one of our three
			// choices back, but we need to know which one.
			String retStr = (String) ret;

			// The reply is matched by text against the bundle strings, so the three labels must
			// differ or the first match wins.
			if ( retStr.equals( choices[0] ) )
			{
				// "add" - keep, keep on a rollin'
				more = true;
			}
			else if ( retStr.equals( choices[1] ) )
			{
				// "done" - keep, but process no more hosts
				more = false;
				// Unlike Cancel, Done does not return here, so the host typed in this same dialog
				// is still validated and added.
				keep = true;
			}
			else if ( retStr.equals( choices[2] ) )
			{
				more = false;
				keep = false;
				return;
			}
		}
		else  // if it's not a null, and not a "cancel" event, and not a string
		{
			// if we get here, assume cancel
			more = false;
			keep = false;
			return;
		}

      // Only Add and Done reach this point. A blank entry adds nothing, and with Add the loop
      // simply prompts again.
      String hostname = text.getText().trim();

		if (  ( hostname == null )
		   || ( hostname.equals( "" ) )  )
		{
			// we may have gotten an empty string from the prompt if they
			// didn't type one in, and hit the default button - just return
			// here.
			return;
		}

		// now, we need to chop off the ":xx" part of it, if any.
		int occurs;
		String cluster;

		// if we've got the delimiter in there
		if ( -1 != (occurs = hostname.indexOf( ':' )) )
		{
			// Splits at the first ':', so "alpha : 2" gives host "alpha" and cluster "2".
			cluster = hostname.substring( occurs + 1 ).trim();
			hostname = hostname.substring( 0, occurs ).trim();
		}
		else
		{
			cluster = new String();
		}

		// put some stuff in the thing that we'll add to the list if all is OK.
		keepIt[0] = hostname;
		keepIt[1] = cluster;

		// Now do we already have that?  Do we have it in the list we were
		// given?  Or did we add it during this session?
		// If we did either, complain and return here.  If not, add it to the list.
		if ( vecMachines.contains( hostname ) || justAdded( hostname ) )
		{
			String msg1 = resource.getString( "DIALOG_ADD_HOST_ALREADY_PRESENT1" );
			String msg2 = resource.getString( "DIALOG_ADD_HOST_ALREADY_PRESENT2" );
			String msg = msg1 + hostname + msg2;

			JOptionPane.showMessageDialog(
				theApp, msg, resource.getString( "APP_NAME" ),
				JOptionPane.ERROR_MESSAGE, null );

			return;
		}

		// OK, now go for it.
		addedMachines.add( keepIt );
	}

	////////////////////////
	// used to check whether a host is already in the list of what we've added.
	private boolean justAdded( String hostToCheck )
	{
		// used to check to see if we've just added something.
		//	create an index to step through the vector added to this point.
		for ( int i = 0; i < addedMachines.size(); i++ )
		{
			// if the name in the hosts held there in this class matches what
			// we added, return TRUE.
			String hostName = (String) ((Object[]) addedMachines.elementAt( i ))[0];

			if ( hostToCheck.equals( hostName ) )
			{
				return( true );
			}
		}

		// run out, didn't find anything, return FALSE.
		return( false );
	}
}
