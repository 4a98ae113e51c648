import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another model sorted by one column: view row i is model row indexes[i].
 * Clicking a column header sorts by it, and clicking it again reverses the order. Numbers compare
 * as numbers, other values as text ignoring case. A sort keeps the table's selected model row
 * selected, so the selection still names the same path.
 */
class TableSorter extends AbstractTableModel implements TableModelListener {
  private TableModel model;
  private JTable table;
  public int[] indexes = new int[0];
  private int sortColumn = -1;
  private boolean ascending = true;

  TableSorter(TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    reallocateIndexes();
  }

  public int getRowCount() {
    return indexes.length;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int col) {
    return model.getColumnName(col);
  }

  public Object getValueAt(int row, int col) {
    return model.getValueAt(indexes[row], col);
  }

  /**
   * The model changed: every row is taken again, in the current sort.
   */
  public void tableChanged(TableModelEvent e) {
    reallocateIndexes();
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
      fireTableStructureChanged();
    else
      fireTableDataChanged();
  }

  private void reallocateIndexes() {
    indexes = new int[model.getRowCount()];
    for (int i = 0; i < indexes.length; i++)
      indexes[i] = i;
    if (sortColumn != -1)
      sort();
  }

  /**
   * -1 when no column is sorted.
   */
  public int getSortColumn() {
    return sortColumn;
  }

  /**
   * True for ascending.
   */
  public boolean getSortDirection() {
    return ascending;
  }

  public void sortByColumn(int column, boolean ascending) {
    int sel = (table == null) ? -1 : table.getSelectedRow();
    int selModel = (sel < 0 || sel >= indexes.length) ? -1 : indexes[sel];

    sortColumn = column;
    this.ascending = ascending;
    sort();
    // A full data change clears the table's selection, so the same model row is selected again.
    fireTableDataChanged();
    for (int i = 0; i < indexes.length && selModel != -1; i++) {
      if (indexes[i] == selModel)
        table.setRowSelectionInterval(i, i);
    }
  }

  /**
   * A stable sort, so rows that compare equal keep their order.
   */
  private void sort() {
    Integer[] rows = new Integer[indexes.length];
    for (int i = 0; i < rows.length; i++)
      rows[i] = new Integer(indexes[i]);
    Arrays.sort(rows, new Comparator() {
      public int compare(Object o1, Object o2) {
        int c = compareValues(model.getValueAt(((Integer)o1).intValue(), sortColumn),
          model.getValueAt(((Integer)o2).intValue(), sortColumn));
        return ascending ? c : -c;
      }
    });
    for (int i = 0; i < rows.length; i++)
      indexes[i] = rows[i].intValue();
  }

  private int compareValues(Object o1, Object o2) {
    String s1 = String.valueOf(o1).trim();
    String s2 = String.valueOf(o2).trim();
    try {
      long l1 = Long.parseLong(s1);
      long l2 = Long.parseLong(s2);
      return (l1 < l2) ? -1 : ((l1 == l2) ? 0 : 1);
    } catch (NumberFormatException e) {
      return s1.compareToIgnoreCase(s2);
    }
  }

  public void addMouseListenerToHeaderInTable(JTable theTable) {
    table = theTable;
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
          return;
        int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (col != -1)
          sortByColumn(col, (col == sortColumn) ? !ascending : true);
      }
    });
  }
}
