/**
 * Builds an agent's configuration snapshot (versions, cluster membership, RAID driver settings,
 * host name and per-subsystem records) from either a big-endian binary buffer or a hex-digit
 * string. In the hex string each byte is two characters and multi-byte values are little-endian.
 * Both constructors walk a running offset field by field, so each read depends on the width of
 * everything before it. update takes over a newer snapshot's fields and reports whether counts,
 * host name or any compared subsystem record differ. isClusterMember tests the cluster status
 * word.
 */
public class AgentConfigData {
	public short apiVersion;
	public short agentVerMajor;
	public short agentVerMinor;
	public short agentVerBuild;
	public ClusterInfo clusterInfo;
	public RaiDiskInfo raidInfo;
	public String hostName;
	public SubSysInfo [] subInfo;

	/**
	 * Fixed number of subsystem slots in the hex-string layout; the string constructor always
	 * allocates and fills exactly this many, used or not.
	 */
	public static final int DECRAID_MAX_SUBSYS = 16;
    /**
     * Byte width of each of the four fixed cluster path fields in the hex layout; each field spans
     * MAX_PATH*2 characters.
     */
    public static final int  MAX_PATH       = 260;


	public String toString()
	{
		String str = new String("AgentConfigData:\n");
		str = str + "	apiVersion = " + apiVersion + "\n";
		str = str + "	agentVerMajor = " + agentVerMajor + "\n";
		str = str + "	agentVerMinor = " + agentVerMinor + "\n";
		str = str + "	hostName      = " + hostName + "\n";
		// Both constructors always assign clusterInfo, raidInfo and subInfo, so these dereferences
		// hold for any constructed object.
		str = str + "	clusterInfo   = " + clusterInfo.toString() + "\n";
		str = str + "	raidInfo      = " + raidInfo.toString() + "\n";
		str = str + "	subInfo       = " + "\n";
		for (int i = 0; i < subInfo.length; i++)
		{
			// Only slots reporting valid are printed, which matters for the string form where all
			// sixteen slots exist even when unused.
			if (subInfo[i].isValid())
				str = str + subInfo[i].toString();
		}
		return str;
	}

	/**
	 * Reads big-endian values through getBinaryLong (4 bytes, unsigned) and getBinaryShort (2
	 * bytes), advancing offset by exactly the width read; variable-length strings carry a 2-byte
	 * length prefix.
	 */
	AgentConfigData(byte [] buf)
	{
		long len = 0;
		long offset = 0;

		subInfo = null;
		len =  BinUtil.getBinaryLong(buf, 0);
		offset = offset + 4;

		// The 4 bytes after the leading word are padding, so apiVersion sits at byte 8, the three
		// agent versions at 10, 12 and 14, and the cluster status at 16.
		offset = offset + 4;  /* Skip alignment */

		apiVersion    = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		agentVerMajor = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		agentVerMinor = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		agentVerBuild = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;

		/* Construct cluster info */
		long clusterStatus = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		short clusterNameLen = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		String clusterName = null;
		// A zero-length name yields null rather than an empty string, so ClusterInfo receives null
		// here.
		if(clusterNameLen == 0)
			clusterName = null;
		else
		{
			clusterName = new String(buf, (int)offset, clusterNameLen);
			offset = offset + clusterNameLen;
		}

		// Path count, then one shared length used for every path, so two paths of length 10
		// consume 2 + 2 + 20 bytes; the shared length is only present when the count is nonzero.
		short numPaths = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2; // Increment the offset
		String [] clusterPath = null;

		if(numPaths == 0)
			clusterPath = null;
		else 
		{
			short clusterPathLen = BinUtil.getBinaryShort(buf, (int)offset);
			offset = offset + 2; //increment offset
			clusterPath = new String[numPaths];
			for(int i=0; i<numPaths; i++) 
			{
				clusterPath[i] = new String(buf, (int)offset, clusterPathLen);
				offset = offset + clusterPathLen;
			}
		}
		clusterInfo = new ClusterInfo(clusterPath, numPaths, clusterStatus, clusterName);
		/* End of cluster info construction */
		
		/* Get hostname */
		short hLen = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		// A zero length gives "unknown", so this constructor never leaves hostName null for
		// update's equals call.
		if (hLen != 0)
		{
			hostName = new String(buf, (int)offset, hLen);
			offset = offset + hLen;
		}
		else
			hostName = new String("unknown");
		
		// The RAID block is a 4-byte API version, three 2-byte driver versions, then seven 4-byte
		// limits and totals: 4 + 6 + 28 = 38 bytes.
		raidInfo = new RaiDiskInfo();
		raidInfo.apiVersion = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.driverVerMajor = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		raidInfo.driverVerMinor = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		raidInfo.driverVerBuild = BinUtil.getBinaryShort(buf, (int)offset);
		offset = offset + 2;
		raidInfo.maxPaths = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.maxLUNs = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.maxSubSys = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.maxRemoteNodes = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.totalPorts   = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.totalSubSys  = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;
		raidInfo.totalLUNs    = BinUtil.getBinaryLong(buf, (int)offset);
		offset = offset + 4;

		raidInfo.loadDistribution  = (buf[(int)(offset)] == 0) ? false : true;
		// The same flag byte is read twice, once as a nonzero test and once raw, so offset
		// advances only once.
		raidInfo.loadDistributionValue = buf[(int)offset];
		offset   = offset + 1;
		raidInfo.autoFailback      = (buf[(int)offset]   == 0) ? false : true;
		offset   = offset + 1;
		raidInfo.pathVerification  = (buf[(int)offset]   == 0) ? false : true;
		offset   = offset + 1;
		raidInfo.timeInterval      = BinUtil.getBinaryLong(buf, (int)offset);
		offset   = offset + 4;
		raidInfo.timeQuantum       = BinUtil.getBinaryLong(buf, (int)offset);
		offset   = offset + 4;
		raidInfo.retryDefault      = BinUtil.getBinaryLong(buf, (int)offset);
		offset   = offset + 4;
		raidInfo.thrashThreshold   = BinUtil.getBinaryLong(buf, (int)offset);
		offset   = offset + 4;
		raidInfo.verboseEventLogging   = BinUtil.getBinaryLong(buf, (int)offset);
		offset   = offset + 4;

		// Array length comes from totalSubSys, narrowed to int.
		subInfo = new SubSysInfo[(int)raidInfo.totalSubSys];

		int subNum=0;
		for (int i = 0; i < raidInfo.totalSubSys; i++)
		{
			subInfo[i] = new SubSysInfo();
			// setData returns how many bytes its record used, so records are variable-sized and
			// must be parsed strictly in order.
			offset = offset + subInfo[i].setData(buf, (int)offset);
		}
	}

