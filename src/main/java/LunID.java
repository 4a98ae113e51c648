/**
 * The ID of a LUN: 32 hex characters. Text replies carry the characters, binary replies the
 * 16 bytes, which become the same upper-case hex.
 */
public class LunID {
	private String id;

	LunID() {
		id = "00000000000000000000000000000000";
	}

	LunID(String s) {
		id = s;
	}

	LunID(byte[] b) {
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			sb.append(hex.charAt((b[i] >> 4) & 0x0f));
			sb.append(hex.charAt(b[i] & 0x0f));
		}
		id = sb.toString();
	}

	public String toString() {
		return id;
	}

	// Also matches the String form, as tree nodes hold it (trimmed).
	public boolean equals(Object o) {
		if (o instanceof LunID)
			return id.equals(((LunID)o).id);
		if (o instanceof String)
			return id.trim().equals(((String)o).trim());
		return false;
	}

	public int hashCode() {
		return id.hashCode();
	}

	// Returns true if the IDs differ.
	public boolean changed(LunID l) {
		return !equals(l);
	}
}
