/*
 * Wraps an array of per-host records and answers queries over a host, subsystem, LUN and path
 * hierarchy, where a Quad names one slot by host, subsystem, LUN and path index. Accessors index
 * straight into the shared hostInfo array. Search methods scan only hosts that pass isAlive and
 * collect matching Quads or names in Vectors. Health methods build on those searches, rolling path
 * states up into LUN, subsystem, controller and host verdicts. Load-balance options are merged
 * across subsystems and hosts, de-duplicated by their leading Integer key.
 */
import java.util.Iterator;
import java.util.Vector;

public class HostObject {
	/**
	 * Indexed by host number and may hold null entries; isAlive, hostPresent and hostInfo(String)
	 * check for null, while the other accessors dereference the entry directly and need an index
	 * of a non-null entry.
	 */
	public HostInfo[] hostInfo;
	
	public HostObject(HostInfo[] allHostInfo) {
		// Stores the caller's array reference rather than a copy, so changes made through the
		// setters land in the same HostInfo objects the caller holds, until delete swaps in a new
		// array.
		hostInfo = allHostInfo;
	}
	
	/**
	 * Quad overloads like this one read only the Quad fields their level needs and delegate to the
	 * index form.
	 */
	public ClientComm cc(Quad qd) {
		return cc(qd.host);
	}
	
	/**
	 * Returns null for an index at or past the array end; the range check covers only the upper
	 * bound.
	 */
	public ClientComm cc(int host) {
		ClientComm localCC = null;
		if (host < hostInfo.length) {
			localCC = hostInfo[host].cc;
		}
		return localCC;
	}	
	
	/**
	 * Checks both an index past the end and a null entry before asking the entry; the search
	 * methods and totalSubsys rely on it to skip dead or missing hosts.
	 */
	public boolean isAlive(int host) {
		if ((host<hostInfo.length) && (hostInfo[host] != null)) {
			return hostInfo[host].isAlive();
		} else {
			return false;
		}
	}

	/**
	 * Unlike isAlive, kill and resurrect index directly, so the host entry must exist.
	 */
	public void kill(int host) {
		hostInfo[host].kill();
	}

	public void resurrect(int host) {
		hostInfo[host].resurrect();
	}
	
	public boolean hostPresent(int host) {
		if (host >= hostInfo.length) {
			return false;
		}
		return (hostInfo[host] == null) ? false : true;
	}

	public HostInfo hostInfo(int host) {
		return hostInfo[host];
	}	

	
	/**
	 * Linear scan by configured name that skips null entries; the first match wins, and null is
	 * returned when nothing matches.
	 */
	public HostInfo hostInfo(String hostName) {
		HostInfo rc = null;
		for (int i=0; i<hostInfo.length; i++) {
			if ( (hostInfo[i] != null) && (hostInfo[i].name.equals(hostName)) ) {
				rc = hostInfo[i];
				break;
			}
		}
		return rc;
	}
	
	public int numHosts() {
		return hostInfo.length;
	}

	/**
	 * Adds a Quad with path 0 for every LUN slot on every live host whose ID equals lunId, so one
	 * LUN ID appearing twice in a subsystem yields two Quads. totalLuns gives 0 for a subsystem it
	 * can't read, which skips that subsystem instead of throwing.
	 */
	public Vector findHostsWithLun (LunID lunId) {
		int i,j;
		Vector rc = new Vector();
		
		for (i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {
				for (j=0; j<totalSubsys(i); j++) {
					long numLuns = totalLuns(i,j);
				
					int k;
					for (k=0; k<numLuns; k++) {
						if (lunId.equals(lunID(i,j,k))) {
							rc.add(new Quad(i,j,k,0));
						}
					}
				}
			}
		}
		return rc;
	}
		
	/**
	 * Returns host names rather than Quads; the break stops at the first matching subsystem, so
	 * each live host contributes at most one name.
	 */
	public Vector findHostsWithSubsys (SubSysID subsysId) {
		Vector rc = new Vector();
		SubSysID foundSsId;
		
		for (int i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {
				for (int j=0; j<totalSubsys(i); j++) {
					foundSsId = subsysID(i,j);
					if (subsysId.equals(foundSsId)) {
						rc.add(hostInfo[i].name);
						break;
					}
				}
			}
		}
		return rc;
	}
	
	
	
	/**
	 * Yields Quad(host, subsys, 0, 0) for the first matching subsystem on each live host; callers
	 * such as isSubsystemFailed and isAnyoneApi7 use these as per-host starting points.
	 */
	public Vector findHostQuadsWithSubsys(SubSysID subsysId) {
		int i,j;
		Vector rc = new Vector();
		
		for (i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {
				for (j=0; j<totalSubsys(i); j++) {
					if (subsysId.equals(subsysID(i,j))) {
						rc.add(new Quad(i,j,0,0));
						break;
					}
				}
			}
		}
		return rc;
	}
		
	/**
	 * For each live host, finds the first subsystem with a matching ID and, within it, the first
	 * matching LUN. The outer break ends the subsystem scan even when that subsystem held no
	 * matching LUN, so each host contributes at most one Quad.
	 */
	public Vector findHostQuadsWithLun(SubSysID subsysId, LunID lunId) {
		int i,j,k;
		Vector rc = new Vector();
		
		for (i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {
				for (j=0; j<totalSubsys(i); j++) {
					if (subsysId.equals(subsysID(i,j))) {
						for (k=0; k<totalLuns(i,j); k++) {
							if (lunId.equals(lunID(i,j,k))) {
								rc.add(new Quad(i,j,k,0));
								break;
							}
						}
						break;
					}
				}
			}
		}
		return rc;
  }

