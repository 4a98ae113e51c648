/*
 * Client side of a request/reply exchange with an agent process, holding the host, port, password,
 * agent API version and the last error. Each request method builds name/value pairs and sends them
 * through the abstract sendCommand or sendCommandPid hook, where a null return means nothing was
 * sent. It then reads the reply with readMsg or readBinaryMsg and calls closeDown, so each call is
 * one whole exchange. In a text reply the status sits between the first two '|' characters:
 * checkStatus tests it for SUCCESS, getStatus copies a failure into errorString, and stripResponse
 * passes the rest to a parser. Binary replies are read in timed chunks on a helper thread, and
 * breakEm can abort one through the shared waiting field.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

/**
  * Communication with the agent.
  */

public abstract class ClientComm
{
    // these are protected so that subclasses can set them
    protected String hostName;
    protected int remotePort;
    protected int processID;
    protected String strPassWord;
    /**
     * Used for the initial error labels, for building SubsysConfigData and for showing a password
     * error when a binary reply reports a failed validation.
     */
    protected ClientApp theApp;
    /**
     * Holds the last failure text. The text request methods write it only on failure, so after a
     * success it can still hold an older message; readBinaryMsg clears it to null at the start of
     * each read.
     */
    protected String errorString;
    protected String errorType;
    /**
     * Supplies the localized timeout and network error texts used by readBinaryMsg; the
     * constructor's initial labels come from theApp.resource instead.
     */
    protected ResourceBundle resource;
    protected int apiVersion;   // agent's API version
    protected volatile Thread waiting;   // the thread waiting for a reply, null between waits

    protected static final String CONNECT_ERROR = "Error connecting to ";

    /**
     * Codes in this group, and killAgent's 900, go through sendCommand; every other code that a
     * method here sends goes through sendCommandPid.
     */
    protected static final int AGENT_REPORT_DEV_TEAM = 7;
    protected static final int AGENT_REPORT_AGENT_VERSION_INFORMATION = 100;
    protected static final int AGENT_REPORT_SERVER_INFORMATION = 101;
    protected static final int AGENT_REPORT_STORAGE_INFORMATION = 102;
    protected static final int AGENT_REPORT_CURRENT_OVERALL_STATUS = 103;

    protected static final int AGENT_ENABLE_AUTO_FAIL_BACK = 486;
    protected static final int AGENT_DISABLE_AUTO_FAIL_BACK = 487;
    protected static final int AGENT_REPORT_CONFIG_DATA = 488;
    protected static final int AGENT_REPORT_SUBSYSTEM_CONFIGURATION = 489;
    protected static final int AGENT_REPORT_STATE_CHANGE = 490;
    protected static final int AGENT_ENABLE_LOAD_DISTRIBUTION = 491;
    protected static final int AGENT_DISABLE_LOAD_DISTRIBUTION = 492;
    protected static final int AGENT_ENABLE_PATH_VERIFY = 493;
    protected static final int AGENT_DISABLE_PATH_VERIFY = 494;
    protected static final int AGENT_SET_PATH_MODE = 495;
    protected static final int AGENT_SET_OWNER = 496;
    protected static final int AGENT_REPAIR_LUN_PATH = 497;
    protected static final int AGENT_TEST_LUN_PATH = 498;
    protected static final int AGENT_REPORT_LUN_CHANGED_DATA = 499;
    protected static final int AGENT_REFRESH_DRIVE_LABELS = 500;

    protected static final int AGENT_KILL_AGENT = 900;

    protected static final int AGENT_CLEANUP_LUN = 461;
    protected static final int AGENT_REMOVE_LUN = 462;
    protected static final int AGENT_ADD_LUN = 463;
    protected static final int AGENT_RESYNC = 464;
    protected static final int AGENT_GET_PERFORMANCE_DATA = 465;
    protected static final int AGENT_SET_STATE = 466;
    protected static final int AGENT_SET_PATH_MODE_EX = 467;
    protected static final int AGENT_REPORT_CONFIG_DATA_EX = 468;
    protected static final int AGENT_REPORT_SUBSYSTEM_CONFIGURATION_EX = 469;
    protected static final int AGENT_REPAIR_LUN_PATH_EX = 477;
    protected static final int AGENT_TEST_LUN_PATH_EX = 478;
    protected static final int AGENT_GET_SUPPORTED_VALUES = 479;

    /**
     * Marks the end of a text reply. parseSupportedValues cuts the payload at this marker, and
     * checkStatus and getStatus accept its leading '<' as the end of a status field.
     */
    protected static final String MSG_DELIM = "<EoM>";

    // Timeout set to 5 minutes
    protected static final long timeout = 300000;
    
    ClientComm (String strAddressInit, int portInit, String strPassWordInit, ResourceBundle bundle, ClientApp theApp)
    {
        hostName = strAddressInit;
        remotePort = portInit;
        strPassWord = strPassWordInit;
        // nextInt excludes its bound, so the value lies in 0..32766; it is drawn once per
        // instance.
        processID = new Random().nextInt(Short.MAX_VALUE);
        this.resource = bundle;
        // The initial labels are read through the theApp argument, not the bundle, so theApp must
        // be non-null here.
        errorString = theApp.resource.getString("LABEL_NONE");
        errorType = theApp.resource.getString("LABEL_UNKNOWN2");
        // Stays 0 until reportConfigData, reportConfigDataEx or setApiVersion stores a value;
        // reportSubsystemConfig passes whatever it holds to the parser.
        apiVersion = 0;
        this.theApp = theApp;
    }

