import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//                  HostInfo class
////////////////////////////////////////////////////////////////////////

public class HostInfo
{                   
	public  AgentConfigData    agentInfo;
	public  SubsysConfigData[] subsysInfo;
	private boolean            isAlive;
	public  ClientComm         cc;
	public  String             name; // this is the machine (host) name.
	public  String             hostType;
	public  String             hostArch;
	public  String             hostVer;  
	public  String             hostCluster;
	public  Object[]           possibleLoadBalance;
	private ResourceBundle     resource;

	public HostInfo( ClientComm cc, AgentConfigData agentInfo, String name,
		Vector displayVector, ResourceBundle resource )
	{
		this.agentInfo    = agentInfo;
		this.name         = name;
		this.cc           = cc;
		this.resource     = resource;
      // A null agentInfo means no connection, and all setup is skipped, leaving subsysInfo and
      // possibleLoadBalance null.
      isAlive           = ( agentInfo != null );
		
		if ( isAlive )
		{
			// we do have a connection...
			// get out the host type.
			if ( !parseServerInfo( cc.reportServerInfo() ) )
			{
				isAlive = false;  // dead and knew it
			}
			else
			{
				// One entry per host type with display 0. DispType equality ignores case, so "X"
				// and "x" share one entry.
				DispType dType = new DispType( hostType, ClientApp.VIEW_DEFAULT );
				// The contains/add pair runs under the vector's lock so concurrent hosts cannot
				// add the same type twice.
				synchronized( displayVector )
				{
					if ( !displayVector.contains( dType ) )
					{
						displayVector.add( dType );
					}
				}
				int packetVersion = cc.getApiVersion();

				// first, create the array that we will store all of the
				// possible values for load balancing and individual values of
				// each.
				possibleLoadBalance = new Object[(int)agentInfo.raidInfo.totalSubSys];

				SubsysConfigData sysData;
				subsysInfo = new SubsysConfigData[(int)agentInfo.raidInfo.totalSubSys];
				for (int j = 0;j < (int)agentInfo.raidInfo.totalSubSys;j++)
				{
					// first, get and check the subsystem data.
					sysData = null;
					boolean isRA4000 = false;

					// Version 7 and below use the plain report, later versions the extended one.
					if ( packetVersion <= 7 )
					{
						sysData =
							cc.reportSubsystemConfig(
								agentInfo.subInfo[j].subsysID.toString() );

						// device class 4 of the first lun means an RA4000.
						try
						{
							// If there is no first lun, the catch leaves isRA4000 false.
							isRA4000 = sysData.agentLunData[0].lunData.devInfo.devClass == 4;
						}
						catch( Exception e )
						{
						}
					}
					else
					{
						sysData =
							cc.reportSubsystemConfigEx(
								agentInfo.subInfo[j].subsysID.toString() );
					}

					if ( sysData == null )
					{
						// The loop still continues, so later subsystems are read and a null is
						// stored at subsysInfo[j].
						kill();
					}
					else
					{
						// continue processing.
						// First, get and cache possible load balancing values.
						// Then store the subsystem data.
						possibleLoadBalance[j] =
							getLoadBalanceValues(
								agentInfo.subInfo[j].subsysID.toString(), isRA4000 );

						if ( possibleLoadBalance[j] != null )
						{
							// walk what we found
							Vector values = (Vector) possibleLoadBalance[j];

							for ( int i = 0; i < values.size(); i++ )
							{
								Object [] oo = (Object []) values.elementAt( i );
							}
						}
					}

					// store this subsystem config data regardless.
					subsysInfo[j] = sysData;
				}
			}
		}

		// no cluster until one is set.
		hostCluster = new String();
	}
    
	public boolean isAlive()
	{
		return isAlive;
	}

	public void kill()
	{
		isAlive = false;
	}

	public void resurrect()
	{
		isAlive = true;
	}

	public void setCluster( String in )
	{
		hostCluster = in;
	}

	///////////////////////
	// return the string corresponding to the specified load balance value.
	public String getLoadBalanceString( Quad quad, int balance  )
	{
		// note - this and the subsystem index are associated with each other -
		// the host index is NOT present initially to clean it up for calls
		// from aSubsysView node etc.
		String ret = new String();
		Vector possible = null;
		try
		{
			// The catch covers a null array or an out-of-range subsystem index, and both lead to
			// the unknown string.
			possible = (Vector) possibleLoadBalance[quad.subsys];
		}
		catch( Exception e )
		{
		}

		if ( possible == null )
		{
			// oops
			return resource.getString( "LOAD_DIST_UNK" ).trim();
		}

		// find match in vector...
		for ( int i = 0; i < possible.size(); i++ )
		{
			Object []oo = (Object []) possible.elementAt( i );

			// now see which matches the current value.
			if ( balance == ((Integer)oo[0]).intValue() )
			{
				ret = (String)oo[1];
			}
		}

		return ret;
	}

	///////////////////////////////////////////
	// get the list of permissible load balanced values for the given
	// subsystem.
	private Vector getLoadBalanceValues( String subsysId, boolean isRA4000 )
	{
		Vector values = null;

		// Below version 9 the list is built locally: off only when clustered or RA4000, otherwise
		// off (0) and round-robin (2, the key newer agents give it, as the popups and panes read it).
		if ( cc.getApiVersion() < 9 )
		{
			if ( !agentInfo.isClusterMember() )  // if NOT in a cluster...
			{
				if ( !isRA4000 )
				{
					// Let's make up the possible values.  This is a display
					// thing only.
					Object[] os = new Object[2];

					values = new Vector();
					os[0] = new Integer( 0 );
					os[1] = resource.getString( "LOAD_DIST_OFF" );
					values.add( os );

					os = new Object[2];
					os[0] = new Integer( 2 );
					os[1] = resource.getString( "LOAD_DIST_RR"     );
					values.add( os );
				}
				else
				{
					Object[] os = new Object[2];
					values = new Vector();
					os[0] = new Integer( 0 );
					os[1] = resource.getString( "LOAD_DIST_OFF"      );
					values.add( os );
				}
			}
			else
			{
				// load balancing MUST remain off - we're clustered.
				Object[] os = new Object[2];
				values = new Vector();
				os[0] = new Integer( 0 );
				os[1] = resource.getString( "LOAD_DIST_OFF" );
				values.add( os );
			}
			
		}
		else
		{
			values =
				cc.getSupportedValues(
					2,
					1,
					subsysId );
		}

		return values;
	}

	private boolean parseServerInfo( String info )
	{
		String temp;
		// Angle brackets are delimiters too. "S A T 5 EoM" gives type "T" and version "5", while
		// "S A T R 5" gives type "T R" and version "5".
		StringTokenizer st = new StringTokenizer( info, " \t\n\r\f<>" );

		// Parse out the host type
		try
		{
			temp = st.nextToken();

			// store host architecture
			hostArch = st.nextToken();

			// store host type.
			hostType = st.nextToken();
			temp     = st.nextToken();
			
			// store the host version #.
			hostVer  = st.nextToken();
		}
		catch (Exception e)
		{
 			// Fewer than five tokens throws, so all three fields get the unknown label.
 			isAlive  = false;
			hostType = resource.getString( "LABEL_UNKNOWN2" ).trim();
			hostArch = hostType;
			hostVer  = hostType;

			return false;
		}

		if ( hostVer.equals( "EoM" ) )
		{
			hostVer = temp;
		}
		else
		{
			hostType += " " + temp;
		}
		
		return true;
	}
}