	/**
	 * Matches controllerSN against the agent's per-subsystem serial list, trimming each stored
	 * serial but not controllerSN. Setting controllersFound ends the subsystem loop after the
	 * first hit, so each live host yields at most one Quad, pointing at subsystem j with LUN and
	 * path 0.
	 */
	public Vector findHostQuadsWithController(String controllerSN) {
		int i,j,k;
		AgentConfigData acd;
		SubSysInfo agentSsi;
		Vector rc = new Vector();
		long numSubsys;
		int controllersFound;
		
		for (i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {
				numSubsys = totalSubsys(i);
				acd = getAgentData(i);
				controllersFound = 0;
				for (j=0, controllersFound = 0; j<numSubsys && controllersFound == 0; j++) {
					agentSsi = acd.subInfo[j];
					for (k=0; k<agentSsi.numberOfControllers; k++) {
						if (controllerSN.equals((agentSsi.serialNumbers[k]).trim())) {
							rc.add(new Quad(i,j,0,0));
							controllersFound = 1;
							break;
						}
					}
				}
			}
		}
		return rc;
  }




	/**
	 * A host that isn't alive gives 0; isAnyoneApi7 skips such 0 values rather than counting them
	 * as an old version.
	 */
	public long getAPIVersion(int host) {
		long apiVer = 0;
		if (hostInfo[host].isAlive()) {
			apiVer = hostInfo[host].agentInfo.apiVersion;
		} 
			
		return apiVer;
	}

	/**
	 * True if any live host sharing the subsystem of qd reports a nonzero API version of 7 or
	 * lower; the loop stops at the first such host. The hosts come from findHostQuadsWithSubsys,
	 * so only live hosts are checked.
	 */
	public boolean isAnyoneApi7(Quad qd) {
		boolean api7found = false;
		Vector otherHosts = findHostQuadsWithSubsys(subsysID(qd));
		Quad currQd = null;
		
		Iterator hostIter = otherHosts.iterator();	
		
		while (!api7found && hostIter.hasNext()) {
			currQd = (Quad) hostIter.next();
			if ((hostInfo[currQd.host].agentInfo.apiVersion != 0) && (hostInfo[currQd.host].agentInfo.apiVersion <= 7)) {
				api7found = true;
			}
		}
		
		return api7found;
	}

	public String getDriverVerString (int host) { 
		String ver = "";
		
		if (hostInfo[host].isAlive()) {
			ver = new String();
			int driverMajor = hostInfo[host].agentInfo.raidInfo.driverVerMajor;
			ver = ver + driverMajor;
			ver = ver + ".";
			int driverMinor = hostInfo[host].agentInfo.raidInfo.driverVerMinor;
			ver = ver + driverMinor;
			
			// Both tests ignore case.
			if (hostInfo[host].hostType.toLowerCase().indexOf("windows") != -1) {	
				// hostVer must parse as a float, and the int cast truncates, so "4.9" counts as
				// below 5 and takes the ".1." branch.
				if ((int) Float.parseFloat(hostInfo[host].hostVer) >= 5) {
					ver = ver + ".2.";
				} else {
					ver = ver + ".1.";
				}
			} else if (hostInfo[host].hostType.toLowerCase().indexOf("netware") != -1) {
				ver = ver + ".0.";
			} else {
				ver = ver + ".?.";
			}
							
			int driverBuild = hostInfo[host].agentInfo.raidInfo.driverVerBuild;
			ver = ver + driverBuild;	
		}
			
		return ver;
	}

	public String getAgentVerString (int host) { 
		String ver = "";
		
		if (hostInfo[host].isAlive()) {
		int agentMajor = hostInfo[host].agentInfo.agentVerMajor;
			ver = ver + agentMajor;
			ver = ver + ".";
			int agentMinor = hostInfo[host].agentInfo.agentVerMinor;
			ver = ver + agentMinor + ".";
			ver = ver + "0" + ".";	//What IS our maintenance version?
			int agentBuild = hostInfo[host].agentInfo.agentVerBuild;
			ver = ver + agentBuild;
		}
		
		return ver;
	}

	/**
	 * Any exception along the field chain, such as a null agentInfo or raidInfo, reads as false;
	 * the per-subsystem overload below has no such guard.
	 */
	public boolean getPathVerification(int host) {
		boolean pathVerification;
		
		try {
			pathVerification = hostInfo[host].agentInfo.raidInfo.pathVerification;
		} catch (Exception e) {
			pathVerification = false;
		}
		
		return pathVerification;
	}
	
	public boolean getPathVerification(int host, int subsysNum) {
		return hostInfo[host].subsysInfo[subsysNum].pathVerification;
	}
	
	/**
	 * Writes the flag into the agent-wide setting and into each subsystem the host reports, so
	 * both getPathVerification overloads then return the new value for those subsystems; a dead
	 * host is left unchanged.
	 */
	public void setPathVerification(int host, boolean pathVerification) {
		if (hostInfo[host].isAlive()) {
			hostInfo[host].agentInfo.raidInfo.pathVerification = pathVerification;
		
			for (int i=0; i < totalSubsys(host); i++) {
				hostInfo[host].subsysInfo[i].pathVerification = pathVerification;
			}
		}
	}

