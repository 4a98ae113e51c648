import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

// Catches the right click on the path table to put up the path popup.
class MyTableMouseListener extends MouseAdapter
{
	private ClientApp theApp = null;

	MyTableMouseListener( ClientApp theApp )
	{
		this.theApp = theApp;
	}

	public void mousePressed( MouseEvent me )
	{
		if ( ! SwingUtilities.isRightMouseButton( me )) return;

		if ( !  ( me.getComponent() instanceof JTable )  ) return;

		JTable table = (JTable) me.getComponent();
		int row = table.rowAtPoint( me.getPoint() );

		if ( row == -1 )
		{
			// no row under the mouse
			return;
		}

		// The row under the pointer is selected first, so the table's selection listener sets the
		// path items for it before the popup shows them.
		table.setRowSelectionInterval( row, row );
		theApp.menuBar.showTablePopup( table, me.getX(), me.getY() );
	}
}
