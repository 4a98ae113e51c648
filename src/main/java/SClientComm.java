/*
 * Talks to a remote server over a TCP socket for the ClientComm base class, opening and
 * authenticating a new connection for each command before writing it as text. The constructor and
 * setPassword scramble the password into a 16-byte buffer. connectAndAuthenticate then reads a
 * "GENERAL:" greeting that carries an access level and a challenge number. createPasskey mixes the
 * scrambled password with that challenge into sessionKey, and passkeyString sends it back as hex
 * after "2 ". Replies are read line by line up to the base's MSG_DELIM, and failures are reported
 * through the shared errorString and errorType fields instead of exceptions.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class
SClientComm extends ClientComm
{
    
    /**
     * Set by connectAndAuthenticate and reset to null after a failed connect or closeDown; breakEm
     * closes it from another thread.
     */
    private Socket	mySock;
    private int         timeOutValue;
    /**
     * Both streams wrap the socket and exist only after a successful connect, so sendMsg and
     * readMsg must not run before one.
     */
    private PrintWriter write = null;
    private BufferedReader read = null;
    /**
     * Second token of the server greeting.
     */
    private int         maxAccess;   
    /**
     * Third token of the greeting, used as a divisor in createPasskey, so a zero challenge throws
     * ArithmeticException there.
     */
    private int         challengeKey; 
    /**
     * Holds up to 15 scrambled characters followed by a zero terminator; rebuilt whenever the
     * password changes.
     */
    private byte[]      encryptedPassword;
    /**
     * createPasskey fills and passkeyString reads only the first 16 of these 32 bytes.
     */
    private byte[]      sessionKey;
    private String      inetHostName;
    private String      inetHostAddr;
    /**
     * Fixed text mixed into the password scrambling; it must stay at most 16 characters, or the
     * copy into the 16-byte cstring overruns.
     */
    private static final String spinString = new String("Spinnaker");
    
    
    //-------------------------------------------------------------------
    SClientComm(String     initRemoteHost, 
                int        initRemotePort, 
                String     initInputPassWord,
                ResourceBundle ResBundle,
                ClientApp  theApp)
    //-------------------------------------------------------------------
    {
      super(initRemoteHost, 
            initRemotePort, 
            initInputPassWord,
            ResBundle,
            theApp);
      
      mySock     = null;
  
      // fill in the encrypted password
      encryptedPassword = new byte[16];
      sessionKey = new byte[32];
      // Scrambling here lets the first login work without a setPassword call; strPassWord comes
      // from the base constructor above.
      encryptPassword( strPassWord, encryptedPassword );
      inetHostName = new String("");
      inetHostAddr = new String("");
    }


    //-------------------------------------------------------------------
    // Get the software versions of ICDA, ClientAgent and CorrespondingRDM
    public Object[]
    //-------------------------------------------------------------------
    getVersions()
    {
       // dummy for now
       Object[] ret = new Object[3];
       // All three slots are empty strings, so callers always get a non-null array of length
       // three.
       ret[0] = "";
       ret[1] = "";
       ret[2] = "";
       return(ret);
    }

    //-------------------------------------------------------------------
    public void
    //-------------------------------------------------------------------
    setPassword(String initInputPassWord)
    {
       // The base updates strPassWord first, and the scrambling below reads it, so this order is
       // required.
       super.setPassword(initInputPassWord);
       // now also recompute the encrypted password
       
       encryptPassword(strPassWord,encryptedPassword);
    }
    
    
     //-------------------------------------------------------------------
    public String  getInternetAddress( )
    //-------------------------------------------------------------------
    {
        // this should go out and get the host's IP address
        String ret;
        try {
            // Resolves the name, or parses it if it is already a literal address.
            InetAddress theHost = InetAddress.getByName(hostName);
            ret = theHost.getHostAddress();
        } catch (UnknownHostException e) {
            // A name that cannot be resolved yields a localized label instead of an exception.
            ret =  resource.getString("LABEL_UNKNOWN2");
	}
        return ret;
    }
    
    //-------------------------------------------------------------------
    private void
    //-------------------------------------------------------------------
    createPasskey
    //-------------------------------------------------------------------
    ( final byte [] encrypt,    
      int challengeKey, 
      byte[] passKey)
    {
      // From the first zero byte on, every byte becomes '~'. After a shorter password replaces a
      // longer one, stale bytes past the terminator are therefore hidden and do not reach the
      // math.
      byte encTemp[] = new byte[encrypt.length]; // pad after the terminator with '~'
      int t = 0;
      for(int i = 0; i < encrypt.length; i++)
      {
          if(encrypt[i]== 0) t = 1;
          if(t != 0) encTemp[i] = (byte) 0x7e; // ~
          else encTemp[i] = encrypt[i];
      }
      // Scramble the hashed password using the challengeKey
        int tmp;
        // Packs the 16 bytes into four big-endian words. The scrambled bytes lie in 33..126 and
        // the pad is '~', so none is negative and plain addition packs correctly.
        for (int i = 0; i < 4; i++)
        {
              tmp = (int) ( encTemp[4*i + 3] + 
                              (encTemp[4*i + 2] << 8 ) +
                              (encTemp[4*i + 1] << 16 ) + 
                              (encTemp[4*i] << 24) );
              // Int arithmetic, so large products wrap. For example, tmp 1000 with challenge 7
              // gives 1000 % 7 = 6, so the result is 6000.
              tmp = tmp*(tmp % challengeKey);
              // Writes each word back big-endian at the same four positions, filling passKey bytes
              // 0..15.
              passKey[4*i + 3] = (byte)(tmp &  0x000000ff);
              passKey[4*i + 2] = (byte)((tmp >> 8) & 0x000000ff);
              passKey[4*i + 1] = (byte)((tmp >> 16) & 0x000000ff);
              passKey[4*i] = (byte)((tmp >> 24) & 0x000000ff);
        }
    }
    
    //-------------------------------------------------------------------
    private String
    //-------------------------------------------------------------------
    passkeyString()
    //-------------------------------------------------------------------
    {
        String ret = new String();
        String HexNumbers = "0123456789abcdef";
        // convert the first 16 bytes of the session key to a hex string
        for (int i = 0; i < 16; i++)
        {
            int num = (int) sessionKey[i];
	    // Turns a negative byte into its unsigned value, for example -1 becomes 127 | 128 = 255.
	    if (num < 0 ) num = (int)( (num & 0x0000007F) | 0x00000080 );
	    // High nibble and then low nibble give two lowercase hex digits per byte, so 0x3c becomes
	    // "3c" and the whole key becomes 32 characters.
	    int upper = num >> 4;
            int lower = num & 0x0F;
	    char thisHex = HexNumbers.charAt(upper);
            ret = ret + thisHex;
            thisHex = HexNumbers.charAt(lower);
            ret = ret + thisHex;
        }
        return ret;
    }
    
     //-------------------------------------------------------------------
    private void
    //-------------------------------------------------------------------
    encryptPassword
    //-------------------------------------------------------------------
    ( String strPassword, byte [] encPassword)
    //-------------------------------------------------------------------
    {
      byte tstBuff[] = new byte[16];
      byte intBuff[] = new byte[16];
      byte cstring[] = new byte[16];
      
      // place the encrypted password in the passed in buffer
      
      // at most 15 characters, so that the 16-byte buffer keeps its terminator
      int tmp0 = Math.min(strPassword.length(), 15);
      // Both text buffers are padded with '~' so that unused positions still feed fixed values
      // into the word math.
      for(int i = 0; i < 16; i++) 
      {
        cstring[i] = (byte) '~';
	  tstBuff[i] = (byte) '~';
          intBuff[i] = (byte) 0;
      }
      // copy the test string into a tstBuff
      for(int i = 0; i < tmp0; i++) 
      {
        // The cast keeps only the low 8 bits of each character.
        tstBuff[i] = (byte) strPassword.charAt(i);
      }
      for(int i = 0; i < spinString.length(); i++)
      {
        cstring[i] = (byte) spinString.charAt(i);
      }
      // Scramble the test password
        for (int i = 0; i < 4; i++)
        {
        
          // Builds a big-endian word from four password bytes; the bytes are signed, so a
          // character above 127 adds a negative value.
          long aa = tstBuff[4*i + 3] +
                        (tstBuff[4*i + 2] << 8 ) +  
                        (tstBuff[4*i + 1] << 16 ) +
                        (tstBuff[4*i] << 24);
          long bb = 123123283;
          long tmp1 = aa % bb;
	  long tmp, tmp11;
          
          tmp = (long)cstring[4*i + 3] +
                ((long)cstring[4*i + 2] << 8  ) +
                ((long)cstring[4*i + 1] << 16 ) +
                ((long)cstring[4*i]     << 24);
          // Multiplying as long keeps the full product; the modulus below keeps its low 32 bits
          // when the product is non-negative.
          tmp11 = (long)tmp * tmp1;
          tmp=((tmp11 )% 4294967296L );
          // The int cast reinterprets the value as signed 32-bit, and the byte extraction below
          // uses only those 32 bits.
          tmp  = (int)tmp;
         
          intBuff[4*i + 3] = (byte)(tmp &  0x000000ff);
          intBuff[4*i + 2] = (byte)((tmp >> 8) & 0x000000ff);
          intBuff[4*i + 1] = (byte)((tmp >> 16) & 0x000000ff);
          intBuff[4*i] = (byte)((tmp >> 24) & 0x000000ff);
          
         
        }
        String strIntBuff = new String(intBuff);
        // Now shift the values
        for (int i = 0; i < tmp0; i++)
	    {
            // Maps each used byte into printable 33..126. For example, 10 becomes 43, 130 % 126 =
            // 4 becomes 37, and 200 % 126 = 74 stays 74.
            int blah = (int) intBuff[i];
            if (blah < 0 ) blah = (int)( (blah & 0x0000007F) | 0x00000080 );
            if (blah < 33) blah = blah + 33;
            else if (blah > 126)
            {
               blah = blah % 126;
	       if (blah < 33 ) blah = blah + 33;
            }
            intBuff[i] = (byte) blah;
        }
        for(int i = 0; i < tmp0; i++) { encPassword[i] = intBuff[i]; }
	// tmp0 is at most 15, so the terminator always fits; bytes after it keep their earlier values.
	encPassword[tmp0] = (byte) 0;
    }
    
    //-------------------------------------------------------------------
    private boolean
    //-------------------------------------------------------------------
    connectAndAuthenticate()  // using protocol specific connect code and
                              // return true if everything is ok with
                              // open socket
    //-------------------------------------------------------------------
    {
       // errorString "none" marks that no error has occurred yet; every failure below sets ret
       // false and leaves the labeled block.
       boolean ret = true;
       
       errorString = "none";
       // open the connection to the remote server
       hotConnect:
       {
           try
           {
               // make the connection
               mySock = new Socket(hostName, remotePort);
           }
           catch(NoRouteToHostException e)
	   {
	       // This catch and the UnknownHostException catch must precede the IOException catch,
	       // because both exception types are its subclasses.
	       errorString = 
		   (resource.getString("ERROR_CONNECT") +
		    hostName);
               errorString += ("\n" + e.getLocalizedMessage());
	       ret = false;
	       errorType = resource.getString("ERROR_TYPE_NET");
	       mySock = null;
	       break hotConnect;
           }
           catch (UnknownHostException e)
	    {
                errorString = 
		   (resource.getString("ERROR_CONNECT") +
		    hostName);
		// When the message is only the host name, it is appended again; otherwise toString adds
		// the exception class.
		if (e.getLocalizedMessage().equals(hostName)) {
		    errorString += ("\n" + e.getMessage());
		} else {
		    errorString += ("\n" + e.toString());
		}
		ret = false;
		errorType = resource.getString("ERROR_TYPE_NET");
		mySock = null;
		break hotConnect;
            }
            catch (IOException e)
	    {
                errorString =
		(resource.getString("ERROR_CONNECT") +
		 hostName);
		errorString += ("\n" + e.getLocalizedMessage());
                ret = false;
                errorType = resource.getString("ERROR_TYPE_NET");
                mySock = null;
                break hotConnect;
            }
            catch (Exception e)
            {
		// Catches what the Socket constructor throws outside IOException, such as
		// IllegalArgumentException for a port out of range.
		errorString = e.getLocalizedMessage();
                ret = false;
                errorType = resource.getString("ERROR_TYPE_NET");
                mySock = null;
                break hotConnect;
            }
          
            try{
                // Turns off Nagle buffering so that short messages leave at once; a failure here
                // is ignored.
                mySock.setTcpNoDelay(true);
            }catch(Exception e){/* never sweat */}

            try{
                write = new PrintWriter(mySock.getOutputStream(), true);
                read = new BufferedReader(new InputStreamReader(mySock.getInputStream() ));
            }catch(Exception e){
                // Stream setup failed: the socket is released and ret is set false, so the
                // greeting steps below are skipped without a break.
                try{mySock.close();}catch(Exception f){/*never care*/}
                if(write != null) write.close();
                read = null;
                write = null;
                mySock = null;
                ret = false;
                errorString = e.toString();
                errorType = "internal";
            }

            // Attempt to get the System Info 
            String input;
    		
               // locate the first message
                  input = null;
                
    		  if (ret) 
		  {
		      // The first message is either the greeting or a refusal; readMsg returns "" rather
		      // than null on an IO error.
		      input = readMsg(null);
		      if (input.equals("Unauthorized client; connection refused (-1)<EoM>")) 
		      {
			  // does not have authorization
			  ret = false;
		          errorString = input;
			  errorType = "authorization";
		      }
		  }

		  if (ret) 
		  { // Not unauthorized. Do password encryption.

                      // input contains: GENERAL: <max access> <challenge> <EoM>
                      if (!input.startsWith("GENERAL:"))
                      {
			  ret = false;
			  errorString = input;
			  errorType = resource.getString("ERROR_TYPE_AUTH");
			  break hotConnect;
                      }
    
                      // '<' is a delimiter, so "GENERAL: 5 1234 <EoM>" splits into exactly four
                      // tokens: GENERAL:, 5, 1234 and EoM>.
                      StringTokenizer st = new StringTokenizer( input, " \t\n\r<");
                      String token;
                      if(st.countTokens() != 4)
                      {
			  ret = false;
			  errorString = input;
			  errorType = resource.getString("ERROR_TYPE_AUTH");
			  break hotConnect;
                      }
                      token = st.nextToken(); // skip "General:"
                      token = st.nextToken(); // get 'max access string'
                      // A non-numeric token throws NumberFormatException out of this method.
                      maxAccess = Integer.parseInt(token);
                      token = st.nextToken(); // get 'challenge string'
                      challengeKey =Integer.parseInt(token);
        	    
        	      // encrypt the password using the challengeKey
        	      createPasskey( encryptedPassword, challengeKey, sessionKey);

                      // Now send the session key back
                      String logInString = new String("2 ");
                      // The login reply is "2 " followed by the 32 hex digits of the session key.
                      sendMsg(logInString + passkeyString());
                    
                      // read the return message 
                      input = readMsg(null);
                      // The phrase has to appear after the first character of the reply, because
                      // the index must be above zero.
                      if(input.indexOf("Validation successful") > 0)
                      {
                          ret = true;
                      }
                      else if (input.indexOf("Validation failed") > 0)
		      {
			  ret = false;
		          errorString = input;
			  errorType = resource.getString("ERROR_TYPE_PASSWORD");
                      }
		      else
		      { // trouble in the auth process
			  ret = false;
			  errorString = input;
			  errorType = resource.getString("ERROR_TYPE_AUTH");
                      }
                } // get System Info
            } // if connect successful
          // Returns true only after a successful validation reply, leaving the socket open for the
          // caller's message.
          return ret;
       }
    
    
    //==========================
    // Basic Communications IO 
    //==========================
    
    //-------------------------------------------------------------------
    public Object
    //-------------------------------------------------------------------
    sendMsg(String msg)
    {
	// keep the login passkey out of the console output
	String logged = (msg != null && msg.startsWith("2 ")) ? "2 <passkey>" : msg;
	System.out.println("Sending msg: " + logged);
        // Each message ends with a zero character as its terminator and is flushed at once.
        write.print(msg);
        write.write((char) 0);
        write.flush();
        return(new Object());
    }
    
    //-------------------------------------------------------------------
    public byte[]
    //-------------------------------------------------------------------
    readBinaryMsg(Object id)
    {
        byte [] ret = null;
        
        System.out.println("Attempting to read a binary msg");
        try {
            // Reads through the socket's raw input stream rather than the text reader, and returns
            // null on an IO error.
            ret = super.readBinaryMsg(mySock.getInputStream());
        } catch (IOException e) {
            errorString = e.getLocalizedMessage();
            errorType = resource.getString("ERROR_TYPE_NET");
        }

       return ret;    
    }
    //-------------------------------------------------------------------
    public String 
    //-------------------------------------------------------------------
    readMsg(Object id)
    {
        String tmp;
        String Response = new String(); 
        try
        {
           // readLine drops line breaks, so the pieces are joined directly; the loop stops at the
           // delimiter or at end of stream.
           while ((tmp = read.readLine()) != null)
	   {
	      Response += tmp;
	      if (Response.endsWith(MSG_DELIM)) break;
	   }
        } catch (Exception e) {
           // a broken exchange gives no reply, only its error
           errorString = e.getLocalizedMessage();
           errorType = resource.getString("ERROR_TYPE_NET");
           return "";
        }

        // A non-empty reply clears errorString to null, while an empty one sets a localized
        // empty-result message.
        errorString = (Response.length() == 0) ? resource.getString("ERROR_EMPTY_RESULT") : null;
        return Response;    
    }
    
    //-------------------------------------------------------------------
    public boolean
    //-------------------------------------------------------------------
    closeDown()
    //-------------------------------------------------------------------
    {
       // The first close that throws skips the remaining closes, but all three fields are cleared
       // anyway.
       try{
           write.close();
           read.close();
           mySock.close();
       }catch(Exception e){} //shouldn't care.
       write = null;
       read = null;
       mySock = null;
       return true;
    }
    
    //-------------------------------------------------------------------
    public void
    //-------------------------------------------------------------------
    breakEm()
    //-------------------------------------------------------------------
    {
       // closing the socket makes a read blocked on it return at once
       try{
           mySock.close();
       }catch(Exception e){}
    }
    
    //-------------------------------------------------------------------
    public Object
    //-------------------------------------------------------------------
    sendCommand(int commandNumber, String[][] parameters)
    //-------------------------------------------------------------------
    {
       Object ret = null;
       // Each call opens a new authenticated connection. It returns a non-null token on success
       // and null on failure, with the details in errorString.
       if(connectAndAuthenticate())
       {
            // create the Message
            String message = Integer.toString(commandNumber);
            // Only the second entry of the first parameter pair is sent; for example, command 12
            // with {{"name","abc"}} becomes "12|abc|".
            if (parameters.length == 0) message += ("||");
            else
            {
               message += ("|");
               message += parameters[0][1];
               message += ("|");
            }
            sendMsg(message);
           ret = new Object();
       }
       return ret;
    }
    
    
    //-------------------------------------------------------------------
    public Object
    //-------------------------------------------------------------------
    sendCommandPid(int commandNumber, String[][] parameters)
    //-------------------------------------------------------------------
    {
        Object ret = null;
        if(connectAndAuthenticate())
        {
            int i;
            // create the message
            String message =  Integer.toString(commandNumber);
            message += "|";
            message += Integer.toString(processID);
            message += "|";
            for (i = 0; i < parameters.length; i++)
            {
               message += (parameters[i][1]);
               message += "|";
            }
            sendMsg(message);
            ret = new Object();
        }
        return ret;
    }
    
    
}
