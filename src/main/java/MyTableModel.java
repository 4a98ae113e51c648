/*
 * Gives a JTable its headers from the resource bundle and its cells from RowData. The seven header
 * names must line up with the seven entries of each row's values array.
 */
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The path table's rows, a Vector of RowData, in the order SPTable built them.
 */
class MyTableModel extends AbstractTableModel {
  private String[] columnNames;
  private Vector rows = new Vector();

  MyTableModel(ResourceBundle resource) {
    columnNames = new String[] { resource.getString("TABLE_HOST"),
      resource.getString("TABLE_CONTROLLER"), resource.getString("TABLE_HBA"),
      resource.getString("TABLE_SLOT"), resource.getString("TABLE_B-T-L"),
      resource.getString("TABLE_MODE"), resource.getString("TABLE_STATE") };
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
    return ((RowData)rows.elementAt(row)).values[col];
  }

  /**
   * Keeps the caller's Vector rather than a copy, and fireTableDataChanged makes the table read
   * the counts and cells again.
   */
  public void setMyData(Vector rows) {
    this.rows = rows;
    fireTableDataChanged();
  }

  /**
   * The row's hidden payload, which no column shows.
   */
  public Object getExtraValue(int row) {
    return ((RowData)rows.elementAt(row)).extra;
  }
}
