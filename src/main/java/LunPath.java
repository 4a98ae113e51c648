/**
 * The LUN number of a path.
 */
public class LunPath {
	public int lun;
}