    /**
     * Return version of agent's API.
     *
     * @return version of agent's API
     */
    public int getApiVersion ()
    {
        return apiVersion;
    }

    /**
     * Set version of agent's API.
     */
    public void setApiVersion (int value)
    {
        apiVersion = value;
    }
    
    public void setPassword (String strPW)
    {
        strPassWord = strPW;
    }

    public String getPassword ()
    {
        return (strPassWord);
    }

    public String getError ()
    {
        return (errorString);
    }

    public String getErrorType ()
    {
        return (errorType);
    }

    // this section consists of methods that must be overriden
    public abstract String getInternetAddress();

    public abstract Object sendMsg(String msg);

    public abstract String readMsg(Object recvSocket);

    public abstract boolean closeDown();

    /**
     * Breaks the exchange in progress (the refresh dialog's cancel): the thread waiting for the
     * reply is interrupted, so its wait ends and the exchange fails.
     */
    public void breakEm()
    {
        // Copied to a local so that readWithTimeout clearing the field between the null check and
        // the interrupt cannot cause a NullPointerException.
        Thread t = waiting;
        if (t != null)
            t.interrupt();
    }

    public abstract Object sendCommand(int command, String[][] parameters);

    public abstract Object sendCommandPid(int command, String[][] parameters);

    /**
    * Get data on the development team.
    *
    * @return status line or empty string on error.
    */
    public String reportDevTeam()
    {
        // When sendCommand returns null the empty string comes back. Otherwise the raw reply is
        // returned with its status field included, because no status check is made here. closeDown
        // runs in both cases.
        Object socketReturn;
        String receive = "";
        // An empty array sends the command code with no name/value pairs.
        socketReturn = sendCommand(AGENT_REPORT_DEV_TEAM, new String[0][0]);
        if (socketReturn != null)
            receive = readMsg(socketReturn);
        closeDown();
        return receive;
    }

    /**
    * Get agent version information.
    *
    * @return status line or empty string on error.
    */
    public String reportAgentVersionInfo()
    {
        Object socketReturn;
        String receive = "";
        socketReturn = sendCommand(AGENT_REPORT_AGENT_VERSION_INFORMATION, new String[0][0]);
        if (socketReturn != null)
            receive = readMsg(socketReturn);
        closeDown();
        return receive;
    }

    /**
    * Get server information.
    *
    * @return status line or empty string on error.
    */
    public String reportServerInfo()
    {
        Object socketReturn;
        String receive = "";
        socketReturn = sendCommand(AGENT_REPORT_SERVER_INFORMATION, new String[0][0]);
        if (socketReturn != null)
            receive = readMsg(socketReturn);
        closeDown();
        return receive;
    }

    /**
    * Get storage information.
    *
    * @return status line or empty string on error.
    */
    public String reportStorageInfo()
    {
        Object socketReturn;
        String receive = "";
        socketReturn = sendCommand(AGENT_REPORT_STORAGE_INFORMATION, new String[0][0]);
        if (socketReturn != null)
            receive = readMsg(socketReturn);
        closeDown();
        return receive;
    }

    /**
    * Get current status of subsystem.
    *
    * @return status line or empty string on error.
    */
    public String reportCurrentStatus(String strSubId)
    {
        // The subsystem id travels as a single SubId pair.
        String parameters[][] = new String[1][2];
        parameters[0][0] = new String("SubId");
        parameters[0][1] = strSubId;
        Object socketReturn;
        String receive = "";
        socketReturn = sendCommand(AGENT_REPORT_CURRENT_OVERALL_STATUS, parameters);
        if (socketReturn != null)
            receive = readMsg(socketReturn);
        closeDown();
        return receive;
    }

    /**
     * Enable/disable auto failback.
     *
     * @param enable indicates whether auto failback should be enabled or disabled
     * @return true if successful,
     *         false otherwise, error in this.errorString
     */
    public boolean setAutoFailback (boolean enable)
    {
        String[][] parameters = new String[0][0];
        Object socketReturn;
        boolean boolStatus;

        if (enable)
            socketReturn = sendCommandPid(AGENT_ENABLE_AUTO_FAIL_BACK, parameters);
        else
            socketReturn = sendCommandPid(AGENT_DISABLE_AUTO_FAIL_BACK, parameters);

        boolStatus = false;
        // Success needs both a sent command and a SUCCESS status. A send failure returns false and
        // leaves errorString unchanged; only a bad status overwrites it.
        if (socketReturn != null) {
            boolStatus = true;

            String receive = readMsg(socketReturn);
            if (!checkStatus(receive)) {
                errorString = getStatus(receive);
                boolStatus = false;
            }
        }
        closeDown();
        return boolStatus;
    }

