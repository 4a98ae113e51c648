/*
 * Sends commands to an agent over HTTP. sendCommand and sendCommandPid build a query path that
 * names the agent host, a hex-encoded password, the command and its parameters. sendMsg then opens
 * a URL connection to the web host and returns the response InputStream. The stream is opened on a
 * StreamOpener thread, so the caller waits at most timeout milliseconds. Failures go into the
 * shared errorString and errorType fields, and readMsg later drains the stream into a String,
 * reporting timeouts, server error text and empty replies through the same two fields.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

/**
 * This class implements a Web interface to HMMO Agents
 */

public class WClientComm extends ClientComm
{
    private String webHost;		// host address for http server
    private String HMMOName;	// name of HMMO application
    private URL theURL;
    private String HMMOProtocol;

    private String userAgent;
    private String userCookie;

    /** General String constants */
    private static final String SLASH = "/";
    private static final String AMP = "&";
    private static final String EQUALS = "=";

    /** Specialized String constants for WEB access of binary data */
    private static final String BINARY = "/binary";
    private static final String AGENT_HOST = "?AgentHost=";
    private static final String PASSWORD = "&PassWord=";
    private static final String PROCID = "&ProcId=";
    private static final String COMMAND = "&Command=";

    /**
     * This constructor leaves HMMOName and webHost null, so setHMMOName and setWebHost must be
     * called before any command is sent.
     */
    WClientComm(String hostName,
                int port,
                String passWord,
                ResourceBundle R,
                ClientApp app)
    {
        super(hostName, port, passWord, R, app);
        this.HMMOProtocol = app.protocolToUse;
        this.userAgent = app.getUserAgent();
        this.userCookie = app.getCookie();
    }

    WClientComm(String hostName,
                int port,
                String passWord,
                String HMMOName,
                String webHost,
                String HMMOProtocol,
                ResourceBundle R,
				ClientApp app)
    {
        super(hostName, port, passWord, R, app);
        this.HMMOName = HMMOName;
        this.HMMOProtocol = HMMOProtocol;
        this.webHost = webHost;
        this.userAgent = app.getUserAgent();
        this.userCookie = app.getCookie();
    }

    /**
     * Set the HMMO name for the application.
     */
    public void setHMMOName(String name)
    {
        this.HMMOName = name;
    }

    public void setWebHost(String addr)
    {
        this.webHost = addr;
    }

    public String getWebHost()
    {
        // Returns a copy of the host string; this throws NullPointerException if no web host has
        // been set yet.
        return new String(webHost);
    }

    public String getInternetAddress()
    {
        String addrstr;
        try {
	    // Does a name lookup on the web host; if the lookup fails, the localized unknown label
	    // takes the place of the numeric address.
	    addrstr = InetAddress.getByName(this.webHost).getHostAddress();
        } catch (UnknownHostException e) {
	    addrstr = resource.getString("LABEL_UNKNOWN2");
        }
	String host = resource.getString("SUBSYS_LABEL_WEB_HOST");
        return new String(host + webHost + " ( " + addrstr + " )");
    }

