/**
 * Tree node for one host of the profile; index is its position in ClientApp.hostInfo.
 */
class HostNodeData extends SPBasicTreeNodeData {
  public int index;

  HostNodeData(int index) {
    this.index = index;
  }
}
