/*
 * Lists every path to one LUN across all live hosts as a sortable seven-column Swing table. Rows
 * live in MyTableModel and are viewed through TableSorter, whose indexes array maps each view row
 * back to a model row. Each row carries a Quad, so selections and getQuadForRow can report host,
 * subsystem, LUN and path. buildNewTable saves widths, column order and sort before replacing the
 * data, then applies first-time widths or restores the saved layout, so the user's arrangement
 * survives rebuilds.
 */
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class SPTable extends JTable {
  private ResourceBundle resource;
  private ClientApp theApp;
  private MyTableModel myModel;
  private TableSorter mySorter;
  /**
   * Widths are indexed by model column, so a saved width follows its column after the user drags
   * it elsewhere.
   */
  private int[] colWidths;
  /**
   * False until setColumnWidths has run once; chooses first-time sizing versus restoring the saved
   * layout.
   */
  private boolean widthSet;
  /**
   * Sort column and direction captured by saveColumnWidths and reapplied by restoreColumnWidths.
   */
  private boolean curSortDir;
  private int curSortCol;
  /**
   * colIndexes[v] is the model column that sat at view position v when the layout was last saved.
   */
  private int []colIndexes;

  SPTable(ResourceBundle theResource, ClientApp theApp) {
    // Setup
    resource = theResource;
    this.theApp = theApp;
    
    setFont(this.theApp.midFont);

    // Create the model and make the table
    myModel = new MyTableModel(resource);
    mySorter = new TableSorter(myModel);
    // The table displays the sorter, not the model, so view rows must be translated through
    // mySorter.indexes before reading row data.
    setModel(mySorter);

    if (this.theApp.useScrollbars) {
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      sizeColumnsToFit(AUTO_RESIZE_OFF);
    }
    else {
      setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      sizeColumnsToFit(AUTO_RESIZE_LAST_COLUMN);
    }

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mySorter.addMouseListenerToHeaderInTable(this);

    addMouseListener(new MyTableMouseListener(this.theApp));

    // Converts the selected view row to a model row before reading its Quad, since sorting
    // reorders the view; that quad drives the application's edit menu.
    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel rowSM = (ListSelectionModel)e.getSource();
        if (!rowSM.isSelectionEmpty()) {
          int selectedRow = rowSM.getMinSelectionIndex();

          // Get the raw data for the selection
          int modelRow = mySorter.indexes[selectedRow];
          Quad where = (Quad)myModel.getExtraValue(modelRow);

          SPTable.this.theApp.setEditMenuPath(where);
        }
      }
    });

    // create a default row height plus a little to match the font size
    setRowHeight(getFontMetrics(getFont()).getHeight()+1);
    // One slot per column in both arrays.
    colWidths = new int[7];
    colIndexes = new int[7];
    widthSet = false;

    getTableHeader().setBackground(ClientApp.grayClr);
  }

  public void buildNewTable(Object o, HostObject hObj) {
    if (!(o instanceof TreeNodeData))
      return;

    // Save the column widths.
    saveColumnWidths();

    TreeNodeData theNode = (TreeNodeData)o;
    Vector myRows = new Vector();

    // Dead hosts are skipped. Every subsystem and LUN of a live host is compared with the node's
    // LUN id, so a LUN seen by several hosts yields rows from each.
    for (int host = 0; host < hObj.numHosts(); host++) {
      if (!hObj.isAlive(host))
        continue;

      for (int subsys = 0; subsys < hObj.totalSubsys(host); subsys++) {
        for (int i = 0; i < hObj.totalLuns(host, subsys); i++) {
          if (hObj.lunID(host, subsys, i).equals(theNode.lun)) {
            int numPaths = hObj.getNumPossiblePaths(host, subsys, i);

            // stops at the first invalid path
            for (int k = 0; k < numPaths && hObj.validPath(host, subsys, i, k); k++) {
              PathState pathState = hObj.getPathState(host, subsys, i, k);
              Path path = hObj.getPath(host, subsys, i, k);
              LunPath lunPath = hObj.getLunPath(host, subsys, i);
              String slot;

              // Slot values 0 and -1 are both shown as a dash.
              if (path.slot == 0 || path.slot == -1)
                slot = "-"; 
              else
                slot = Integer.toString(path.slot);

              String pathMode = pathState.getMode();
              String pathStatus = pathState.getState();
              
              // Bus, target and LUN are masked with 0xff so each prints as 0 to 255; a byte
              // holding -2 prints as 254. The Quad records host, subsystem, LUN index and path
              // index for later lookup.
              RowData rd = new RowData(
                hObj.name(host).trim().toLowerCase(),
                hObj.pathSerialNumber(host, subsys, i, k).trim(), 
                Integer.toString(path.port),
                slot,
                new String((0xff & path.bus) + "-" + (0xff & path.target) + "-" + (0xff & lunPath.lun)),
                pathMode,
                pathStatus,
                new Quad(host, subsys, i, k)
              );
              myRows.add(rd);
            }
          }
        }
      }
    }

    myModel.setMyData(myRows);

    // The first build applies default sizes; later builds put back what saveColumnWidths captured.
    if (widthSet)
      restoreColumnWidths();
    else
      setColumnWidths();
  }

  /**
   * Sets minimum widths for all seven columns, gives port, slot and bus-target-lun a 50 to 90
   * range with preferred 70, and shares one centred renderer across columns 2 to 6, recording
   * preferred widths in colWidths. Setting widthSet makes later rebuilds restore instead of
   * resetting.
   */
  private void setColumnWidths() {
    // Setup the column renderers
    TableColumnModel colModel = getColumnModel();    

    // First column: Host
    TableColumn firstHostNameCol = colModel.getColumn(0);
    firstHostNameCol.setMinWidth(80);
    colWidths[0] = firstHostNameCol.getPreferredWidth();

    // Second column: Serial Number
    TableColumn serialCol = colModel.getColumn(1);
    serialCol.setMinWidth(120);
    colWidths[1] = serialCol.getPreferredWidth();

    // Third column: Port
    TableColumn portCol = colModel.getColumn(2);
    DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();
    tableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    portCol.setCellRenderer(tableCellRenderer); 
    portCol.setMinWidth(50);
    portCol.setMaxWidth(90);
    portCol.setPreferredWidth(70);
    colWidths[2] = portCol.getPreferredWidth();

    // Fourth column: Slot
    TableColumn slotCol = colModel.getColumn(3);
    slotCol.setMinWidth(50);
    slotCol.setMaxWidth(90);
    slotCol.setCellRenderer(tableCellRenderer); 
    slotCol.setPreferredWidth(70);
    colWidths[3] = slotCol.getPreferredWidth();

    // Fifth column: Bus-Target-Lun
    TableColumn btlCol = colModel.getColumn(4);
    btlCol.setMinWidth(50);
    btlCol.setMaxWidth(90);
    btlCol.setPreferredWidth(70);
    btlCol.setCellRenderer(tableCellRenderer); 
    colWidths[3] = btlCol.getPreferredWidth();

    // Sixth column: Mode
    TableColumn modeCol = colModel.getColumn(5);
    modeCol.setCellRenderer(tableCellRenderer); 
    modeCol.setMinWidth(100);
    colWidths[4] = modeCol.getPreferredWidth();

    // Seventh column: status
    TableColumn statusCol = colModel.getColumn(6);
    statusCol.setCellRenderer(tableCellRenderer); 
    statusCol.setMinWidth(80);
    colWidths[5] = statusCol.getPreferredWidth();

    // Size columns to fit.
    if (theApp.useScrollbars)
      sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
    else
      sizeColumnsToFit(-1);

    widthSet = true;
  }

  /**
   * Runs before the model data is replaced, while the columns still hold the user's widths, order
   * and sort.
   */
  private void saveColumnWidths() {
    // Remember the column widths, order and sort state
    TableColumnModel colModel = getColumnModel();    

    TableColumn col;
    for (int i = 0; i < 7; i++) {
      col = colModel.getColumn(i);
      // Width is stored under the model column so it can be reapplied wherever that column ends
      // up.
      colWidths[convertColumnIndexToModel(i)] = col.getWidth();
      colIndexes[i] = convertColumnIndexToModel(i);
    }

    curSortCol = mySorter.getSortColumn();
    curSortDir = mySorter.getSortDirection();
  }

  /**
   * Preferred widths (saved by model column) and the centered renderer for model columns 2 to 6
   * are reapplied, then the sort, then the saved column order.
   */
  private void restoreColumnWidths() {
    // Set the widths.
    TableColumnModel colModel = getColumnModel();    

    if (widthSet) {
      for (int i = 0; i < 7; i++) {
        TableColumn col = colModel.getColumn(i);
        col.setPreferredWidth(colWidths[convertColumnIndexToModel(i)]);
      }

      DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();
      tableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      TableColumn col;
      // Model columns 2 to 6 are converted to their current view positions, so centring follows
      // columns the user moved.
      for (int i = 2; i < 7; i++) {
        col = colModel.getColumn(convertColumnIndexToView(i));
        col.setCellRenderer(tableCellRenderer); 
      }

      // A saved sort column of -1 means no sort was chosen, so the sort step is skipped.
      if (curSortCol != -1)
        mySorter.sortByColumn(curSortCol, curSortDir);

      // Moves each saved model column back to the view position it occupied, working left to
      // right.
      for (int i = 0; i < 6; i++)
        moveColumn(convertColumnIndexToView(colIndexes[i]), i);
    }
  }

  /**
   * Notifies through the underlying model rather than the sorter.
   */
  public void fireTableDataChanged() {
    myModel.fireTableDataChanged();
  }

  /**
   * row is a view row; the sorter's index translates it to a model row before the Quad is read.
   */
  public Quad getQuadForRow(int row) {
    int modelRow = mySorter.indexes[row];
    return (Quad)myModel.getExtraValue(modelRow);
  }
}