    /**
     * Send a message Web format and return a object reference.
     * Return null if an error occurs.  The error messages and
     * types are stored
     */
    public Object sendMsg(String msg)
    {
        boolean success = true;
        InputStream is = null;

        try
        {
            // msg becomes the URL's file part (path plus query), so it must already start with a
            // slash and be URL-encoded.
            theURL = new URL(HMMOProtocol, webHost, remotePort, msg);

            URLConnection uc = theURL.openConnection();

		if(userAgent != null && userAgent != "") {
            uc.setRequestProperty("User-Agent", userAgent);
		        }

		if(userCookie != null && userCookie != "") {
            uc.setRequestProperty("cookie", userCookie);
		        }

			// Resetting errorString to the "none" label marks it, so that after the wait an
			// unchanged value means the opener recorded no IOException.
			errorString = (resource.getString("LABEL_NONE")).trim();
			errorType = (resource.getString("LABEL_UNKNOWN2")).trim();

                // The connection is passed twice; StreamOpener stores its third argument and
                // writes any open failure into that object's error fields.
                StreamOpener opener = new StreamOpener(this,uc,this);
                opener.start(); //open the InputStream asynchronously

                waiting = Thread.currentThread();
                try {
                    // join waits up to timeout milliseconds; with a timeout of zero it waits until
                    // the stream opens or fails.
                    opener.join(timeout); //main thread will wait for the connection
					                              //or until timeout has elapsed.
                } catch(Exception e) {
                   // an interrupted wait is ignored
                }
                waiting = null;
                // If the opener is still blocked after the wait, it is interrupted and the stream
                // it might still produce is not used, because is was copied from it afterward.
                if(opener.isAlive()) {
                   opener.interrupt();
                }
                is = opener.is;

                // A null stream with errorString still unchanged means nothing failed within the
                // wait, so it is reported as a timeout; any other value means the opener recorded
                // an IOException, and the alternate-access option is shown.
                if(is == null){
			if(errorString.equals((resource.getString("LABEL_NONE")).trim())){
				errorType = (resource.getString("ERROR_TYPE_NET"));
				errorString = (resource.getString("ERROR_TIMEOUT"));
			}
			else{
				theApp.showAlternateAccess();
			}
                	success = false;
		}
        } // End try block
        catch (MalformedURLException e)
        {
            errorType = (resource.getString("ERROR_TYPE_URL"));
            errorString = e.getLocalizedMessage();
            success = false;
        }
        catch (IOException e)
        {
            errorString = e.getLocalizedMessage();
            errorType = (resource.getString("ERROR_TYPE_NET"));
	    // Messages that begin with the protocol name (for example, one that echoes the URL) are
	    // replaced with the generic "cannot open HTTP stream" text.
	    if(errorString.startsWith(HMMOProtocol)){
		errorString = (resource.getString("ERROR_OPEN_HTTP_STREAM"));
	    }
			theApp.showAlternateAccess();
		success = false;
        }

		// Callers get either the open stream, which they pass to readMsg, or null, with the reason
		// left in errorString and errorType.
		if(success){
			return is;
		}
		else
			return null;
    }

    
    /**
     * Read message from InputStream and return it as a String.
     * A special message in the string will inform us of error
     */
    public String readMsg(Object obj)
    {
        int numBytesRead = 0;
		String s = new String();

		InputStream is = null;
		// Anything other than an InputStream, including the null returned by a failed sendMsg,
		// gives null without changing the error fields.
		if(obj instanceof InputStream){
			is = (InputStream)obj;
		}else{
			return null;
		}

	if(is != null) {
		int bufSize = 16384;
		byte[] buffer;
		buffer = new byte[bufSize];
		int nReadBytes;
		boolean firstTime = true;
		boolean moreToRead = true;
			errorString = null;
			errorType = null;
		    nReadBytes = 0;

			try
			{

			try {
				while(moreToRead)
				{
					// In the handling below, readWithTimeout returns -2 on timeout, -1 at end of
					// stream, and otherwise the number of bytes placed at the start of buffer.
					nReadBytes = readWithTimeout(is,buffer,bufSize,0,timeout);
					if(nReadBytes == -2){ //Read timed-out
						errorString = (resource.getString("ERROR_TIMEOUT"));
						errorType = (resource.getString("ERROR_TYPE_NET"));
						try{ if(is != null) is.close();
						is = null;
						}catch(Exception e){}
						return null;
					}else if(nReadBytes > 0){
						numBytesRead += nReadBytes;
						// Each chunk is decoded with the platform default charset on its own, so a
						// multi-byte character split across two reads would be decoded wrongly.
						String strData = new String(buffer,0,nReadBytes);
						s = s + strData;
						// Error text is checked only in the first block; a match drops everything
						// read so far and stops reading.
						if(firstTime)
						{
							// just read first 16K block
							if((s.startsWith("Unknown error condition...")) ||
								(s.startsWith("ERROR:")))
							{
								moreToRead = false;
								errorString = s;
								s = "";
								errorType = (resource.getString("ERROR_TYPE_NET"));
							}
							firstTime = false;
						}
						// The search starts six characters before the new chunk so that a
						// delimiter split across two reads is still found; for example, with 16384
						// characters already held and a 100-character chunk, it starts at index
						// 16378.
						if(s.indexOf(MSG_DELIM,s.length()-strData.length()-6) != -1)
						{
							moreToRead = false;
						}
					}
					else if(nReadBytes == -1){
						moreToRead = false; // end of stream
					}
				}
			  
			  // A stream that ends without any data and without a recorded error is reported as an
			  // empty result.
			  if(s.length() == 0 && errorString == null){
				try{ if(is != null) is.close();
				is = null;
				}catch(Exception e){}
				errorString = (resource.getString("ERROR_EMPTY_RESULT"));
				errorType = (resource.getString("ERROR_TYPE_NET"));
			  }
			} catch (Exception e) {
				errorString = e.getLocalizedMessage();
				errorType = (resource.getString("ERROR_TYPE_NET"));
				s = "";
			}
			}finally{
				try{ if(is != null) is.close();
				is = null;
				}catch(Exception e){}
			}
	}else{
		if(errorString == null || errorString.equals("")){
			errorString = (resource.getString("ERROR_EMPTY_RESULT"));
			errorType = (resource.getString("ERROR_TYPE_NET"));
		}
	}
		// An authentication refusal from the agent is shown as a password error for this host, but
		// the text is still returned.
		if(s.startsWith("INFORMATION: Validation failed")){
			theApp.showPasswordError(hostName);
		}

		return s;
    }


    /**
     * Close down the class-used resources.
     */
    public boolean closeDown()
    {
		// Only the last URL is dropped; each stream is closed when readMsg finishes with it.
		theURL = null;
        return true;
    }

