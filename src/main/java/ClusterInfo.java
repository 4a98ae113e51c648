/**
 * Holds a cluster's name, status bits and node names. The byte-array constructor always builds
 * four nodes from raw bytes and leaves the name null, while the other constructor keeps the array
 * and count it is given. toString prints the status in hex and each node trimmed, numbered from 1.
 */
class ClusterInfo {
	public String name;
	public int numNodes;
	public String[] nodes;
	public long status;


	ClusterInfo (byte[] node1, byte[] node2, byte[] node3, byte[] node4,
						  long status) {
		name = null;
		numNodes = 4;
		nodes = new String[numNodes];
		nodes[0] = new String  (node1);
		nodes[1] = new String  (node2);
		nodes[2] = new String  (node3);
		nodes[3] = new String  (node4);
		this.status = status;
	}

	ClusterInfo (String[] nodes, int numNodes,long status, String name) {
		this.numNodes = numNodes;
		this.status = status;
		this.nodes = nodes;
		this.name = name;
	}


	public String toString () {
		String retValue = new String();
		retValue += "\tClustterInfo:\n";
		retValue += "\t\tStatus = " + Long.toString(status, 16) + '\n';
		for (int i = 0; i < numNodes; i++ ) {
			retValue += "\t\tNode " + (i+1) + " = " + nodes[i].trim() + '\n'; 
		}
		return retValue;
	}

}
