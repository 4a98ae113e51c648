/**
 * The multipath driver's settings and totals, as AgentConfigData reads them from the agent.
 */
public class RaiDiskInfo {
	public long apiVersion;
	/**
	 * toString prints the three parts joined by dots as major.minor.build, e.g. 3.0.12.
	 */
	public short driverVerMajor;
	public short driverVerMinor;
	public short driverVerBuild;
	public long maxPaths;
	public long maxLUNs;
	public long maxSubSys;
	public long maxRemoteNodes;
	public long totalPorts;
	public long totalSubSys;
	public long totalLUNs;
	/**
	 * toString prints this flag with loadDistributionValue in parentheses, e.g. "true (2)"; an int
	 * field that is never set stays 0.
	 */
	public boolean loadDistribution;
	public int loadDistributionValue;	// key of the policy (binary replies only)
	public boolean autoFailback;
	public boolean pathVerification;
	public long timeInterval;
	public long timeQuantum;
	public long retryDefault;
	public long thrashThreshold;
	public long verboseEventLogging;

	/**
	 * Builds multi-line text: a header line, then five tab-indented lines, each ending in a
	 * newline. They hold the API and driver versions, the max fields, the total fields, the three
	 * policy flags, and the timing and retry values.
	 */
	public String toString() {
		String str = "RaiDiskInfo:\n";
		str = str + "		apiVersion = " + apiVersion + "\n";
		str = str + "		driverVer  = " + driverVerMajor + "." + driverVerMinor + "." + driverVerBuild + "\n";
		str = str + "		maxPaths = " + maxPaths + ", maxLUNs = " + maxLUNs + ", maxSubSys = " + maxSubSys
			+ ", maxRemoteNodes = " + maxRemoteNodes + "\n";
		str = str + "		totalPorts = " + totalPorts + ", totalSubSys = " + totalSubSys
			+ ", totalLUNs = " + totalLUNs + "\n";
		str = str + "		loadDistribution = " + loadDistribution + " (" + loadDistributionValue + ")"
			+ ", autoFailback = " + autoFailback + ", pathVerification = " + pathVerification + "\n";
		str = str + "		timeInterval = " + timeInterval + ", timeQuantum = " + timeQuantum
			+ ", retryDefault = " + retryDefault + ", thrashThreshold = " + thrashThreshold
			+ ", verboseEventLogging = " + verboseEventLogging + "\n";
		return str;
	}
}
