/**
 * Where an item sits: host index, subsystem index, LUN index and path index.
 */
public class Quad {
	public int host;
	public int subsys;
	public int lun;
	public int path;

	Quad(int host, int subsys, int lun, int path) {
		this.host = host;
		this.subsys = subsys;
		this.lun = lun;
		this.path = path;
	}
}
