/**
 * The 16-character ID of a storage subsystem. Text replies carry the characters, binary
 * replies their 16 bytes.
 */
public class SubSysID {
	private String id;

	SubSysID() {
		id = "0000000000000000";
	}

	// Keeps the first 16 characters.
	SubSysID(String s) {
		setID(s);
	}

	SubSysID(byte[] b) {
		id = new String(b, 0, 16, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public void setID(String s) {
		id = (s.length() > 16) ? s.substring(0, 16) : s;
	}

	public String toString() {
		return id;
	}

	public boolean equals(Object o) {
		return (o instanceof SubSysID) && id.equals(((SubSysID)o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	// Returns true if the IDs differ.
	public boolean changed(SubSysID s) {
		return !equals(s);
	}
}