    /**
     * Get agent configuration.
     *
     * @return AgentConfigData object,
     *         null on error, errorString will retrieve error
     */
    public AgentConfigData reportConfigData ()
    {
        Object socketReturn;
        String receive;
        AgentConfigData data = null;

        socketReturn = sendCommandPid(AGENT_REPORT_CONFIG_DATA, new String[0][0]);
        if (socketReturn != null) {
            receive = readMsg(socketReturn);
            if (checkStatus(receive)) {
                // Only the text after the second '|' reaches the parser. Any parse exception
                // yields null, resets apiVersion to 0 and becomes errorString.
                receive = stripResponse(receive);
                try {
                    data = new AgentConfigData(receive);
                    // reportSubsystemConfig later reads the version stored here, so the
                    // configuration report has to come first for that parser to see a nonzero
                    // version.
                    apiVersion = data.apiVersion;
                }
                catch(Exception e) {
                    data = null;
                    apiVersion = 0;
                    errorString = e.toString();
                }
            }
            else
                errorString = getStatus(receive);
        }
        closeDown();
        return data;
    }

    /**
     * Get agent configuration for binary protocol.
     *
     * @return AgentConfigData object,
     *         null on error, errorString will retrieve error
     */
    public AgentConfigData reportConfigDataEx ()
    {
        Object socketReturn = null;
        String[][] parameters = new String[0][0];
        AgentConfigData data = null;

        socketReturn = sendCommandPid(AGENT_REPORT_CONFIG_DATA_EX, parameters);
        if(socketReturn != null)
        {
            // A null message from a failed or timed-out read leaves data null; errorString then
            // holds the reason that readBinaryMsg recorded. Unlike the text path, exceptions from
            // the constructor are not caught here.
            byte[] msg = readBinaryMsg(socketReturn);
            if(msg != null)
            {
                data = new AgentConfigData(msg);
                apiVersion = data.apiVersion;
            }
        }
        closeDown();
        return data;
    }

    /**
     * Get subsystem configuration.
     *
     * @return SubsysConfigData object,
     *         null on error, errorString will retrieve error
     */
    public SubsysConfigData reportSubsystemConfig (String subId)
    {
        Object socketReturn;
        String receive;
        SubsysConfigData data = null;

        String[][] parameters = new String[1][2];
        parameters[0][0] = new String("SubId");
        parameters[0][1] = subId;

        socketReturn = sendCommandPid(AGENT_REPORT_SUBSYSTEM_CONFIGURATION, parameters);
        if (socketReturn != null) {
            receive = readMsg(socketReturn);
            if (checkStatus(receive)) {
                receive = stripResponse(receive);
                try {
                    // apiVersion is whatever the last configuration report or setApiVersion
                    // stored, and 0 before either has run.
                    data = new SubsysConfigData(receive, apiVersion, theApp);
                }
                catch (Exception e) {
                    data = null;
                    errorString = e.toString();
                }
            }
            else
                errorString = getStatus(receive);
        }
        closeDown();
        return data;
    }

    /**
     * Get subsystem configuration for binary protocol.
     *
     * @return SubsysConfigData object,
     *         null on error, errorString will retrieve error
     */
    public SubsysConfigData reportSubsystemConfigEx (String subId)
    {
        Object socketReturn = null;
        String[][] parameters = new String[1][2];
        parameters[0][0] = new String("SubId");
        parameters[0][1] = subId;

        SubsysConfigData data = null;
        socketReturn = sendCommandPid(AGENT_REPORT_SUBSYSTEM_CONFIGURATION_EX, parameters);
        if(socketReturn != null)
        {
            byte[] msg = readBinaryMsg(socketReturn);
            if(msg != null)
                data = new SubsysConfigData(msg, theApp);
        }
        closeDown();
        return data;
    }

    /**
     * Get state change data.
     *
     * @return string containing the state change data,
     *         empty string on error, errorString will retrieve error
     */
    public String reportStateChange ()
    {
        Object socketReturn;
        String returnValue = "";

        socketReturn = sendCommandPid(AGENT_REPORT_STATE_CHANGE, new String[0][0]);
        if (socketReturn != null) {
            String receive = readMsg(socketReturn);
            // On success the text after the second '|' is returned, still ending in the message
            // delimiter.
            if(checkStatus(receive))
                returnValue = stripResponse(receive);
            else
                errorString = getStatus(receive);
        }
        closeDown();
        return returnValue;
    }

    /**
     * Enable/disable load distribution.
     *
     * @param enable true to enable,
     *               false to disable
     * @return true if successful,
     *         false otherwise, error in this.errorString
     */
    public boolean setLoadDistribution (boolean enable)
    {
        Object socketReturn;
        boolean boolStatus;
        String[][] parameters = new String[0][0];

        if(enable)
            socketReturn = sendCommandPid(AGENT_ENABLE_LOAD_DISTRIBUTION, parameters);
        else
            socketReturn = sendCommandPid(AGENT_DISABLE_LOAD_DISTRIBUTION, parameters);

        boolStatus = false;
        if(socketReturn != null)
        {
            boolStatus = true;

            String receive = readMsg(socketReturn);
            if(!checkStatus(receive))
            {
                boolStatus = false;
                errorString = getStatus(receive);
            }
        }
        closeDown();
        return boolStatus;
    }

/**
  * Enable/disable path verification.
  *
  * @return true if successful,
  *         false otherwise, error in this.errorString
  */