	/**
	 * Offsets here count hex characters: 2 per byte, 4 per short from getShort, 8 per 4-byte value
	 * from getLong, all little-endian and fixed-width.
	 */
	AgentConfigData(String rawString)
	{
		int offset = 0;

		subInfo = new SubSysInfo[DECRAID_MAX_SUBSYS];

		apiVersion    = BinUtil.getShort(rawString, offset);
		offset = offset + 4;
		agentVerMajor = BinUtil.getShort(rawString, offset);
		offset = offset + 4;
		agentVerMinor = BinUtil.getShort(rawString, offset);
		offset = offset + 4;
		// The fourth 4-character slot is skipped and the build number set to zero.
		agentVerBuild = 0;
		offset = offset + 4; //extra

		long clusterStatus = BinUtil.getLong(rawString, offset);
		offset = offset + 8;

		/* Cluster paths */

		byte[] arr1 = new byte[MAX_PATH];
		byte[] arr2 = new byte[MAX_PATH];
		byte[] arr3 = new byte[MAX_PATH];
		byte[] arr4 = new byte[MAX_PATH];
		// Path k starts at offset + k*MAX_PATH*2, each byte taking two characters, so the second
		// path begins 520 characters in and all four span 2080.
		for (int i = 0; i < MAX_PATH; i++)
		{
			arr1[i] = BinUtil.getByte(rawString, offset + i*2);
			arr2[i] = BinUtil.getByte(rawString, offset + MAX_PATH*2 + i*2);
			arr3[i] = BinUtil.getByte(rawString, offset + MAX_PATH*4 + i*2);
			arr4[i] = BinUtil.getByte(rawString, offset + MAX_PATH*6 + i*2);
		}
		offset = offset + MAX_PATH*8;

		/* End of cluster info construction */
		clusterInfo = new ClusterInfo(arr1, arr2, arr3, arr4, clusterStatus);

		raidInfo = new RaiDiskInfo();
		raidInfo.apiVersion = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.driverVerMinor = BinUtil.getShort(rawString, offset);
		offset = offset + 4;
		raidInfo.driverVerMajor = BinUtil.getShort(rawString, offset);
		offset = offset + 4;
		raidInfo.maxPaths = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.maxLUNs = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.maxSubSys = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.maxRemoteNodes = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.totalPorts   = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.totalSubSys  = BinUtil.getLong(rawString, offset);
		offset = offset + 8;
		raidInfo.totalLUNs    = BinUtil.getLong(rawString, offset);
		offset = offset + 8;

		raidInfo.loadDistribution  = BinUtil.getBool(rawString, offset);
		offset   = offset + 2;
		raidInfo.autoFailback      = BinUtil.getBool(rawString, offset);
		offset   = offset + 2;
		raidInfo.pathVerification  = BinUtil.getBool(rawString, offset);
		offset   = offset + 2;
		// One more byte after the three flags is skipped so timeInterval starts at the next field.
		offset   = offset + 2;
		raidInfo.timeInterval      = BinUtil.getLong(rawString, offset);
		offset   = offset + 8;
		raidInfo.timeQuantum       = BinUtil.getLong(rawString, offset);
		offset   = offset + 8;
		raidInfo.retryDefault      = BinUtil.getLong(rawString, offset);
		offset   = offset + 8;
		raidInfo.thrashThreshold   = BinUtil.getLong(rawString, offset);
		offset   = offset + 8;
		raidInfo.verboseEventLogging   = BinUtil.getLong(rawString, offset);
		offset   = offset + 8;

		/* Get hostname */
		byte[] hName = new byte[80];
		// The host name is a fixed 80 bytes (160 characters) decoded whole, including any zero
		// padding.
		for (int n=0; n<80; n++)
			hName[n] = BinUtil.getByte(rawString, offset + n*2);
		hostName = new String(hName);
		offset = offset + 80*2;

		byte[] cntrl1 = new byte[16];
		byte[] cntrl2 = new byte[16];

		// Each slot is 16 raw characters of ID, two 16-byte serials (32 characters each), an
		// 8-character LUN count and 8 skipped characters: 96 characters in all.
		for (int i = 0; i < DECRAID_MAX_SUBSYS; i++)
		{
			subInfo[i] = new SubSysInfo();
			// These 16 characters are passed through as text, not hex-decoded like the fields
			// around them.
			subInfo[i].subsysID.setID(rawString.substring(offset, offset+16));
			offset = offset + 16;

			for (int j = 0; j < 16; j++)
			{
				cntrl1[j] = BinUtil.getByte(rawString, offset + j*2);
				cntrl2[j] = BinUtil.getByte(rawString, offset + 16*2 + j*2);
			}

			subInfo[i].controller1SN = new String(cntrl1);
			offset = offset + 16*2;
			subInfo[i].controller2SN = new String(cntrl2);
			offset = offset + 16*2;
			// Orders the pair so controller1SN is the case-insensitively greater one; "A1" and
			// "B2" swap, leaving controller1SN as "B2".
			if ((subInfo[i].controller1SN).compareToIgnoreCase(subInfo[i].controller2SN) < 0)
			{
				String tmp = subInfo[i].controller1SN;
				subInfo[i].controller1SN = subInfo[i].controller2SN;
				subInfo[i].controller2SN = tmp;
			}
			subInfo[i].serialNumbers = new String[2];
			subInfo[i].serialNumbers[0] = subInfo[i].controller1SN;
			subInfo[i].serialNumbers[1] = subInfo[i].controller2SN;

			subInfo[i].numberOfLUNs = BinUtil.getLong(rawString, offset);
			offset = offset + 8;
			offset = offset + 8;
			
		}
	}

