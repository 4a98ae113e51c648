/**
 * Holds one LUN's host-side view (drive letter, disk number, volume labels) around a LunData,
 * parsed from either a big-endian binary record or a fixed-width hex-digit string whose layout
 * depends on the version. The binary constructor reads length-prefixed fields and per-path records
 * into LunData and its RDPath array. The string constructor chooses a label width from the
 * version, then delegates to setData. getNumEaten tells a caller how far to advance to the next
 * record, and changed compares two instances field by field.
 */
class AgentLunData {

	public LunData lunData;
	public byte [] driveLetter;
	public byte [] diskNumber;
	public String [] labels;
	public int version;
	private int labelLength;
	private int structSize;
	public int numLabels;
	/**
	 * Number of label slots always present in the version 7 string layout.
	 */
	public static final int MAX_LABEL_NUMBER = 8;
    private ClientApp clientApp;

	AgentLunData(ClientApp app)
	{
        clientApp = app;
		lunData = new LunData(clientApp);
		driveLetter = new byte[20];
		diskNumber = new byte[5];
		labelLength = 16;
		version = 6;

		numLabels = 1;
	}

	AgentLunData(byte[] buf, int offset, long version, ClientApp app)
	{
        clientApp = app;
		int offset1 = offset;
		this.version = (int)version;

		// Total record size, which getNumEaten returns when version is 8 or above.
		structSize = (int)(BinUtil.getBinaryLong(buf, offset1));
		offset1 = offset1 + 4;
		String zeroes = new String(buf, offset1, 4); //ignore for now
		offset1 = offset1 + 4;
		long versionTest  = BinUtil.getBinaryLong(buf, offset1);
		offset1 = offset1 + 4;

		short drLetterL = BinUtil.getBinaryShort(buf, offset1);
		offset1 = offset1 + 2;
		// A zero length gives a one-byte zero array, so toString and compare always have an array
		// to work on.
		if (drLetterL > 0)
		{
			driveLetter = new byte[drLetterL];
			for(int i = 0; i < drLetterL; i++) {
				driveLetter[i] = buf[offset1+i];
			}
		}
		else
		{
			driveLetter    = new byte[1];
			driveLetter[0] = 0;
		}
		offset1  = offset1 + drLetterL;
		short drNumL = BinUtil.getBinaryShort(buf, offset1);
		offset1 = offset1 + 2;
		if (drNumL > 0)
		{
			diskNumber = new byte[drNumL];
			for(int i = 0; i < drNumL; i++) {
				diskNumber[i] = buf[offset1+i];
			}
		}
		else
		{
			diskNumber = new byte[1];
			diskNumber[0] = 0;
		}
		offset1 = offset1 + drNumL;
		long state = BinUtil.getBinaryLong(buf, offset1);
		offset1 = offset1 + 4;

		/* rdHandle arrives as 8 bytes, combine them into a single long */
		byte[] rd = new byte[8];
		for(int i = 0; i < rd.length; i++) {
			rd[i] = buf[offset1+i];
		}
		// Combined big-endian: the first byte is most significant, so bytes ending 01 02 after six
		// zeros give 258.
		long rdHandle = BinUtil.cookieTo8ByteLong(rd);
		offset1 = offset1 + 8;
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.devType = BinUtil.getBinaryShort(buf, offset1);
		offset1   = offset1 + 2;
		devInfo.devClass = BinUtil.getBinaryShort(buf, offset1);
		offset1   = offset1 + 2;

		byte[] subsys = new byte[16];
		for(int i=0; i<16; i++) {
			subsys[i] = buf[offset1+i];
		}
		offset1 = offset1 + 16;

		byte[] lun = new byte[16];
		for(int i=0; i<16; i++) {
			lun[i] = buf[offset1+i];
		}
		offset1 = offset1 + 16;

		long groupID = BinUtil.getBinaryLong(buf, offset1);
		offset1  = offset1 + 4;

		numLabels = BinUtil.getBinaryShort(buf, offset1);
		offset1 = offset1 + 2;
		// A positive count is followed by one shared label width and then the labels, each
		// trimmed; zero gives a single empty label so labels[0] exists.
		if(numLabels > 0) {
			labelLength = BinUtil.getBinaryShort(buf, offset1);
			offset1 = offset1+2;
			labels = new String[numLabels];
			for(int i = 0; i < numLabels; i++) {
				labels[i] = new String(buf, offset1, labelLength).trim();
				offset1  = offset1 + labelLength;
			}
		}
		else
		{
			labelLength = 0;
			labels = new String[1];
			labels[0] = new String("");
		}


		short numPaths = BinUtil.getBinaryShort(buf, offset1);
		offset1   = offset1 + 2;

		lunData = new LunData(numPaths, clientApp);
		lunData.state = state;
		lunData.devInfo = devInfo;
		lunData.groupID = groupID;
		lunData.lunID = new LunID(lun);
		lunData.subsysID = new SubSysID(subsys);
		lunData.rdHandle = rdHandle;

		int i=0;
		int offset2 = offset1;
		for(i = 0; i < numPaths; i++) {
			RDPath rdPath = new RDPath(clientApp);
			lunData.paths[i] = rdPath;
			short pathLen = BinUtil.getBinaryShort(buf, offset2);

			// The record length is measured from the start of its own length field, so a length of
			// 40 at offset 100 puts the next path at 140 whatever fields were read.
			int finalOffset = offset2 + pathLen;
			offset2 = offset2 + 2;
			short port = BinUtil.getBinaryShort(buf, offset2);
			offset2   = offset2 + 2;
			short bus = BinUtil.getBinaryShort(buf, offset2);
			offset2   = offset2 + 2;
			short targetID = BinUtil.getBinaryShort(buf, offset2);
			offset2   = offset2 + 2;
			short lunNum = BinUtil.getBinaryShort(buf, offset2);
			offset2   = offset2 + 2;

			Path path = new Path(port, bus, targetID, lunNum);
			rdPath.path = path;
			int stateLower = BinUtil.getBinaryShort(buf, offset2) & 0xffff;
			offset2   = offset2 + 2;
			int stateHigher = BinUtil.getBinaryShort(buf, offset2) & 0xffff;
			offset2   = offset2 + 2;
			// Two unsigned 16-bit halves, low first: lower 0x0001 and higher 0x0002 combine to
			// 0x00020001.
			rdPath.pathState = new PathState((stateHigher << 16)| stateLower, clientApp);

			long lController = BinUtil.getBinaryLong(buf, offset2);
			offset2         = offset2 + 4;
			rdPath.controllerID = lController;

			/* Set the correct slot number corresponding to this controller */
			path.slot = (int)lController;

			rdPath.portID = BinUtil.getBinaryLong(buf, offset2);
			offset2         = offset2 + 4;
			rdPath.errorFilter = BinUtil.getBinaryLong(buf, offset2);
			offset2         = offset2 + 4;
			short snLen = BinUtil.getBinaryShort(buf, offset2);
			offset2  = offset2 + 2;
			rdPath.serialNumber = snLen != 0 ? new String(buf, offset2, snLen) : new String();
			offset2  = offset2 + snLen;

			offset2 = finalOffset;
		}
		if(numPaths > 0)
			lunData.path = new Path(0, 0, 0, lunData.paths[0].path.lun); 
	}

