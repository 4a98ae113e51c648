/**
 * SCSI address of a LUN or of one path to it: port (the HBA), bus, target and LUN, in that
 * order in the constructor. slot holds the controller the path runs through; the parsers set it
 * after construction.
 */
public class Path extends LunPath {
	public int port;
	public int bus;
	public int target;
	public int slot;

	Path(int port, int bus, int target, int lun) {
		this.port = port;
		this.bus = bus;
		this.target = target;
		this.lun = lun;
	}

	// Returns true if the two paths differ.
	public boolean changed(Path p) {
		return port != p.port || bus != p.bus || target != p.target || lun != p.lun
			|| slot != p.slot;
	}

	public String toString() {
		return "Path: port " + port + ", bus " + bus + ", target " + target + ", lun " + lun
			+ ", slot " + slot;
	}
}
