////////////////////////////////////
//        LunData class for HSM Storage
//        Contains the lun-wise stuff.
////////////////////////////////////

public class LunData
{
    public  long        state;
    public  long        rdHandle;
    public  DeviceInfo  devInfo;
    public  Path        path;
    public  SubSysID    subsysID;
    public  LunID       lunID;
    public  long        groupID;
    public  RDPath[]    paths;
    public  int         numPaths;
    /**
     * This fixes the size of paths in the default constructor and is also the number of paths that
     * setData always decodes, whatever numPaths holds.
     */
    public  static final int DECRAID_MAX_PATHS = 8;

    private ClientApp   theApp;

    //
    // Constructor with the default number of paths.
    //
    LunData( ClientApp theApp )
    {
        // The path slots stay null until setData fills them, so toString and changed are only
        // usable after setData. numPaths is left at 0 here.
        subsysID = new SubSysID();
        lunID = new LunID();
        paths = new RDPath[DECRAID_MAX_PATHS];
        this.theApp = theApp;
    }

    //
    // Constructor with a given number of paths.
    //
    LunData( int numPaths, ClientApp theApp )
    {
        // Unlike the default constructor, this one does not create subsysID or lunID; setData
        // assigns both.
        this.numPaths = numPaths;
        paths = new RDPath[this.numPaths];
        this.theApp = theApp;
    }

   public String toString()
   {
      String str = new String( "\tLunData:\n" );

      String s = Long.toHexString( state);
      // Long.toHexString of a negative value gives 16 digits, and this keeps the low 8. For
      // example, -1 gives "ffffffffffffffff", which is cut to "ffffffff".
      if ( state < 0 ) s = s.substring( 8, 16 );
      str += "            state        = " +          s + "\n";

      s = Long.toHexString( rdHandle);
      if ( rdHandle < 0 ) s = s.substring( 8, 16 );
      str += "            rdHandle     = " +          s + "\n";

      str += "            devInfo      = " +    devInfo + "\n";
      str += "            path         = " +       path + "\n";
      str += "            subsysID     = " +   subsysID + "\n";
      str += "            lunID        = " +      lunID + "\n";

      s = Long.toHexString( groupID);
      if ( groupID < 0 ) s = s.substring( 8, 16 );
      str += "            groupID      = " +          s + "\n";

      // Each slot is dereferenced, so every path must already be set. A path with a blank serial
      // number is skipped only while state is 0.
      for ( int i = 0; i < paths.length; i++ )
      {
        if ( ! (paths[i].serialNumber.trim().equals( "" ) && state == 0 ))
        {
          str += "            paths[" + i + "] = " + paths[i];
        }
      }

      return str;
   }

   boolean noGroup()
   {
      // A group ID of 0, or one whose low byte is 0xff, counts as no group. For example, 0x1ff has
      // no group, but 0x100 does.
      if ( groupID == 0 || ((groupID & 0xffl) == 0xffl ) )
      {
         return true;
      }
      return false;
   }

   boolean sameGroup( LunData other )
   {
      // When this LUN has no group, the result is false even if the other's groupID is identical.
      if ( noGroup() ) return false;

      if (groupID == other.groupID)
         return true;
      else
         return false;
   }

   //
   // Compare two lunData's and return true if they're not the same.
   //
   public boolean changed( LunData presLunData )
   {
        int i;
        boolean changed = false;

        // Short-circuit OR skips the remaining comparisons once one difference is found. The
        // object calls below need devInfo, path and the IDs to be non-null on both sides.
        changed = changed || ( state != presLunData.state );
        changed = changed || ( rdHandle != presLunData.rdHandle );
        changed = changed || ( groupID != presLunData.groupID );
        
        changed = changed || devInfo.changed( presLunData.devInfo );
        changed = changed || path.changed( presLunData.path );
        changed = changed || RDPath.changed( paths, presLunData.paths );
        changed = changed || subsysID.changed( presLunData.subsysID );
        changed = changed || lunID.changed( presLunData.lunID );

        return( changed );
   }

   /**
    * offset is a local copy, so the caller never sees how far decoding went. One record spans
    * 8+8+4+4+4*2+32+32+8+8*80 = 744 positions, and the caller must step by that amount to reach
    * the next record.
    */
   public void setData( String raw, int offset )
   {
      //
      // now we decode the returned value.
      //
      state     = BinUtil.getLong(  raw, offset );
      offset += 8;
      rdHandle  = BinUtil.getLong(  raw, offset );
      offset += 8;
      
      short devType = BinUtil.getShort(  raw, offset );
      // A short is read here, but offset moves on by 4, so each short field occupies 4 positions
      // in raw.
      offset += 4;
      short devClass= BinUtil.getShort(  raw, offset );
      offset += 4;

      devInfo = new DeviceInfo( devType, devClass );

      byte port = BinUtil.getByte(  raw, offset );
      // Each single-byte field takes 2 positions.
      offset += 2;
      byte bus = BinUtil.getByte(  raw, offset );
      offset += 2;
      byte target = BinUtil.getByte(  raw, offset );
      offset += 2;
      byte lun = BinUtil.getByte(  raw, offset );
      offset += 2;
      
      path      = new Path( port, bus, target, lun);

      // Only 16 positions are passed to SubSysID, but 32 are skipped before the LUN ID.
      subsysID = new SubSysID( raw.substring( offset, offset + 16 ) );
      offset += 32;

      lunID = new LunID( raw.substring( offset, offset + 32 ) );
      offset += 32;

      groupID   = BinUtil.getLong(  raw, offset );
      offset += 8;

      for ( int i = 0; i < DECRAID_MAX_PATHS; i++ )
      {
         // Fresh RDPath objects replace any existing ones on each call, and each one consumes 80
         // positions of raw.
         paths[i] = new RDPath( theApp );
         paths[i].setData( raw, offset );
         offset += 80;    // that's how big an RDPath is...
      }
   }
}