	/**
	 * The initial true is always replaced: by the field value on success, or by false on any
	 * exception.
	 */
	public boolean getLoadDistribution(int host) {
		boolean loadDistribution = true;
		
		try {
			loadDistribution = hostInfo[host].agentInfo.raidInfo.loadDistribution;
		} catch (Exception e) {
				loadDistribution = false;
		}
		
		return loadDistribution;
	}
	
	public boolean getLoadDistribution(int host, int subsysNum) {
		return hostInfo[host].subsysInfo[subsysNum].loadDistribution;
	}
	
	/**
	 * Same pattern as setPathVerification: the agent-wide flag plus each reported subsystem, and
	 * only when the host is alive.
	 */
	public void setLoadDistribution(int host, boolean loadDistribution) {
	
		if (hostInfo[host].isAlive()) {
			hostInfo[host].agentInfo.raidInfo.loadDistribution = loadDistribution;
	
			for (int i=0; i < totalSubsys(host); i++) {
				hostInfo[host].subsysInfo[i].loadDistribution = loadDistribution;
			}
		} 
	}


	public boolean getAutoFailback(int host) {
		boolean autoFailback;
		
		try {
			autoFailback = hostInfo[host].agentInfo.raidInfo.autoFailback;
		} catch (Exception e) {
			autoFailback = false;
		}
		
		return autoFailback;
	}
		
	/**
	 * Unlike the other per-subsystem getters, this one turns any lookup failure, such as a
	 * subsystem index past the array, into false.
	 */
	public boolean getAutoFailback(int host, int subsysNum) {
		boolean failback;
		
		try {
			failback = hostInfo[host].subsysInfo[subsysNum].autoFailback;
		} catch (Exception e) {
			failback = false;	
		}
			
		return failback;
	}
	
	
	
	public void setAutoFailback(int host, boolean autoFailback) {
		
		if (hostInfo[host].isAlive()) {
			hostInfo[host].agentInfo.raidInfo.autoFailback = autoFailback;
	
			for (int i=0; i < totalSubsys(host); i++) {
				hostInfo[host].subsysInfo[i].autoFailback = autoFailback;
			}
		}	
	}
	
	/**
	 * Returns the configured entry name that hostInfo(String) and findHostsWithSubsys match on;
	 * name() returns the agent-reported host name instead.
	 */
	public String safeName(int host) {
		return hostInfo[host].name;
	}
	
	/**
	 * Falls back to "unknown" when the index, the entry or its agent data can't be read; toString
	 * shows this value in brackets for live hosts.
	 */
	public String name(int i) {
		String rc;
		try {
			rc = hostInfo[i].agentInfo.hostName;
		} catch (Exception e) {
			rc = "unknown";
		}
		return rc;
	}
	
	/**
	 * A null hostType or hostVer is shown as "unknown"; getDriverVerString and getDefaultLabel
	 * read these fields without that fallback.
	 */
	public String operatingSystem(int host) {
		if (hostInfo[host].hostType == null) {
			return "unknown";
		} else {
			return hostInfo[host].hostType; 
		}
	}
	
	public String operatingSystemVer(int host) {
		if (hostInfo[host].hostVer == null) {
			return "unknown";
		} else {
			return hostInfo[host].hostVer;
		}
	}
	
	public String cluster(int i) {
		return hostInfo[i].hostCluster;
	}
	
	/**
	 * An empty cluster string means the host is not clustered; hostCluster must be non-null here.
	 */
	public boolean isClusterMember (int host) { 
		return !hostInfo[host].hostCluster.equals("");
	}
	
	public AgentConfigData getAgentData(Quad qd) {
		return getAgentData(qd.host);
	}
	
	public AgentConfigData getAgentData(int host) {
		return hostInfo[host].agentInfo;
	}
	
	public SubsysConfigData getSubsysData(Quad qd) {
		return hostInfo[qd.host].subsysInfo[qd.subsys];
	}
	
	public SubsysConfigData getSubsysData(int host, int subsys) {
		return hostInfo[host].subsysInfo[subsys];
	}
	
	public void setSubsysData (Quad qd, SubsysConfigData scd) {
		setSubsysData(qd.host, qd.subsys, scd);
	}
	
	/**
	 * Replaces the subsystem record inside the host's array, so a caller holding the old record
	 * keeps the old object.
	 */
	public void setSubsysData (int host, int subsys, SubsysConfigData scd) {
		hostInfo[host].subsysInfo[subsys] = scd;
	}

	/**
	 * Returns the host's own array, not a copy, so writes to its elements change this object's
	 * data.
	 */
	public SubsysConfigData[] getSubsysDataArray(int i) {
		return hostInfo[i].subsysInfo;
	}

	public long totalLuns(Quad qd) {
		return totalLuns(qd.host,qd.subsys);
	}
	
	/**
	 * Any failure, such as a null entry or a subsystem index past the array, gives 0, so loops
	 * bounded by this value skip that subsystem.
	 */
	public long totalLuns(int host, int subSys) {
		long rc;
		
		try {
			rc = hostInfo[host].subsysInfo[subSys].totalLUNs;
		} catch (Exception e) {
			rc = 0;
		}
	
		return rc;
	}
	