    /**
     * Method used to send a command to an HMMO agent through
     * an Internet connection.
     */
    public Object sendCommand(int cmdCode, String [][] params)
    {
        // With HMMOName "app", hostName "h", cmdCode 5 and params {{"a","b"}}, the result is
        // /app/binary?AgentHost=h&PassWord=<hex>&Command=5&a=b; the host name is not URL-encoded.
        String msg = SLASH + HMMOName + BINARY + AGENT_HOST + hostName;
        // The password is hex-encoded with a seed made from the command code and the fixed value
        // 1234.
        msg += PASSWORD + URLEncoder.encode(hexify(strPassWord,cmdCode,1234));
        msg += COMMAND + Integer.toString(cmdCode);
        for(int i = 0; i < params.length; i++)
        {
            msg += AMP + URLEncoder.encode(params[i][0]) + EQUALS;
            msg += URLEncoder.encode(params[i][1]);
        }

        return sendMsg(msg);
    }

    /**
     * Method used to send a command to an HMMO agent through
     * an Internet connection.
     */
    public Object sendCommandPid(int cmdCode, String [][] params)
    {
        String msg = SLASH + HMMOName + BINARY + AGENT_HOST + hostName;
        // Here the process ID takes the place of 1234 in the password seed and is also sent as
        // ProcId.
        msg += PASSWORD + URLEncoder.encode(hexify(strPassWord,cmdCode,processID));
        msg += PROCID + processID;
        msg += COMMAND + Integer.toString(cmdCode);

        for(int i=0; i<params.length; i++)
        {
            msg += AMP + URLEncoder.encode(params[i][0])+EQUALS;
            msg += URLEncoder.encode(params[i][1]);
        }

        return sendMsg(msg);
    }

    // *************************************************************
    // Some methods used to obfuscate and deobfuscate the password
    // when passing it as an argument on the input Stream.
    // ************************************************************* 

    /**
     * Take an ASCII string and encrypt it using the
     * two input ints as the seed.
     */
    private static String hexify(String valStr,int seed1,int seed2)
    {
        // The seed is the decimal digits of both ints joined together; for example, seed1 7 and
        // seed2 1234 give "71234".
        String seed = Integer.toString(seed1)+Integer.toString(seed2);
        String retVal;
        String tmpStr;
        int seedLen;
        int valLen;

        retVal = new String();
        seed = new String(seed);
        valLen = valStr.length();

        // The seed is doubled until it is at least as long as the value, so seedLen always ends up
        // equal to the value's length.
        while(seed.length() < valStr.length())
            seed += seed;

        // don't let seed get too long
        seedLen = (valLen < seed.length()) ? valLen : seed.length();

        byte [] valArray = new byte[seedLen];

	byte [] valStrArr = valStr.getBytes();
	byte [] seedArr = seed.getBytes();

        for(int i = 0; i < seedLen; i++)
        {
            // Each byte is XORed with the seed byte at the same position; for example, "ab" with
            // seed "71234" gives 0x61^0x37=0x56 and 0x62^0x31=0x53.
            valArray[i] = (byte)(valStrArr[i] ^ seedArr[i]);
        }

        for(int i = 0; i < seedLen; i++)
        {
            tmpStr = Integer.toHexString(((int) valArray[i]) & 0x00FF);
            // Pads each byte to two hex digits, so the output is exactly twice the input's byte
            // count ("ab" above becomes "5653").
            if (tmpStr.length() == 1) tmpStr = "0"+tmpStr;
            retVal += tmpStr;
        }

        return retVal;
    }

    /**
     * Takes an obfuscated ASCII Hex string and deobfuscate it using
     * the two ints as the seed.
     */
    private static String unhexify(String valStr,int seed1,int seed2)
    {

        byte [] valArray;
        String seed = Integer.toString(seed1)+Integer.toString(seed2);

        // Reverses hexify: each pair of hex digits becomes one byte, and a trailing odd digit is
        // ignored.
        valArray = new byte[valStr.length()/2];
        seed = new String(seed);

        while(seed.length() < valStr.length()/2)
            seed += seed;

        byte [] seedArr = seed.getBytes();

        for(int i = 0; i < valStr.length()/2; i++)
        {
            // convert substring back to byte
            valArray[i] = (byte)Integer.parseInt(valStr.substring(i*2,i*2+2),16);
            // reverse previous encryption
            valArray[i] ^= seedArr[i];
        }

        return new String(valArray);
    }

    /**
     * A helper thread that opens the connection's input stream, so the blocking connect can be
     * abandoned after a timeout.
     */
    private static class StreamOpener extends Thread {
        public InputStream is;
        public URLConnection connect;
        private WClientComm cc;
        StreamOpener(WClientComm o,URLConnection uc,WClientComm ic) {
            cc = ic;
            is = null;
            connect = uc;
        }
        
        public void run() {
            try {
                is = connect.getInputStream();
            } catch(IOException e){
		// Failures are written into the owning connection's error fields, which sendMsg reads
		// after its join returns.
		cc.errorString = e.getLocalizedMessage();
		cc.errorType = cc.resource.getString("ERROR_TYPE_NET");
		if(cc.errorString.startsWith(cc.HMMOProtocol)){
		    cc.errorString = cc.resource.getString("ERROR_OPEN_HTTP_STREAM");
				}
            } catch(Exception e) {}
        }
    }

}