	AgentLunData(String rawString, int offset, int ver, ClientApp app) 
	{
        clientApp = app;
		lunData = new LunData(clientApp);
		driveLetter = new byte[20];
		diskNumber = new byte[5];
		version = ver;

			// Adapt to version changes
			if(ver >= 7)
				labelLength = 32;
			else if (ver == 6)
				labelLength = 32;
			else if (ver <= 5)
				labelLength = 16;
			else
				System.out.println("How did we get here, length = "+rawString.length());

		// labelLength must be set before this call, because setData sizes its label buffer from
		// it.
		setData(rawString, offset);
	}
    
    public String toString()
    {
        String str = new String("AgentLunData:\n");
        str = str + "        version = " + version + "\n";
        str = str + "        driveLetter = " + (new String(driveLetter)) + "\n";
        str = str + "        diskNumber = " + (new String(diskNumber)) + "\n";
        str = str + "        numLabels = " + numLabels + "\n";
        for (int i = 0; i < numLabels; i++)
		{
			str = str + "        lable["+ i + "]      = " + labels[i] + "\n";
		}
        str = str + "        lunData      = " + lunData + "\n";
        return str;
    }
	/**
	 * Sizes are in hex characters for the string layouts: 752 + 40 + 10 + 2*labelLength + 14 gives
	 * 880 for 32-character and 848 for 16-character labels, and version 7 adds a count byte, eight
	 * 32-byte labels and 12 trailing characters for 1328.
	 */
	public int getNumEaten()
	{
		int ret;
		if(version >= 8) 
		{
			ret = structSize;
		}
		else if(version == 7)
			ret = 1328;
		else if(labelLength == 32)
			ret = 880;
		else
			ret = 848;

		return ret;
	}