	public long totalSubsys(Quad qd) {
		return totalSubsys(qd.host);
	}

	/**
	 * Dead or missing hosts, and live hosts whose agent or RAID data can't be read, all report 0
	 * subsystems, so every loop bounded by this value does nothing for them.
	 */
	public long totalSubsys(int host) {
		long rc;
		
		if (isAlive(host)) {
			try {
				rc = hostInfo[host].agentInfo.raidInfo.totalSubSys;
			} catch (Exception e) {
				rc = 0;
			}
		} else {
			rc = 0;
		}
		return rc;
	}
	
	public LunID lunID(Quad qd) {
		return lunID(qd.host, qd.subsys, qd.lun);
	}
	
	/**
	 * Unlike subsysID and totalLuns, lookups at the LUN and path level have no guard, so every
	 * index must be in range.
	 */
	public LunID lunID(int host, int subSys, int lun) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.lunID;
	}

	
	public boolean isRA4000(Quad qd) {
		return isRA4000(qd.host, qd.subsys);
	}
	
	/**
	 * Judges the whole subsystem by the device class of its first LUN, so the subsystem needs at
	 * least one LUN entry.
	 */
	public boolean isRA4000(int host, int subSys) {
		return (hostInfo[host].subsysInfo[subSys].agentLunData[0].lunData.devInfo.devClass == 0x04);
	}
	
	public long groupID(Quad qd) {
		return groupID(qd.host, qd.subsys, qd.lun);
	}
	
	public long groupID(int host, int subSys, int lun) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.groupID;
	}
	
	public boolean validPath(int host, int subSys, int lun, int path) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.paths[path].isValid();
	}

	public Path getLunPath(int host, int subSys, int lun) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.path;
	}

	public PathState getPathState(Quad qd) {
		return getPathState(qd.host, qd.subsys, qd.lun, qd.path);
	}
	
	public PathState getPathState(int host, int subSys, int lun, int path) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.paths[path].pathState;
	}

	public AgentLunData getLunData (int host, int subsysNum, int lunNum) {
		return hostInfo[host].subsysInfo[subsysNum].agentLunData[lunNum];
	}

	public AgentLunData getLunData (Quad qd) {
		return hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun];
	}

	public Path getPath(Quad qd) {
		return getPath(qd.host, qd.subsys, qd.lun, qd.path);
	}
	
	public Path getPath(int host, int subsys, int lun, int path) {
		return hostInfo[host].subsysInfo[subsys].agentLunData[lun].lunData.paths[path].path;
	}
	
	public RDPath getRDPath(Quad qd) {
		return hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path];
	}
	
	public RDPath[] getRDPaths(Quad qd) {
		return getRDPaths(qd.host,qd.subsys,qd.lun);
	}
	
	public RDPath[] getRDPaths(int host, int subSys, int lun) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.paths;
	}
	
	public String pathSerialNumber(Quad qd) {
		return pathSerialNumber(qd.host, qd.subsys, qd.lun, qd.path);
	}
	
	public String pathSerialNumber(int host, int subSys, int lun, int path) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.paths[path].serialNumber;
	}
	
	public long rdHandle(Quad qd) {
		return rdHandle(qd.host, qd.subsys, qd.lun);
	}
	
	public long rdHandle(int host, int subSys, int lun) {
		return hostInfo[host].subsysInfo[subSys].agentLunData[lun].lunData.rdHandle;
	}
	
	public String controller1SN(Quad qd) {
		return controller1SN(qd.host, qd.subsys);	
	}
		
	public String controller1SN(int host, int subSys) {
		String rc = hostInfo[host].agentInfo.subInfo[subSys].controller1SN;
		if (rc == null) {
			rc = new String();
		}
		return rc;
	}

	public String controller2SN(Quad qd) {
		return controller2SN(qd.host, qd.subsys);	
	}
	
	public String controller2SN(int host, int subSys) {
		String rc = hostInfo[host].agentInfo.subInfo[subSys].controller2SN;
		if (rc == null) {
			rc = new String();
		}
		return rc;
	}


	
	public SubSysID subsysID(Quad qd) {
		return subsysID(qd.host, qd.subsys);
	}
	
	/**
	 * Returns null instead of throwing when the host or subsystem can't be indexed.
	 */
	public SubSysID subsysID(int host, int subSys) {
		try {
			return hostInfo[host].subsysInfo[subSys].subsysID;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean pathIsPreferred(Quad qd) {
		return (hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path].pathState.mode == PathState.PM_PREFERRED);
	}

	public boolean pathIsAlternate(Quad qd) {
		return (hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path].pathState.mode == PathState.PM_ALTERNATE);
	}	

	/**
	 * Compares this path's controller serial number with the owner path's, so any path on the
	 * owner's controller counts, not just the owner path itself. The result is false when no valid
	 * path is flagged as owner.
	 */
	public boolean pathOnOwnerController(Quad qd) {
		boolean rc;
		String pathSn = hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path].serialNumber;
		RDPath ownerPath = getOwner(qd.host,qd.subsys,qd.lun);
		if (ownerPath == null) {
			rc = false;
		} else {
			rc = (ownerPath.serialNumber.equals(pathSn));
		}
		return rc;
	}

	/** Returns the path information object of the owner path.  Null if there is no owner path.
	  */
	public RDPath getOwner(int host, int subsys, int lun) {
		// Scans the first getNumPossiblePaths slots, skips invalid ones and returns the first
		// valid slot flagged as owner. For agents below API 8 that is the fixed slot count, so the
		// paths array must be at least that long.
		LunData ld = hostInfo[host].subsysInfo[subsys].agentLunData[lun].lunData;
		int possPaths = getNumPossiblePaths(host, subsys, lun);
	
		int q = 0;
		while (q<possPaths) {
			if (ld.paths[q].isValid()) {
				if (ld.paths[q].pathState.owner) {
					return ld.paths[q];
				}
			}
			q++;
		}
		
		return null;
	}

	/**
	 * pathIsOnline and pathHasFailed read single flags; isLunFailed treats a path that is either
	 * offline or failed as failed.
	 */
	public boolean pathIsOnline (Quad qd) {
		return !(hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path].pathState.offline);
	}

	public boolean pathHasFailed (Quad qd) {
		return hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData.paths[qd.path].pathState.failed;
	}

	/**
	 * Counts preferred paths on every copy of this LUN across all live hosts, matching by LUN ID
	 * alone and not by subsystem ID. Each per-LUN scan stops at the first invalid slot, so a
	 * preferred path after a gap is not counted. For example, one preferred path on host 0 and
	 * another on host 1 gives a count of 2 and a false result.
	 */
	public boolean pathIsOnlyPreferred(Quad qd) { 
		boolean rc;
		LunData ld1 = hostInfo[qd.host].subsysInfo[qd.subsys].agentLunData[qd.lun].lunData;
		LunData ld2;
		int possPaths;
		int preferredCount = 0;
		
		for (int i=0; i<hostInfo.length; i++) {
			if (isAlive(i)) {	
				for (int j=0; j<hostInfo[i].agentInfo.raidInfo.totalSubSys; j++) {	
					for (int k=0; k<hostInfo[i].subsysInfo[j].totalLUNs; k++) {
						ld2 = hostInfo[i].subsysInfo[j].agentLunData[k].lunData; 	
						
						if (ld2.lunID.equals(ld1.lunID)) {	
							possPaths = getNumPossiblePaths(i,j,k);
							int q=0;
							while (q<possPaths && hostInfo[i].subsysInfo[j].agentLunData[k].lunData.paths[q].isValid()) {
								if (hostInfo[i].subsysInfo[j].agentLunData[k].lunData.paths[q].pathState.mode == PathState.PM_PREFERRED) {
									preferredCount++;
								}	
								q++;
							}
						}
					}
				}
			}	
		}
		
		// True if exactly one preferred path exists for this LUN across all hosts.
		rc = (preferredCount == 1);
		
		return rc;
	}


	/**
	 * Vector.indexOf uses DispType.equals against a probe built from the host type with display
	 * -1. On a match, the stored entry's display value is returned; otherwise the result is
	 * ClientApp.VIEW_LUN.
	 */
	public int getDefaultLabel (Quad qd, Vector defaultLabels) {
		int defaultValue = ClientApp.VIEW_LUN;
	
		int typesIndex = defaultLabels.indexOf (new DispType(hostInfo[qd.host].hostType, -1));
		if (typesIndex != -1) {
			defaultValue = ((DispType) defaultLabels.get(typesIndex)).display;
		}
		return defaultValue;	
	}


	/**
	 * Builds an array one shorter, copies the entries below index unchanged, then shifts each
	 * later entry down by one; deleting index 1 of [A,B,C] gives [A,C]. Host numbers above index
	 * drop by one, so Quads built earlier may now point at a different host.
	 */
	public void delete(int index) {
		int originalLength = numHosts();
		HostInfo[] newArray = new HostInfo[originalLength-1];		
		
		// Copy over the old array, but skip the host to be deleted.
		int i=0;
		while (i < index) {
			newArray[i] = hostInfo[i];
			i++;
		}
		
		while (i < originalLength-1) {
			newArray[i] = hostInfo[i+1];
			i++;
		}
		
		hostInfo = newArray;
	}


