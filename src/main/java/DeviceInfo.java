////////////////////////////////////
//        DeviceInfo class for HSM Storage
// 
////////////////////////////////////

public class DeviceInfo
{
	public  short devType;
	public  short devClass;

	/**
	 * Indexed by devType; getName checks the range first, so a code outside 0..9 never indexes the
	 * array and gets a placeholder instead.
	 */
	private final String []dTypes  = new String[] { "Unknown", "HSZ70", "HSG80", "HSZ80",
		   			"HSG60", "RA4000", "HSV100", "HSV110", "MSA1000", "VersaStor" };

	private final String []dClasses= new String[] { "Unsupported", "Transparent", "HSZ",
					"HSG", "RA4000", "MSA1K", "VersaStor" };

	DeviceInfo( short  dType, short dClass )
	{
		devType = dType;
		devClass = dClass;
	}
	
	DeviceInfo()
	{
	}

	//
	// Compare two devInfo's and return true if they're not the same.
	//
	public boolean changed( DeviceInfo presDevice )
	{
		// Only the two numeric codes are compared, since they are the only state that can differ
		// between instances.
		if (   (devType != presDevice.devType)
			|| (devClass != presDevice.devClass) )
		{
			return true;
		}

		return false;
	}

	public String getName()
	{
		String name = new String();

		// A code that is negative or past the end gives placeholder text; for example, class 3
		// with type 2 yields "HSG/HSG80".
		if ( (devClass >= dClasses.length) || (devClass < 0) )
		{
			name += "Unknown";
		}
		else
		{
			name += dClasses[devClass];
		}

		name += "/";
		
		if ( (devType >= dTypes.length) || (devType < 0) )
		{
			name += "Uknown";
		}
		else
		{
			name += dTypes[devType];
		}
		return name;
	}

	public String toString()
	{
		return "\tDevice Info: " + getName();
		
	}
}