	/**
	 * Once ret is true, || skips the remaining expressions, so a label count mismatch stops
	 * data.labels from being indexed beyond its length.
	 */
	public boolean changed(AgentLunData data)
	{
		boolean ret = false;

		ret = ret || (numLabels != data.numLabels) || compare(driveLetter, data.driveLetter);
		ret = ret || compare(diskNumber, data.diskNumber);
		for (int i = 0; i < numLabels; i++)
		{
			ret = ret || !labels[i].equals(data.labels[i]);
		}
		ret = ret || lunData.changed(data.lunData);

		return ret;
	}

	/**
	 * Returns true when the arrays differ; a length mismatch counts as different.
	 */
	private boolean compare(byte [] data1, byte [] data2)
	{
		int len = data1.length;
		boolean different = (len != data2.length);
		for(int i = 0; !different && i < len; i++) 
		{
			different = different || (data1[i] != data2[i]);
		}
		return different;
	}

	/**
	 * LunData consumes the first 752 characters; the drive letter and disk number are written into
	 * the existing arrays, which must hold at least 20 and 5 bytes.
	 */
	public void setData(String rawString, int offset)
	{
		int offset1 = offset;

		lunData.setData(rawString, offset1);
		offset1 = offset1 + 752;

		for (int i=0; i<20; i++)
		{
			this.driveLetter[i] = BinUtil.getByte(rawString, offset1);		
			offset1 = offset1 + 2;
		}

		for (int i=0; i<5; i++)
		{
			this.diskNumber[i] = BinUtil.getByte(rawString, offset1);		
			offset1 = offset1 + 2;
		}

		byte[] labelBytes = new byte[labelLength];

		if (version == 7)
		{
			numLabels = BinUtil.getByte(rawString, offset1);
			offset1 += 2;
			// The stored count is clamped to 1..8, then replaced by the number of non-blank labels
			// among all eight slots read.
			if (numLabels == 0) numLabels = 1;
			if (numLabels > MAX_LABEL_NUMBER)
				numLabels = MAX_LABEL_NUMBER;

			labels = new String[MAX_LABEL_NUMBER];
			int sanity = 0;
			for (int j=0; j<MAX_LABEL_NUMBER; j++)
			{
				for (int i=0; i<labelLength; i++)
				{
					labelBytes[i] = BinUtil.getByte(rawString, offset1);
					offset1 = offset1 + 2;
				}
				labels[j] = new String(labelBytes).trim();
				if (labels[j].length() > 0)
					sanity++;
			}
			if (sanity != numLabels)
				numLabels = sanity;
			offset1 = offset1 + 12;
		}
		else
		{
			numLabels = 1;
			for (int i=0; i<labelLength; i++)
			{
				labelBytes[i] = BinUtil.getByte(rawString, offset1);
				offset1 = offset1 + 2;
			}
			labels = new String[1];
			labels[0] = new String(labelBytes);
			// In this branch the label keeps its padding, unlike the trimmed version 7 labels.
			offset1 = offset1 + 14;
		}
	}

}