/**
 * Lists each entry's configured name and adds the trimmed agent name in brackets for live hosts;
 * every entry, the last included, is followed by ", ", e.g. "db1[DB1], web2, ".
 */
public String toString() {
	String rc = new String();
	int length = numHosts();
	for (int i=0; i<length; i++) { 
		rc = rc + safeName(i);
		if (isAlive(i)) {
			rc = rc + "[" + name(i).trim() + "]";
		}
		
		rc += ", ";
	}	
	return rc;
}


/**
 * A host is failed only when it reports at least one subsystem and all of them are failed. An
 * index past the array counts as failed, while a dead host reports 0 subsystems and so counts as
 * not failed.
 */
public boolean isHostFailed(int host) {
	boolean rc = false;
	Quad qd;

	if (host < hostInfo.length) {
		int numSubsys = (int) totalSubsys(host);
		int failedCount = 0;
		for (int subsys=0; subsys<numSubsys; subsys++) {
			qd = new Quad(host,subsys,0,0);
			if (isSubsystemOnHostFailed(qd)) {
				failedCount++;
			}
		}
		rc = (numSubsys == 0) ? false : (failedCount == numSubsys);
	} else {
		rc = true;
	}
	return rc;
}

/**
 * One degraded subsystem is enough; unlike isSubsystemOnHostDegraded, this loop does not stop
 * early, so every subsystem is checked.
 */
