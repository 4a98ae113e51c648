import javax.swing.Icon;

/**
 * Base of the main tree's node data. SPHostTree sets the label, and the icon and tool tip that
 * show the node's state, each time it builds the tree.
 */
class SPBasicTreeNodeData {
  public String label;
  public Icon icon;
  public String toolTip;

  public String toString() {
    return label;
  }
}
