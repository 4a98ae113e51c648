/**
 * One subsystem slot of the agent configuration: its ID, controller serial numbers and LUN
 * count. controller1SN is the greater serial number (compareToIgnoreCase), controller2SN the
 * other; serialNumbers holds them in that order.
 */
public class SubSysInfo {
	public SubSysID subsysID;
	public String controller1SN;
	public String controller2SN;
	public String[] serialNumbers;
	public int numberOfControllers;
	public long numberOfLUNs;

	SubSysInfo() {
		subsysID = new SubSysID();
		controller1SN = "";
		controller2SN = "";
		serialNumbers = new String[0];
		numberOfControllers = 2;	// the text format always carries two
	}

	/**
	 * Reads the binary form at offset: 16 bytes ID, 2 bytes controller count n, n x 16 bytes
	 * serial numbers, 4 bytes LUN count. Returns the number of bytes read.
	 */
	public int setData(byte[] buf, int offset) {
		int start = offset;
		byte[] id = new byte[16];
		System.arraycopy(buf, offset, id, 0, 16);
		subsysID = new SubSysID(id);
		offset = offset + 16;
		numberOfControllers = BinUtil.getBinaryShort(buf, offset);
		offset = offset + 2;
		serialNumbers = new String[numberOfControllers];
		for (int i = 0; i < numberOfControllers; i++) {
			serialNumbers[i] = new String(buf, offset, 16);
			offset = offset + 16;
		}
		if (numberOfControllers > 1 && serialNumbers[0].compareToIgnoreCase(serialNumbers[1]) < 0) {
			String tmp = serialNumbers[0];
			serialNumbers[0] = serialNumbers[1];
			serialNumbers[1] = tmp;
		}
		controller1SN = (numberOfControllers > 0) ? serialNumbers[0] : "";
		controller2SN = (numberOfControllers > 1) ? serialNumbers[1] : "";
		numberOfLUNs = BinUtil.getBinaryLong(buf, offset);
		offset = offset + 4;
		return offset - start;
	}

	// False when the slot holds no subsystem: an ID of only '0', blanks or NULs.
	public boolean isValid() {
		String id = subsysID.toString();
		for (int i = 0; i < id.length(); i++) {
			char c = id.charAt(i);
			if (c != '0' && c != ' ' && c != 0)
				return true;
		}
		return false;
	}

	// True when both describe the same subsystem the same way.
	public boolean same(SubSysInfo s) {
		return subsysID.equals(s.subsysID) && controller1SN.equals(s.controller1SN)
			&& controller2SN.equals(s.controller2SN) && numberOfLUNs == s.numberOfLUNs;
	}

	public String toString() {
		String str = "	SubSysInfo:\n";
		str = str + "		subsysID      = " + subsysID + "\n";
		str = str + "		controller1SN = " + controller1SN.trim() + "\n";
		str = str + "		controller2SN = " + controller2SN.trim() + "\n";
		str = str + "		numberOfLUNs  = " + numberOfLUNs + "\n";
		return str;
	}
}
