//************************************************************************
// Class to represent Path (RDM)
//************************************************************************
public class 
RDPath
{
    public PathState pathState;
    public Path      path;
    public String    serialNumber;
    public long      controllerID;
    public long      portID;
    public long      portDevObjPtr;
    public long      errorFilter;
    public static final int SN_SIZE = 16;
    
    private int numEaten;
    private ClientApp theApp;
    
    RDPath(ClientApp theClientApp) { theApp = theClientApp; }
    
    public String
    toString()
    {
        String ret = new String ("\tRDPath:\n") ;
        ret += "                pathState      = " + pathState + "\n";
        ret += "                path           = " + path + "\n";
        ret += "                serialNumber   = " + serialNumber + "\n";
        ret += "                controllerID   = " + controllerID + "\n";
        ret += "                portID         = " + portID + "\n";
        ret += "                portDevObjPtr  = " + portDevObjPtr + "\n";
        ret += "                errorFilter    = " + errorFilter + "\n";
        
        return ret;
    }

    public boolean
    isValid() 
    {
       return (!serialNumber.trim().equals("") ||
                pathState.mode != 0);
    }
    
    public static boolean changed(RDPath [] pathList1, 
                                 RDPath [] pathList2)
    {
        boolean change = false;
        
        for (int i = 0; i < pathList1.length && !change; i++)
        {
            change =
            (change                                              ||
             (pathList1[i].controllerID  != pathList2[i].controllerID)  ||
             (pathList1[i].portID        != pathList2[i].portID)        ||
             (pathList1[i].errorFilter   != pathList2[i].errorFilter)   ||
             (pathList1[i].path.changed(pathList2[i].path))             ||
             
             (!pathList1[i].serialNumber.equals(pathList2[i].serialNumber)) ||
             pathList1[i].pathState.changed(pathList2[i].pathState)
            );
            
        }
        return change;
    }
    
    public int
    getNumEaten() { return numEaten; }
    
    //----------------- Binary Byte Interface Functions ----------------------
    /*
     * The following method decodes this compound object from a series
     * of bytes. Each object decodes its entire data width in one step,
     * and higher level objects chain together the lower level ones.
     */
    
    public void 
    setData(String data, int offset)
    {
        int total = 0;
        int i = offset;
        long lData = 0;
        
            // first grab the path state
        lData   = BinUtil.getLong(data,i);
        i += 8; total += 8;
        pathState = new PathState(lData, theApp);
        byte port    = BinUtil.getByte(data,i);
          // skip over unused byte
        i += 2; total += 2;
        byte bus     = BinUtil.getByte(data,i);
          // skip over unused byte
        i += 2; total += 2;
        byte target  = BinUtil.getByte(data,i);
          // skip over unused byte
        i += 2; total += 2;
        byte lun     = BinUtil.getByte(data,i);
          // skip over unused byte
        i += 2; total += 2;
        path = new Path(port, bus, target, lun);
                          
        // get the serial Number
        byte sn_ascii[] = new byte[SN_SIZE];
        for(int jj = 0; jj < SN_SIZE; jj++) { 
	  sn_ascii[jj]   = BinUtil.getByte(data,i);
          i += 2; total += 2;
        }
        serialNumber = new String(sn_ascii);

        // now the controller id
        controllerID = BinUtil.getLong(data,i);    
        path.slot = (int) controllerID;
        i += 8; total += 8;
        
        // now the port id
        portID       = BinUtil.getLong(data,i);
        i += 8; total += 8;
        
        // now the port Dev. Object pointer (Dont care)
        portDevObjPtr = BinUtil.getLong(data,i);
        i += 8; total += 8;
        
        // now the path error filter.
        errorFilter = BinUtil.getLong(data,i);
        i += 8; total += 8;
        numEaten = total;
    }

    
    //------------------------------------------------------------------------
}
