import java.awt.Dimension;
import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * View > Set Default Views. Each row is a host type, its LUN view name (DispType.getView) and
 * where the entry comes from; only the view can be changed, from the list of DispType views.
 */
class SetViewDialog {
  private Frame owner;
  private Object[][] rows;
  private JTable table;

  SetViewDialog(Frame owner, Object[][] rows, Object[] headers) {
    this.owner = owner;
    this.rows = rows;

    Object[][] data = new Object[rows.length][];
    for (int i = 0; i < rows.length; i++)
      data[i] = rows[i].clone();
    table = new JTable(new DefaultTableModel(data, headers) {
      public boolean isCellEditable(int row, int col) {
        return col == 1;
      }
    });

    String[] views = new String[DispType.getNumViews()];
    for (int i = 0; i < views.length; i++)
      views[i] = DispType.getView(i);
    table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(views)));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * True when OK was chosen and at least one view changed; the caller then marks the profile
   * changed.
   */
  public boolean showDialog() {
    JScrollPane pane = new JScrollPane(table);
    pane.setPreferredSize(new Dimension(450, 150));
    int ret = JOptionPane.showConfirmDialog(owner, pane,
      ResourceBundle.getBundle("SPResource").getString("MENU_VIEW_SET"),
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();
    return (ret == JOptionPane.OK_OPTION) && (getChanges().size() > 0);
  }

  /**
   * One DispType (host type, new view code) for each row whose view changed; code 0, "Not
   * specified", drops the preference.
   */
  public Vector getChanges() {
    Vector ret = new Vector();
    for (int i = 0; i < rows.length; i++) {
      String view = (String)table.getModel().getValueAt(i, 1);
      if (!view.equals(rows[i][1]))
        ret.add(new DispType((String)rows[i][0], DispType.getType(view)));
    }
    return ret;
  }
}