	// Updates contents. Returns true if something changed and false otherwise.
	public boolean update(AgentConfigData d)
	{
		boolean changed = false;
		if (raidInfo.totalSubSys != d.raidInfo.totalSubSys)
			changed = true;

		if (raidInfo.totalLUNs != d.raidInfo.totalLUNs)
			changed = true;

		if (!hostName.equals(d.hostName))
			changed = true;

		// Bounded by both this object's totalSubSys and d's array length; the loop stops at the
		// first slot that differs.
		for (int i = 0; i < raidInfo.totalSubSys && i < d.subInfo.length; i++)
		{
			if(!subInfo[i].same(d.subInfo[i]))
			{
				changed = true;
				break;
			}
		}

		// All fields are replaced by d's references whatever the result, so afterwards this object
		// and d share the same clusterInfo, raidInfo and subInfo.
		apiVersion = d.apiVersion;
		agentVerMajor = d.agentVerMajor;
		agentVerMinor = d.agentVerMinor;
		agentVerBuild = d.agentVerBuild;
		clusterInfo = d.clusterInfo;
		raidInfo    = d.raidInfo;
		hostName    = d.hostName;
		subInfo     = d.subInfo;

		return changed;
	}

	// Returns true if the agent belongs to a cluster
	public boolean isClusterMember()
	{
		// A zero status word, from either parse path, means not a member.
		return(clusterInfo.status != 0L);
	}
}