public boolean isHostDegraded(int host) {
	boolean rc = false;
	Quad qd;
	
	if (host < hostInfo.length) {
		int numSubsys = (int) totalSubsys(host);
		int degradedCount = 0;
		for (int subsys=0; subsys<numSubsys; subsys++) {
			qd = new Quad(host,subsys,0,0);
			if (isSubsystemOnHostDegraded(qd)) {
				degradedCount++;
			}
		}
		rc = (degradedCount > 0);
	} else {
		rc = true;
	}
	
	return rc;
}


/**
 * True only if every host that sees this controller reports it failed; the loop stops at the first
 * host that doesn't. When no host sees the controller, the result stays true.
 */
public boolean isControllerFailed(String serialNum) {
	boolean rc = true;
	Vector allQuads = findHostQuadsWithController(serialNum);
	Quad qd;	
	Iterator quadIter = allQuads.iterator();

	while (quadIter.hasNext() && rc) {
		qd = (Quad) quadIter.next();
		rc = rc & isControllerOnHostFailed(qd,serialNum);
	}	
	return rc;
}

/**
 * Counts this host's paths whose trimmed serial number equals the controller, then judges only the
 * online ones. The controller is failed here when at least one matching path is online and every
 * online one has failed. For example, 4 matching paths with 1 offline and 3 online-and-failed give
 * onlineCount 3, onlineFailedCount 3 and true. With all 4 offline, onlineCount is 0 and the result
 * is false. Any exception gives true.
 */
public boolean isControllerOnHostFailed(Quad qd, String controller) {
	SubsysConfigData scd;
		
	boolean rc;
	int totalPathCount;
	int failedCount;
	int lunPossPaths;
	int offlineCount;
	int offlineFailedCount;
	int onlineCount;
	int onlineFailedCount;

	totalPathCount = 0;
	failedCount = 0;
	offlineCount = 0;
	offlineFailedCount = 0;
	
	try {
		scd = getSubsysData(qd);
		long numLuns = scd.totalLUNs;

		for (int i=0; i<numLuns; i++) {
			lunPossPaths = getNumPossiblePaths(qd.host, qd.subsys, i);
			for (int j=0; j<lunPossPaths; j++) {
				if (scd.agentLunData[i].lunData.paths[j].serialNumber.trim().equals(controller)) {
					totalPathCount++;
					if (scd.agentLunData[i].lunData.paths[j].pathState.offline) {
						offlineCount++;
					}
					if (scd.agentLunData[i].lunData.paths[j].pathState.failed) {
						failedCount++;
						if (scd.agentLunData[i].lunData.paths[j].pathState.offline) {
							offlineFailedCount++;
						}
					}
				}
			}
		}
	} catch (Exception e) {
	  	System.out.println("Whoops, got to the exception case! " + e.getMessage());
  		rc = true;
  		return rc;
	}		
				
	onlineCount = totalPathCount - offlineCount;
	onlineFailedCount = failedCount - offlineFailedCount;
				
  rc = (onlineCount == 0) ? false : ( (onlineCount == 0) ? false : (onlineCount == onlineFailedCount) );
				
	return rc;
}



/**
 * True as soon as any host that sees the controller reports it degraded; false when no host sees
 * it.
 */
public boolean isControllerDegraded(String controller) {
	boolean rc = false;
	Vector quadVector = findHostQuadsWithController(controller);
	Iterator hostQuadIter = quadVector.iterator();
	Quad qd;
	while (hostQuadIter.hasNext() && !rc) {
		qd = (Quad) hostQuadIter.next();
		rc = rc | isControllerOnHostDegraded(qd,controller);
	}	
	return rc;
}

/**
 * Degraded means at least one path to this controller on this host has failed, whether it is
 * online or offline. There is no exception guard, so every LUN's path data must be present.
 */
public boolean isControllerOnHostDegraded(Quad qd, String controller) {
	boolean rc;
	SubsysConfigData scd;
	int totalPathCount;
	int failedCount;
	int lunPossPaths;
	long numLuns;
	
	scd = getSubsysData(qd);
	
	numLuns = scd.totalLUNs;
	
	totalPathCount = 0;
	failedCount = 0;
	for (int i=0; i<numLuns; i++) {
		lunPossPaths = getNumPossiblePaths(qd.host, qd.subsys, i);
		for (int j=0; j<lunPossPaths; j++) {
			if (scd.agentLunData[i].lunData.paths[j].serialNumber.trim().equals(controller)) {
				totalPathCount++;
				if (scd.agentLunData[i].lunData.paths[j].pathState.failed) {
					failedCount++;
				}
			}
		}
	}
	
	rc = (failedCount > 0);
			
	return rc;
}



/**
 * Same all-must-fail rule as isControllerFailed: the loop stops at the first host where the
 * subsystem is not failed, and an ID seen on no live host yields true.
 */
