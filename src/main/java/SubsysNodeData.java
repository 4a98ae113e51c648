/**
 * Tree node for one storage subsystem: where.host and where.subsys name the host and the slot
 * through which it is read.
 */
class SubsysNodeData extends SPBasicTreeNodeData {
  public Quad where;
  public String subId;

  SubsysNodeData(int host, int subsys, String subId) {
    where = new Quad(host, subsys, 0, 0);
    this.subId = subId;
  }
}
