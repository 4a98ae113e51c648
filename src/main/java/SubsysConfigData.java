/**
 * The configuration of one subsystem as one host sees it: its settings and one AgentLunData
 * per LUN.
 */
public class SubsysConfigData {
	public SubSysID subsysID;
	public String chassisName;
	public long totalLUNs;
	public AgentLunData[] agentLunData;
	public boolean autoFailback;
	public boolean pathVerification;
	public boolean loadDistribution;
	public int loadDistributionType;	// key of the policy, as 479 lists them; 0 = off

	/**
	 * Text reply (489): 16 chars ID and 16 pad, 32 bytes chassis name (NUL-padded), totalLUNs
	 * (long), autoFailback, pathVerification, loadDistribution (bool), loadDistributionType
	 * (byte), then totalLUNs LUN records.
	 */
	SubsysConfigData(String raw, int apiVersion, ClientApp app) {
		int offset = 0;
		subsysID = new SubSysID(raw.substring(offset, offset + 16));
		offset = offset + 32;
		byte[] name = new byte[32];
		for (int i = 0; i < 32; i++)
			name[i] = BinUtil.getByte(raw, offset + i*2);
		chassisName = new String(name).trim();
		offset = offset + 64;
		totalLUNs = BinUtil.getLong(raw, offset);
		offset = offset + 8;
		autoFailback = BinUtil.getBool(raw, offset);
		offset = offset + 2;
		pathVerification = BinUtil.getBool(raw, offset);
		offset = offset + 2;
		loadDistribution = BinUtil.getBool(raw, offset);
		offset = offset + 2;
		loadDistributionType = BinUtil.getByte(raw, offset) & 0xff;
		offset = offset + 2;

		agentLunData = new AgentLunData[(int)totalLUNs];
		for (int i = 0; i < totalLUNs; i++) {
			agentLunData[i] = new AgentLunData(raw, offset, apiVersion, app);
			offset = offset + agentLunData[i].getNumEaten();
		}
	}

	/**
	 * Binary reply (469): total length (4), apiVersion (2), pad (2), ID (16), chassis name
	 * length (2) and name, totalLUNs (4), autoFailback, pathVerification, loadDistribution,
	 * loadDistributionType (1 each), then totalLUNs LUN records.
	 */
	SubsysConfigData(byte[] msg, ClientApp app) {
		int offset = 4;
		short version = BinUtil.getBinaryShort(msg, offset);
		offset = offset + 4;
		byte[] id = new byte[16];
		System.arraycopy(msg, offset, id, 0, 16);
		subsysID = new SubSysID(id);
		offset = offset + 16;
		short nameLen = BinUtil.getBinaryShort(msg, offset);
		offset = offset + 2;
		chassisName = new String(msg, offset, nameLen).trim();
		offset = offset + nameLen;
		totalLUNs = BinUtil.getBinaryLong(msg, offset);
		offset = offset + 4;
		autoFailback = msg[offset++] != 0;
		pathVerification = msg[offset++] != 0;
		loadDistribution = msg[offset++] != 0;
		loadDistributionType = msg[offset++] & 0xff;

		agentLunData = new AgentLunData[(int)totalLUNs];
		for (int i = 0; i < totalLUNs; i++) {
			agentLunData[i] = new AgentLunData(msg, offset, version, app);
			offset = offset + agentLunData[i].getNumEaten();
		}
	}

	public String getDisplaySubsysID() {
		return subsysID.toString().trim();
	}

	// True when both are the same subsystem.
	public boolean same(SubsysConfigData s) {
		return subsysID.equals(s.subsysID);
	}

	// Returns true if anything differs, down to the paths of each LUN.
	public boolean changed(SubsysConfigData s) {
		if (totalLUNs != s.totalLUNs || autoFailback != s.autoFailback
			|| pathVerification != s.pathVerification || loadDistribution != s.loadDistribution
			|| loadDistributionType != s.loadDistributionType || !chassisName.equals(s.chassisName))
			return true;
		for (int i = 0; i < totalLUNs; i++) {
			if (agentLunData[i].lunData.paths.length != s.agentLunData[i].lunData.paths.length
				|| agentLunData[i].changed(s.agentLunData[i]))
				return true;
		}
		return false;
	}
}