public boolean isSubsystemFailed(SubSysID ssid) {
	boolean rc = true;
	Iterator foundSubsysIter;
	Vector foundSubsys;
	Quad hostQuad;
	
	/** This function returns true if there is no route to the subsystem. **/

	foundSubsys = findHostQuadsWithSubsys(ssid);
	
	foundSubsysIter = foundSubsys.iterator();
	
	while (foundSubsysIter.hasNext() && rc) {
		hostQuad = (Quad) foundSubsysIter.next();
		rc = rc & isSubsystemOnHostFailed(hostQuad);
	}
	
	return rc;
}

/**
 * A subsystem is failed on a host when it has at least one LUN and all of them are failed, e.g. 3
 * of 3 gives true and 2 of 3 gives false. Zero LUNs gives false, and any exception gives true.
 */
public boolean isSubsystemOnHostFailed(Quad qd) {
	int failedLunCount;
	Quad qd2;
	boolean rc;
	long numLuns;
	
	failedLunCount = 0;
	numLuns = 0;
	try {
		numLuns = totalLuns(qd);
	
		for (int i=0; i<numLuns; i++) {
			qd2 = new Quad(qd.host, qd.subsys, i, 0);
			if (isLunFailed(qd2)) {
				failedLunCount++;
			}
		}
	} catch (Exception e) {
		return true; 
	}
	
	rc = (numLuns == 0) ? false : (failedLunCount == numLuns);
	
	return rc;
}

/**
 * Any host with a degraded copy makes the subsystem degraded; when no host has it, the result is
 * false.
 */
public boolean isSubsystemDegraded(SubSysID ssid) {
	boolean rc = false;
	
	Vector foundHostQuads = findHostQuadsWithSubsys(ssid);
	Iterator foundHostQuadsIter = foundHostQuads.iterator();
	while (foundHostQuadsIter.hasNext() && !rc) {
		rc = rc | isSubsystemOnHostDegraded((Quad) foundHostQuadsIter.next());
	}
	
	return rc;
}

/**
 * Stops at the first degraded LUN; there is no exception guard, so path data for each LUN must be
 * present.
 */
public boolean isSubsystemOnHostDegraded(Quad qd) {
	boolean rc = false;
	
	long totalLuns = totalLuns(qd);
	int i = 0;
	while (i<totalLuns) {
		rc |= isLunDegraded(new Quad(qd.host,qd.subsys,i,0));
		if (rc) {
			break;
		}
		i++;
	}
	
	return rc;
}

/**
 * Counts only valid slots across the whole paths array and treats offline or failed as failed. For
 * example, 2 valid paths, one offline and one failed, give 2 of 2 and true. A LUN with no valid
 * paths is not failed, and an exception while reading the paths makes it failed.
 */
public boolean isLunFailed(Quad qd) {
	int failedPathCount;
	boolean rc;
	int totalPathCount;
	
	failedPathCount = 0;
	totalPathCount = 0;

	try {
 		RDPath[] lunPaths = getRDPaths(qd);
		int numLunPaths = lunPaths.length;
		int k=0;
		while (k<numLunPaths) {
			if (lunPaths[k].isValid()) {
				totalPathCount++;
				if (lunPaths[k].pathState.offline || lunPaths[k].pathState.failed) {
					failedPathCount++;
				}
			}
			k++;
		}
	} catch (Exception e) {
    	rc = true;
    	return rc;
	}
			
	if (totalPathCount == 0) {
		rc = false;
	} else {
		rc = (failedPathCount == totalPathCount);
	}
	
	return rc;
}

/**
 * This function returns true if there is no route to the LUN.
 */
public boolean isLunFailedEverywhere(Quad qd) {
	// Requires every found copy to be failed and stops at the first one that isn't.
	// findHostQuadsWithLun returns at most one Quad per host, so each host's first matching LUN
	// decides, and finding no copy at all gives true.
	boolean rc = true;
	Quad currQd;
	
	Vector foundLuns = findHostQuadsWithLun(subsysID(qd), lunID(qd));
	
	Iterator foundLunsIter = foundLuns.iterator();
	
	while (foundLunsIter.hasNext() && rc) {
		currQd = (Quad) foundLunsIter.next();
		rc = rc && isLunFailed(currQd);
	}
	
	return rc;
}

/**
 * A path counts as degraded only when it is both failed and not active; one such valid path on
 * this host is enough.
 */
public boolean isLunDegraded(Quad qd) {
	boolean rc;
	
	int degradedPathCount = 0;
	int totalPathCount = 0;
	RDPath[] lunPaths = getRDPaths(qd);
	int numLunPaths = lunPaths.length;
	
	for (int k=0; k<numLunPaths; k++) {
		if (lunPaths[k].isValid()) {
			totalPathCount++;
			if (lunPaths[k].pathState.failed && !lunPaths[k].pathState.active) {
				degradedPathCount++;
			}
		}
	}
				
	rc = (degradedPathCount > 0);
		
	return rc;
}

public boolean isLunDegradedAnywhere(Quad qd) {
	boolean rc = false;
	Vector currQds = findHostQuadsWithLun(subsysID(qd), lunID(qd));
	Iterator iter = currQds.iterator();
	// qd is reused as the loop variable once its IDs are read; the result comes from the first
	// degraded copy, or is false if none is found.
	qd = null;
	while (iter.hasNext() && !rc) {
		qd = (Quad) iter.next(); 
		rc = isLunDegraded(qd);
	}
	return rc;
}


