/**
 * One row of the path table: the seven column values and, as extra, the row's Quad.
 */
class RowData {
  public Object[] values;
  public Object extra;

  RowData(String host, String controller, String hba, String slot, String btl, String mode,
    String state, Object extra) {
    values = new Object[] { host, controller, hba, slot, btl, mode, state };
    this.extra = extra;
  }
}
