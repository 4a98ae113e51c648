/**
 * Holds the display labels for one disk or LUN node in a host tree and chooses which one toString
 * shows. The constructor trims each field, turns the host into a lower-case UNC-style prefix and
 * puts a localized label before the disk number. For example, host " SrvA " and letter "E:" give
 * "\\srva\E:". toString follows theApp.viewType; under VIEW_DEFAULT it asks the application which
 * label suits this node's quad, and any unmatched view falls back to displayLun.
 */
class TreeNodeData extends SPBasicTreeNodeData {
  public String host;
  public String volume;
  public String letter;
  public String number;
  public String lun;
  public String path;
  public String displayLun;
  public ClientApp theApp;
  public Quad where;

  public TreeNodeData(ClientApp theApp, String host, String volume, String letter,
    String number, String lun, String displayLun, String path, Quad where) {
    this.theApp = theApp;
    this.host = new String ("\\\\" + host.trim().toLowerCase() + "\\");
    this.volume = new String (volume.trim());
    this.letter = new String (letter.trim());
    this.number = new String (this.theApp.resource.getString("TREE_LABEL_DISKNUM") + number.trim());
    this.lun = new String (lun.trim());
    this.displayLun = new String (displayLun.trim());
    this.path = new String (path.trim());
    this.where = where;
  }

  public String toString() {
    // the label depends on the current view type
    String ret = "";

    switch(theApp.viewType) {
      case ClientApp.VIEW_DEFAULT:
        switch (theApp.getDefaultLabel(where)) {
          case ClientApp.VIEW_LETTER:
            ret += (host + letter);
            break;
          case ClientApp.VIEW_NUMBER:
            ret += (host + number);
            break;
          case ClientApp.VIEW_VOLUME:
            ret += (host + volume);
            break;
          case ClientApp.VIEW_PATH:
            ret += (host + path);
            break;
          default:
            ret += (host + displayLun);
            break;
        }
        break;
      case ClientApp.VIEW_LETTER:
        ret += (host + letter);
        break;
      case ClientApp.VIEW_NUMBER:
        ret += (host + number);
        break;
      case ClientApp.VIEW_VOLUME:
        ret += (host + volume);
        break;
      case ClientApp.VIEW_PATH:
        ret += (host + path);
        break;
      default:
        ret += (host + displayLun);
        break;
    }

    return ret;
  }
}