/**
 * Sets bit k for each valid offline path slot k; offline paths at slots 0 and 2 give binary 101,
 * which is 5.
 */
public long getOfflineMask(Quad qd) {
	long rc = 0x0000000000000000L;
	RDPath[] lunPaths = getRDPaths(qd);
	int numLunPaths = lunPaths.length;
	for (int k=0; k<numLunPaths; k++) {
		if (lunPaths[k].isValid() && lunPaths[k].pathState.offline) {
			rc = rc | (1 << k);
		}
	}
	return rc;
}

/**
 * Same bit layout as getOfflineMask, marking valid preferred paths; preferred paths at slots 1 and
 * 3 give 10.
 */
public long getPreferredMask(Quad qd) {
	long rc = 0x0000000000000000L;
	RDPath[] lunPaths = getRDPaths(qd);
	int numLunPaths = lunPaths.length;
	for (int k=0; k<numLunPaths; k++) {
		if (lunPaths[k].isValid() && lunPaths[k].pathState.mode == PathState.PM_PREFERRED) {
			rc = rc | (1 << k);
		}
	}
	return rc;
}

/**
 * Same bit layout, marking valid alternate paths.
 */
public long getAlternateMask(Quad qd) {
	long rc = 0x0000000000000000L;
	RDPath[] lunPaths = getRDPaths(qd);
	int numLunPaths = lunPaths.length;
	for (int k=0; k<numLunPaths; k++) {
		if (lunPaths[k].isValid() && lunPaths[k].pathState.mode == PathState.PM_ALTERNATE) {
			rc = rc | (1 << k);
		}
	}
	return rc;
}


/**
 * Returns the number of paths that are possible on a LUN.  What is possible
 * depends on the api version.
 */
public int getNumPossiblePaths(Quad qd) {
	return getNumPossiblePaths(qd.host, qd.subsys, qd.lun);
}

/**
 * Agents below API version 8 (text reports), and dead hosts reporting 0, are assumed to have 8
 * path slots. Version 8 and up (binary reports) use the real array length.
 */
public int getNumPossiblePaths(int host, int subsys, int lun) {
 	// Only the API version decides the count, so for older agents callers index paths up to this
 	// fixed bound whatever the real array length is.
 	int rc = LunData.DECRAID_MAX_PATHS;

	if (getAPIVersion(host) >= 8L) {
		rc = getRDPaths(host, subsys, lun).length;
	}

	return rc;
}


/**
 * Gets the possible load balances the user could want to have.
 */
public Vector getPossibleLoadBalance(int host, int subsys) {
	// The Vector's elements are Object[] pairs of an Integer key and a label, as combineVectors
	// and the default built below expect.
	return (Vector) hostInfo[host].possibleLoadBalance[subsys];
}






/**
 * Gets possible load balances for a particular host.
 */
public Vector getPossibleLoadBalance(int host) { 
	// Merges each reported subsystem's options and skips null per-subsystem entries. When the host
	// has no option array at all, the result is a single option with key 0 and label "Load
	// Distribution: Off". A host with an array but no reported subsystems yields an empty Vector.
	Object[] loadBalanceArray = hostInfo[host].possibleLoadBalance;
	int subsysCount = (int) totalSubsys(host);
	Vector rc = new Vector();
	Vector loadBalanceOptions = null;
	Object[] defaultLbOption;

	if (loadBalanceArray != null) {
		for (int i=0; i<subsysCount; i++) {
			loadBalanceOptions = (Vector) loadBalanceArray[i];
			if (loadBalanceOptions != null) {
				rc = combineVectors(rc, loadBalanceOptions);
			}
		}
	} else {
		defaultLbOption = new Object[2];
		defaultLbOption[0] = new Integer(0);
		defaultLbOption[1] = "Load Distribution: Off";
		rc.add(defaultLbOption);
	}
	
	return rc;
}


/**
 * Gets all the load balancing options.
 */
public Vector getAllPossibleLoadBalance() {
	// Folds every host's options together in host order, so for each key the first option seen
	// wins.
	Vector rc = new Vector();
	int length = numHosts();
	for (int i=0; i<length; i++) {
		rc = combineVectors(rc, getPossibleLoadBalance(i));
	}
	
	return rc;
}


/**
 * Returns a new Vector holding all of v1, then each element of v2 whose Integer key at index 0 is
 * not already a key in v1; v1 keys {0,2} and v2 keys {2,3} give {0,2,3}. Keys are checked only
 * against v1, so two v2 entries sharing a key are both added.
 */
private Vector combineVectors (Vector v1, Vector v2) {
	Vector rc = new Vector();
	int vector1Size = v1.size();
	int vector2Size = v2.size();
	Object[] object1;
	Object[] object2;
	int j;
		
	rc.addAll(v1);

	boolean alreadyPresent;
	for (int i=0; i<vector2Size; i++) {
		alreadyPresent = false;
		object2 = (Object[]) v2.elementAt(i);
		for (j=0; j<vector1Size; j++) {
			object1 = (Object[]) v1.elementAt(j);
			if ( ((Integer) object1[0]).equals((Integer) object2[0]) ) {
				alreadyPresent = true;
				break;
			}
		}

		if (!alreadyPresent) {
			rc.add(object2);
		}
	}

	return rc;
}




}