    public boolean setPathVerify (boolean enable)
    {
        String[][] parameters = new String[0][0];
        Object socketReturn;
        boolean boolStatus;


        if (enable)
            socketReturn = sendCommandPid(AGENT_ENABLE_PATH_VERIFY, parameters);
        else
            socketReturn = sendCommandPid(AGENT_DISABLE_PATH_VERIFY, parameters);

        boolStatus = false;
        if (socketReturn != null) {
            boolStatus = true;

            String receive = readMsg(socketReturn);
            if (!checkStatus(receive)) {
                errorString = getStatus(receive);
                boolStatus = false;
            }
        }
        closeDown();
        return boolStatus;
    }

/**
  * Set Path Mode.
  *
  * @return true if successful,
  *         false otherwise, error in this.errorString
  */

    public boolean setPathMode (long lunHandle, long preferredPaths, long alternatePaths, long offlinePaths)
    {
        boolean boolStatus;
        String[][] parameters = new String[4][2];
        parameters[0][0] = new String("LunHandle");
        // The handle is sent as hex and each path mask as a string of binary digits; for example,
        // preferredPaths 5 becomes "101" and lunHandle 255 becomes "ff".
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("PrefPath");
        parameters[1][1] = Long.toBinaryString(preferredPaths);
        parameters[2][0] = new String("AltPath");
        parameters[2][1] = Long.toBinaryString(alternatePaths);
        parameters[3][0] = new String("OffPath");
        parameters[3][1] = Long.toBinaryString(offlinePaths);

        Object socketReturn = sendCommandPid(AGENT_SET_PATH_MODE, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;

        closeDown();
        return boolStatus;
    }

    public boolean setOwner (long lunHandle, String serialNum)
    {
        boolean boolStatus;
        String[][] parameters = new String[2][2];
        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("SerialNum");
        // The serial number is sent unchanged, next to the hex handle.
        parameters[1][1] = serialNum;

        Object socketReturn = sendCommandPid(AGENT_SET_OWNER, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;
        closeDown();

        return boolStatus;
    }

/**
  * Repair LUN path.
  *
  * @return true if successful,
  *         false otherwise, error in this.errorString
  */

    public boolean repairLUNPath (long lunHandle, long preferredPaths)
    {
        boolean boolStatus;
        String[][] parameters = new String[2][2];
        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("PrefPath");
        parameters[1][1] = Long.toBinaryString(preferredPaths);

        Object socketReturn = sendCommandPid(AGENT_REPAIR_LUN_PATH, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;

        closeDown();

        return boolStatus;
    }

    public boolean repairLUNPathEx (long lunHandle, int index)
    {
        boolean boolStatus;
        String[][] parameters = new String[2][2];
        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("Index");
        // This form names the path by its decimal index, where repairLUNPath sends a binary mask.
        parameters[1][1] = Integer.toString(index);

        Object socketReturn = sendCommandPid(AGENT_REPAIR_LUN_PATH_EX, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;

        closeDown();

        return boolStatus;
    }

/**
  * Test LUN path.
  *
  * @return true if successful,
  *         false otherwise, error in this.errorString
  */

    public boolean testLUNPath (long lunHandle, long preferredPaths)
    {
        boolean boolStatus;

        String[][] parameters = new String[2][2];
        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("PrefPath");
        parameters[1][1] = Long.toBinaryString(preferredPaths);

        Object socketReturn = sendCommandPid(AGENT_TEST_LUN_PATH, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;

        closeDown();

        return boolStatus;
    }

    public boolean testLUNPathEx (long lunHandle, int index)
    {
        boolean boolStatus;

        String[][] parameters = new String[2][2];
        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("Index");
        // As in repairLUNPathEx, the path is named by its decimal index and not by a mask.
        parameters[1][1] = Integer.toString(index);

        Object socketReturn = sendCommandPid(AGENT_TEST_LUN_PATH_EX, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }
        else
            boolStatus = false;

        closeDown();

        return boolStatus;
    }

/**
  * Get lun changed data.
  *
  * @return LUN changed data, the raw response if the status check fails.
  */

    public String reportLUNChangedData ()
    {
        Object socketReturn;
        String receive = "";

        socketReturn = sendCommandPid(AGENT_REPORT_LUN_CHANGED_DATA, new String[0][0]);
        // If the command is not sent, the empty string is returned and errorString is left as it
        // was.
        if (socketReturn != null)
        {
            receive = readMsg(socketReturn);
            if(checkStatus(receive))
                receive = stripResponse(receive);
            else
                errorString = getStatus(receive);
        }
        closeDown();
        return receive;
    }

/**
  * Refresh drive labels
  *
  * @return true if successful,
  *         false otherwise, error in this.errorString
  */
    public boolean refreshDriveLabels ()
    {
        String[][] parameters = new String[0][0];
        boolean boolStatus;
        Object socketReturn = null;

        boolStatus = false;
        socketReturn = sendCommandPid(AGENT_REFRESH_DRIVE_LABELS, parameters);

        if (socketReturn != null)
        {
            boolStatus=true;
            String receive = readMsg(socketReturn);
            if (!checkStatus(receive))
            {
                boolStatus = false;
                errorString = getStatus(receive);
            }
        }
        closeDown();
        return boolStatus;
    }

/**
  * Delete a LUN.
  *
  * @return true if successful, false otherwise, error in this.errorString
  */

    public boolean deleteLun (String strSubId, long lunHandle)
    {
        String[][] parameters = new String[2][2];
        boolean boolStatus = false;
        Object socketReturn;

        parameters[0][0] = new String("SubId");
        parameters[0][1] = strSubId;
        parameters[1][0] = new String("LunHandle");
        parameters[1][1] = toUnsignedHexString(lunHandle);

        socketReturn = sendCommandPid(AGENT_REMOVE_LUN, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            if (checkStatus(receive))
                boolStatus = true;
            else
                errorString = getStatus(receive);
        }

        closeDown();
        return boolStatus;

    }

/**
  * Add a LUN.
  *
  * @return true if successful, false otherwise, error in this.errorString
  */

    public boolean addLun (String subId, String orderPairStr, int scsiId, int scsiLun)
    {
        String[][] parameters = new String[4][2];
        boolean boolStatus = false;

        parameters[0][0] = "SubId" ;
        parameters[0][1] = subId;

        parameters[1][0] = "LunHandle";
        // orderPairStr is sent unchanged as LunHandle, whereas the other methods hex-encode a long
        // handle; scsiId is sent under Index and scsiLun under Level.
        parameters[1][1] = orderPairStr;

        parameters[2][0] = "Index";
        parameters[2][1] = Integer.toString(scsiId);

        parameters[3][0] = "Level";
        parameters[3][1] = Integer.toString(scsiLun);

        Object socketReturn = sendCommandPid(AGENT_ADD_LUN, parameters);
        if (socketReturn != null)
        {
          String receive = readMsg(socketReturn);
          if (checkStatus(receive))
            boolStatus = true;
          else
            errorString = getStatus(receive);
        }

        closeDown();
        return boolStatus;
    }

/**
  * Clean up a LUN.
  *
  * @return true if successful, false otherwise, error in this.errorString
  */
    public boolean cleanupLun (String subId, long lunHandle)
    {
        String[][] parameters = new String[2][2];
        boolean boolStatus = false;

        parameters[0][0] = "SubId";
        parameters[0][1] = subId;

        parameters[1][0] = "LunHandle";
        parameters[1][1] = toUnsignedHexString(lunHandle);

        Object socketReturn = sendCommandPid(AGENT_CLEANUP_LUN, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
              errorString = getStatus(receive);
        }

        closeDown();
        return boolStatus;
    }

/**
  * Set state.
  *
  * @return true if successful, false otherwise, error in this.errorString
  */

    public boolean setState (int setting, int scope, String target, int value, int flag)
    {
        String[][] parameters = new String[5][2];
        boolean boolStatus = false;

        // The agent field names do not follow the argument names: setting is Type, scope is
        // Level, target is Key, value is Index and flag is Flag.
        parameters[0][0] = new String("Type");
        parameters[0][1] = Integer.toString(setting);
        parameters[1][0] = new String("Level");
        parameters[1][1] = Integer.toString(scope);
        parameters[2][0] = new String("Key");
        parameters[2][1] = target;
        parameters[3][0] = new String("Index");
        parameters[3][1] = Integer.toString(value);
        parameters[4][0] = new String("Flag");
        parameters[4][1] = Integer.toString(flag);

        Object socketReturn = sendCommandPid(AGENT_SET_STATE, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }

        closeDown();
        return boolStatus;
    }

    /**
     * Set path mode.
     *
     * @param lunHandle WWN of LUN
     * @param type component to modify
     * @param subType type of component (transport type)
     * @param instance instance of type (instance of transport type)
     * @param setting true to set, false to clear
     * @return true if successful, false otherwise, error in this.errorString
     */
    public boolean setPathModeEx (long lunHandle, int type, int subType, int instance, boolean setting)
    {
        String[][] parameters = new String[5][2];
        boolean boolStatus = false;

        parameters[0][0] = new String("LunHandle");
        parameters[0][1] = toUnsignedHexString(lunHandle);
        parameters[1][0] = new String("Type");
        parameters[1][1] = Integer.toString(type);
        // subType is sent under Level and instance under Index, and the boolean becomes Flag "1"
        // or "0".
        parameters[2][0] = new String("Level");
        parameters[2][1] = Integer.toString(subType);
        parameters[3][0] = new String("Index");
        parameters[3][1] = Integer.toString(instance);
        parameters[4][0] = new String("Flag");
        if(setting)
            parameters[4][1] = "1";
        else
            parameters[4][1] = "0";

        Object socketReturn = sendCommandPid(AGENT_SET_PATH_MODE_EX, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            boolStatus = checkStatus(receive);
            if(!boolStatus)
                errorString = getStatus(receive);
        }

        closeDown();
        return boolStatus;
    }

    /**
     * Get the supported values from the agent.
     *
     * @return vector of {Integer key, String value} pairs, null on error
     */
    public Vector getSupportedValues (int type, int level, String subsystemID)
    {
        String[][] parameters = new String[3][2];
        Vector values = null;

        parameters[0][0] = new String("Type");
        parameters[0][1] = Integer.toString(type);
        parameters[1][0] = new String("Level");
        parameters[1][1] = Integer.toString(level);
        parameters[2][0] = new String("SubId");
        parameters[2][1] = subsystemID;

        Object socketReturn = sendCommandPid(AGENT_GET_SUPPORTED_VALUES, parameters);
        if(socketReturn != null)
        {
            String receive = readMsg(socketReturn);
            // A non-SUCCESS reply returns null without setting errorString. Exceptions from
            // parseSupportedValues are not caught, so they reach the caller.
            if(checkStatus(receive))
                values = parseSupportedValues(receive);
        }

        closeDown();
        return values;
    }
    
    /**
     * Parse the supported values from the agent's response.
     */
    public static Vector parseSupportedValues(String response)
    {
        Vector values = new Vector();
        // The search for '|' starts at index 2, so it passes the separator after a one-character
        // first field and stops after the status. For example, "0|SUCCESS|2|5|abc|7|def<EoM>"
        // becomes "2|5|abc|7|def<EoM>".
        response = response.substring(response.indexOf("|", 2) + 1);    // skip over the status message
        // If the reply has no delimiter, indexOf returns -1 and substring throws.
        response = response.substring(0, response.indexOf(MSG_DELIM));

        // The trailing '|' lets the last value be found by the same indexOf step as the others, so
        // "2|5|abc|7|def" becomes "2|5|abc|7|def|".
        response = response + "|";
        String components;
        int currentIndex;
        int count, key;
        StringBuffer value;

        // get number of components
        currentIndex = response.indexOf("|");
        components = response.substring(0, currentIndex);
        response = response.substring(currentIndex);
        // The count comes before the first '|', and the remainder keeps that '|' as its first
        // character. A count of 0 gives an empty vector; a non-numeric count throws
        // NumberFormatException.
        count = Integer.parseInt(components);

        // Each pass starts with response beginning at a '|'. Tracing "|5|abc|7|def|": key 5 and
        // value "abc" leave "|7|def|"; then key 7 and value "def" leave "|", and the count reaches
        // 0.
        while(count > 0)
        {
            Object[] keyValue = new Object[2];

            // get key
            currentIndex = response.indexOf("|", 1);
            key = Integer.parseInt(response.substring(1, response.indexOf("|", 1)));
            
            // get value
            value = new StringBuffer();
            response = response.substring(currentIndex + 1);
            currentIndex = response.indexOf("|");
            value.append(response.substring(0, currentIndex));
            
            response = response.substring(currentIndex);
            
            // Each element is an Object[2] holding an Integer key and a String value.
            keyValue[0] = new Integer(key);
            keyValue[1] = value.toString();
            values.add(keyValue);
            
            count--;
        }
        
        return values;
    }

/**
  * Get performance data.
  * Not implemented.
  */

    public void getPerformanceData ()
    {
    }

/**
  * Tells agent to perform a resync.
  *
  * @return true if the command was sent, false otherwise
  */

    public boolean clientResync ()
    {
        String[][] parameters = new String[0][0];
        boolean boolStatus;
        Object socketReturn = null;

        boolStatus = false;
        socketReturn = sendCommandPid(AGENT_RESYNC, parameters);

        if (socketReturn != null)
        {
            // The reply is read but its status is never checked, so true means only that the
            // command was sent.
            readMsg(socketReturn);
            boolStatus = true;
        }
        closeDown();

        return boolStatus;
    }
/**
  * Kill the agent.
  *
  * @return true if agent killed successfully, error in this.errorString otherwise.
  */

    public boolean killAgent ()
    {
        String[][] parameters = new String[0][0];
        Object socketReturn;
        boolean boolStatus;

        socketReturn = sendCommand(AGENT_KILL_AGENT, parameters);
        boolStatus = false;
        if (socketReturn != null) {
            boolStatus = true;
            String receive = readMsg(socketReturn);
            if (!checkStatus(receive)) {
                boolStatus = false;
                errorString = getStatus(receive);
            }
        }
        closeDown();
        return boolStatus;
    }

    /**
     * Success means the text between the first '|' and the next '|', or the next '<' when there is
     * no second '|', contains SUCCESS. For example, "0|SUCCESS|abc<EoM>" and "0|SUCCESS<EoM>"
     * pass, while "0|ERROR<EoM>", null and a reply without '|' fail.
     */
    private boolean checkStatus (String szStatus)
    {
        int first = -1;
        int second = -1;

        if (szStatus == null) return false;
        else if (szStatus == "") return false;

        first = szStatus.indexOf('|');
        if(first < 0)
            return false;

        second = szStatus.indexOf('|', first + 1);
        if(second < 0)
        {
            // no second '|', the status ends at the message delimiter
            second = szStatus.indexOf('<', first + 1);
            if(second < 0)
                return false;
        }

        if(szStatus.substring(first + 1, second).indexOf("SUCCESS") < 0)
            return false;

        return true;
    }

    /**
     * Cuts a reply down to at most 30 characters for use in an error message.
     */
    private String getSub (String str)
    {
        return (str.substring(0, Math.min(str.length()-1, 30)));
    }

    /**
     * Extracts the same status field that checkStatus tests, so "0|ERROR: busy<EoM>" yields
     * "ERROR: busy". A reply that lacks the field yields a malformed-response message, or its own
     * shortened text when it contains INFORMATION:.
     */
    private String getStatus (String szStatus)
    {
        int first = -1;
        int second = -1;

        if (errorString != null) return errorString;

        if (szStatus == null)
            return (new String("Status Not available"));

        first = szStatus.indexOf('|');
        if(first < 0) {
            if (szStatus.indexOf("INFORMATION:") != -1)
                return (new String(getSub(szStatus)));
            else
                return (new String("Malformed response (no '|' found): " + getSub(szStatus)));
        }

        second = szStatus.indexOf('|', first + 1);
        if(second < 0) 
          second = szStatus.indexOf('<', first + 1);
          
        if(second < 0) {
            if (szStatus.indexOf("INFORMATION:") != -1)
                return (new String(getSub(szStatus)));
            else
                return (new String("Malformed response (no <EoM>): " + getSub(szStatus)));
        }

        return szStatus.substring(first + 1, second);
    }

    private boolean checkBinaryStatus (byte[] msg)
    {
        boolean errorOccured = false;
        String statusMsg = new String(msg, 0, 30);

        return errorOccured;
    }

    private String getBinaryStatus (byte[] msg)
    {
        return null;
    }

    /**
     * Returns everything after the second '|' with the delimiter kept, so "0|SUCCESS|abc<EoM>"
     * gives "abc<EoM>". With only one '|' the second search returns -1 and the whole reply comes
     * back.
     */
    private String stripResponse (String szResponse)
    {
        int first = -1;
        int second = -1;

        first = szResponse.indexOf('|');
        second = szResponse.indexOf('|',first+1);
        szResponse = szResponse.substring(second+1);

        return szResponse;
    }

    /**
     * A non-negative value gives plain lowercase hex with no padding, such as 255 giving "ff". A
     * negative value's 16-digit form is cut to its last eight digits, its low 32 bits, so -1 gives
     * "ffffffff".
     */
    private String toUnsignedHexString (long value)
    {
        String hex = Long.toHexString(value);
        if(value < 0)
            hex = hex.substring(8, 16);
        return hex;
    }

    /**
     * read message from InputStream and return it as a Binary.
     * A special message in the string will inform us of error
     */
    public byte [] readBinaryMsg(Object obj)
    {
	int ret = 0;
	byte [] reply = null;

	// Any argument that is not an InputStream, null included, returns null without touching
	// errorString.
	if(!(obj instanceof InputStream))
		return reply;

		InputStream in = (InputStream)obj;

	if(in != null) {
		// Both error fields are cleared, so a successful read leaves them null.
		errorString = null;
		errorType = null;
		String hdr = null;
		// The reply opens with a fixed 31-byte status header.
		int msglen = 31;
		byte[] buf = new byte[msglen];  // buffer for input data
		try {
				ret = readWithTimeout(in, buf, msglen, 0, timeout);
				if(ret == -2){ //timed-out
					errorString = (resource.getString("ERROR_TIMEOUT"));
					errorType = (resource.getString("ERROR_TYPE_NET"));
					try{ if(in != null) in.close();
					in = null;
					}catch(Exception e){}
				return reply;
				}
			// A read of fewer than 31 bytes, or -1 at end of stream, is reported as an empty
			// result.
			if ( ret != msglen) {
				errorString = (resource.getString("ERROR_EMPTY_RESULT"));
				errorType = (resource.getString("ERROR_TYPE_NET"));
		try{ if(in != null) in.close();
					in = null;
					}catch(Exception e){}
				return reply;
			}

			hdr = new String(buf);
			if(hdr.equals("Unknown error condition...")){
				try{ if(in != null) in.close();
					in = null;
					}catch(Exception e){}
				return reply;
			}
			else if ( hdr.indexOf("SUCCESS") == -1 ) { // received an error
				hdr = new String(buf);
				if ( hdr.indexOf("0|") != -1 ) { // error reported by the agent
					hdr = hdr.substring(2);
					errorType = "AGENT";
				} 
				else {
				    errorType = (resource.getString("LABEL_UNKNOWN2"));
				}
				errorString =  hdr;
				if(hdr.indexOf("Validation failed")>=0){
					theApp.showPasswordError(hostName);
				}
				try{ if(in != null) in.close();
  					in = null;
					}catch(Exception e){}
				return reply;
			}

			byte[] header = new byte[10];
			// HARDWIRED 10 = sizeof(longpair) + sizeof(short) !
			ret = readWithTimeout(in, header, 10, 0, timeout);
			if(ret == -2){ //timed-out
					errorString = (resource.getString("ERROR_TIMEOUT"));
					errorType = (resource.getString("ERROR_TYPE_NET"));
					try{ if(in != null) in.close();
					in = null;
					}catch(Exception e){}
				return reply;
				}

			//stream header - data size, uncompressed size, compression flag
			long streamSize = BinUtil.getBinaryLong(header, 0);
			long noCompLen = BinUtil.getBinaryLong(header, 4);
			int compressionFlag = BinUtil.getBinaryShort(header, 8);
			byte[] data = new byte[(int)streamSize+6];
			long numBytes = 0;
			ret = 0;
			
			// A single read can return fewer bytes than requested, so reads continue at offset
			// numBytes until streamSize bytes have arrived, each with its own full timeout. For
			// example, a streamSize of 100 delivered as 60 and then 40 ends after two calls.
			while ( numBytes < streamSize) {
					ret = readWithTimeout(in, data, streamSize - numBytes, numBytes, timeout);
					if(ret == -2){ //timed-out
					errorString = (resource.getString("ERROR_TIMEOUT"));
					errorType = (resource.getString("ERROR_TYPE_NET"));
					try{ if(in != null) in.close();
					in = null;
					}catch(Exception e){}
						return reply;
					}
				// A return of -1 at end of stream stops the loop and is reported below as an empty
				// result.
				if ( ret < 0 ) {
					break;
				}
				numBytes += ret;
			}
			if ( ret < 0 ) {
				errorString = (resource.getString("ERROR_EMPTY_RESULT"));
				errorType = (resource.getString("ERROR_TYPE_NET"));
				try{ if(in != null) in.close();
				in = null;
				}catch(Exception e){}
				return reply;
			}
			else{
					// Only a payload with flag 0 is returned. Any other flag yields null, and
					// errorString is still null from the start of the read.
					reply = decompressBuffer(data, streamSize, noCompLen, compressionFlag);
			}
		}
		catch (Exception e) {
			errorString = e.getLocalizedMessage();
			errorType = (resource.getString("ERROR_TYPE_NET"));
			try{ if(in != null) in.close();
					in = null;
			}catch(Exception err){}
			return reply;
		}
		finally {
			// The stream is closed on every exit, success included, so each binary reply uses the
			// stream once.
			try{ if(in != null) in.close();
					in = null;
			}catch(Exception err){}
		}
	}
	else if(errorString == null || errorString.equals("")) {
			errorString = (resource.getString("ERROR_EMPTY_RESULT"));
			errorType = (resource.getString("ERROR_TYPE_NET"));
	}
	return reply;
    }

    private byte [] decompressBuffer(byte [] temp, long streamSize, long noCompLen, int compressionFlag)
    {
	if (compressionFlag == 0) { // no data compression
		return temp;
	}
	else { // compressed data is not supported
	   return null;
	}
    }

    /**
     * Reads up to expected bytes into reply at offset n on a separate
     * thread; returns the number read, or -2 on failure or time-out.
     */
    protected int readWithTimeout(InputStream is, byte [] reply,
                                long expected, long n, long timeout)
    {
        boolean interrupted = false;
        // The read runs on its own thread so the caller can bound it with join(timeout) and can be
        // interrupted by breakEm.
        ReadThread rt = new ReadThread(this,is,reply,n,expected,timeout);
        rt.start(); //start the asynchronous read

        // The field is set only for the length of the join, so breakEm interrupts this wait and
        // not later work on the same thread.
        waiting = Thread.currentThread();
        try {
            rt.join(timeout); //Main Thread will wait for read to finish
                          //or until timeout milliseconds have elapsed.
        } catch(Exception e) {
            // An interrupt from breakEm during the join lands here.
            interrupted = true;
        }
        waiting = null;
        // The count is returned only if the reader finished in time without an exception; it can
        // be -1 at end of stream or smaller than expected.
        if(!interrupted && !rt.isAlive() && rt.numRead != -2) {
            return rt.numRead;
        }
	    // On a timeout, an interrupt or a read exception, the reader is interrupted, the stream is
	    // closed and -2 is returned, a value that a read call never produces.
	    rt.interrupt(); //Read failed or timed-out
            try { is.close(); } catch(Exception e) {};
            return -2; //return -2 to indicate time-out
    }

    /**
     * A private helper class to implement multi-threading.
     */
    private static class ReadThread extends Thread
    {
        public InputStream in;
        public byte [] data;
        public long start;
        public long length;
        public long timeout;
        /**
         * Holds the count from the single read call, or -2 if that call threw; it stays 0 until
         * the read finishes.
         */
        public int numRead;
	private final ClientComm outer;
        ReadThread(ClientComm comm, InputStream is, byte [] rply,
                   long offset, long len, long time)
        {
            outer = comm;
            in = is;
            data = rply;
            start = offset;
            length = len;
	    timeout = time;
            numRead = 0;
        }

        public void run()
        {
            try {
                // Makes only one read call; callers that need more bytes loop over
                // readWithTimeout.
                numRead = in.read(data,(int)start,(int)length);
            } catch(Exception e) {
                numRead = -2;
            }
        }
    }

}
