/*
 * STAND-IN for the path agent that runs on each storage host (it commands the host's multipath
 * driver) and, through WebStandIn, for the management web server (ClientApp.HMMO_NAME) that relays
 * to those agents. The real servers cannot be had here; this one program serves several simulated
 * hosts from one data file (stubs/standin/hosts.dat) so that the client's code runs against it.
 * It is a plain working replacement, not a rebuild: state lives in memory, commands change it, and
 * later reports show the change.
 *
 *   java -cp target/classes standin.AgentStandIn stubs/standin/hosts.dat
 *        [--port 4987] [--http 2301] [--profiles DIR] [--failover FILE]
 *
 * Each host listens on its own loopback address (127.0.0.1, 127.0.0.2, ...) at --port.
 *
 * TCP exchange (as SClientComm speaks it), one command per connection:
 *   agent:  "GENERAL: <maxAccess> <challenge> <EoM>" newline
 *   client: "2 <passkey hex>" NUL   (passkey: the client's encryptPassword, then createPasskey
 *                                     with the challenge; recomputed here by passkey())
 *   agent:  "INFORMATION: Validation successful<EoM>" or "...Validation failed<EoM>", newline
 *   client: "CODE||" or "CODE|v1|" NUL (codes 7, 100-103, 900: sendCommand) or
 *           "CODE|pid|v1|v2|...|" NUL (all others: sendCommandPid; values in ClientComm's order,
 *           named here in AgentCommands.PARAMS)
 *   agent:  one reply, then closes.
 * Text reply: "|SUCCESS|data<EoM>", error "|AGENT_STATUS_XXX|<EoM>". Statuses used:
 *   NO_STATE_CHANGE (490), INVALID_COMMAND (unknown code; Ex code on an API-7 host),
 *   INVALID_PARAMETER (unknown handle, subsystem, path index or value), PATH_FAILED (path test
 *   bad; repair of a path that tests bad).
 * Binary reply (468, 469): 31 bytes status "0|SUCCESS" space-padded (error "0|AGENT_STATUS_XXX"),
 *   then data size (4), uncompressed size (4), compression flag (2, always 0), big-endian, data.
 *   An API-7 host answers 468/469 with the header "0|AGENT_STATUS_INVALID_COMMAND" (ClientApp
 *   then falls back to 488); an API-8 host serves 468/469 (ClientApp asks them from API 8 on);
 *   other Ex codes (463-469, 477-479) below API 9 get the text status INVALID_COMMAND;
 *   cleanup and remove (461, 462), which ClientApp sends whatever the API, are served at API 7 too.
 * Numbers in text data: hex, 2 chars per byte, low byte first. Binary numbers: big-endian.
 *
 * Record layouts written (AgentRecords; the client's parsers fix the rest):
 *   SubSysInfo (binary, in 468): ID 16 ASCII, controllers n (2), n x 16 serial (space-padded),
 *     LUN count (4).
 *   SubsysConfigData binary (469): total length (4), API version (2), pad (2), ID 16 ASCII,
 *     chassis name length (2) + name, LUN count (4), failback (1), verify (1), load distribution
 *     on (1), load distribution key (1), then one AgentLunData(byte[]) record per LUN.
 *   SubsysConfigData text (489): ID 16 chars + 16 "0", chassis name 32 bytes, LUN count (long),
 *     failback, verify, load distribution (bool each), load distribution key (byte), then one
 *     AgentLunData(String) record per LUN (1328 chars at API 7).
 *   IDs: subsystem 16 upper-case hex chars; LUN 32 upper-case hex chars (16 raw bytes in binary).
 *   Path state word: mode (1 preferred, 2 alternate) | 0x8000 offline | 0x10000 on the owner
 *     controller | 0x20000 active | 0x40000 failed | 0x80000 missing.
 *   LUN path field: (0, 0, 0, LUN number); each path: (HBA, bus, target, LUN number), controller
 *     id = controller slot (1 or 2), port id = HBA, controller serial.
 *   Load distribution keys (479): 0 off, 2 round robin, 4 least I/O's, 8 least bandwidth.
 *
 * Command semantics chosen where the client leaves them open (AgentCommands):
 *   490 answers the IDs of the subsystems changed since this host/pid last fetched them (488/468,
 *     489/469) or last asked 490; a pid's first 490 only records the current state.
 *   495 masks (binary strings): PrefPath bits become preferred, AltPath bits alternate, OffPath
 *     bits toggle offline (the client sends the same mask to take a path offline and online).
 *   467: Type 0 Level 1 Flag 1 makes the path preferred, Level 1 Flag 0 the only preferred path,
 *     Level 0 alternate; Type 1 Level 0 takes it offline, Level 1 brings it online.
 *   466: Type 0 verify, 1 failback, 2 load distribution; Level 0 the host (all its subsystems),
 *     1 the subsystem named by Key, 2 the subsystem of the controller named by Key; Index = value.
 *   496 moves the LUN's owner (shared by all hosts that see it); on every such host the first
 *     usable path to the new owner becomes preferred (all of them with load distribution), the
 *     others alternate.
 *   Test (498/478) is good unless the path is broken or missing; repair (497/477) clears the
 *     failed flag of a path that tests good. Cleanup (461) drops broken/missing paths, remove (462)
 *     takes the LUN off the host, add (463) puts a removed one back (by handle or target/LUN).
 *   900 answers, then the host's agent stops listening (HTTP relays to it then fail).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AgentStandIn
{
    /** Everything below is guarded by this lock. */
    static final Object LOCK = new Object();
    static ArrayList<Subsys> subsystems = new ArrayList<Subsys>();
    static HashMap<String, Lun> luns = new HashMap<String, Lun>();
    static ArrayList<Host> hosts = new ArrayList<Host>();

    static final int MAX_ACCESS = 2;
    private static final Random random = new Random();

    // ---------------------------------------------------------------- model

    static class Subsys
    {
        String id, chassis;
        String[] ctrl = new String[2];   // controller serial numbers, slot 1 and 2
        int devType, devClass;
        int version = 1;                 // bumped on every change (490)
    }

    static class Lun
    {
        String name, id;
        Subsys ss;
        int number, owner;               // owner: controller index 0 or 1
        long group;
    }

    static class PathRec
    {
        int hba, bus, target, ctrl, mode;
        boolean offline, failed, broken, missing;
    }

    /** One host's view of a LUN. */
    static class Disk
    {
        Lun lun;
        long handle;
        String letter, number, label;
        ArrayList<PathRec> paths = new ArrayList<PathRec>();
        boolean removed;
    }

    static class Settings
    {
        boolean failback, verify;
        int lb;
        Settings(boolean f, boolean v, int l) { failback = f; verify = v; lb = l; }
    }

    static class Host
    {
        String addr, name, arch, os, osVer, password;
        int api;
        int[] agentVer, drvVer;
        Settings all;
        HashMap<Subsys, Settings> perSubsys = new HashMap<Subsys, Settings>();
        ArrayList<Disk> disks = new ArrayList<Disk>();
        HashMap<Integer, HashMap<Subsys, Integer>> seen = new HashMap<Integer, HashMap<Subsys, Integer>>();
        ServerSocket server;
        boolean killed;

        /** The subsystems this host sees, in data file order. */
        ArrayList<Subsys> subsystems()
        {
            ArrayList<Subsys> list = new ArrayList<Subsys>();
            for (Disk d : disks)
                if (!list.contains(d.lun.ss))
                    list.add(d.lun.ss);
            return list;
        }

        ArrayList<Disk> disks(Subsys ss)
        {
            ArrayList<Disk> list = new ArrayList<Disk>();
            for (Disk d : disks)
                if (d.lun.ss == ss && !d.removed)
                    list.add(d);
            return list;
        }

        Settings settings(Subsys ss)
        {
            Settings s = perSubsys.get(ss);
            if (s == null) {
                s = new Settings(all.failback, all.verify, all.lb);
                perSubsys.put(ss, s);
            }
            return s;
        }
    }

    static Host findHost(String nameOrAddr)
    {
        for (Host h : hosts)
            if (h.addr.equals(nameOrAddr) || h.name.equalsIgnoreCase(nameOrAddr))
                return h;
        return null;
    }

    // ---------------------------------------------------------------- data file

    static void load(String file) throws IOException
    {
        int lineNo = 0;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1)) {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            try {
                parseRecord(f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e);
            }
        }
    }

    private static void parseRecord(String[] f)
    {
        if (f[0].equals("SUBSYS")) {
            Subsys s = new Subsys();
            s.id = f[1];
            s.chassis = f[2];
            s.ctrl[0] = f[3];
            s.ctrl[1] = f[4];
            s.devType = Integer.parseInt(f[5]);
            s.devClass = Integer.parseInt(f[6]);
            subsystems.add(s);
        } else if (f[0].equals("LUN")) {
            Lun l = new Lun();
            l.name = f[1];
            for (Subsys s : subsystems)
                if (s.id.equals(f[2]))
                    l.ss = s;
            if (l.ss == null)
                throw new IllegalArgumentException("unknown subsystem " + f[2]);
            l.id = f[3];
            l.number = Integer.parseInt(f[4]);
            l.owner = f[5].equals("B") ? 1 : 0;
            l.group = Long.parseLong(f[6], 16);
            luns.put(l.name, l);
        } else if (f[0].equals("HOST")) {
            Host h = new Host();
            h.addr = f[1];
            h.name = f[2];
            h.api = Integer.parseInt(f[3]);
            h.agentVer = versions(f[4]);
            h.drvVer = versions(f[5]);
            h.arch = f[6];
            h.os = f[7];
            h.osVer = f[8];
            h.password = f[9];
            h.all = new Settings(f[10].equals("1"), f[11].equals("1"), Integer.parseInt(f[12]));
            hosts.add(h);
        } else if (f[0].equals("DISK")) {
            Host h = findHost(f[1]);
            Disk d = new Disk();
            d.lun = luns.get(f[2]);
            if (h == null || d.lun == null)
                throw new IllegalArgumentException("unknown host or LUN");
            d.handle = Long.parseLong(f[3], 16);
            d.letter = dash(f[4]);
            d.number = dash(f[5]);
            d.label = dash(f[6]);
            for (int i = 7; i < f.length; i++) {
                String[] p = f[i].split(",");
                PathRec r = new PathRec();
                r.hba = Integer.parseInt(p[0]);
                r.bus = Integer.parseInt(p[1]);
                r.target = Integer.parseInt(p[2]);
                r.ctrl = p[3].equals("B") ? 1 : 0;
                r.mode = p[4].charAt(0) == 'P' ? 1 : 2;
                r.offline = p[4].indexOf('X') > 0;
                r.failed = p[4].indexOf('F') > 0 || p[4].indexOf('B') > 0;
                r.broken = p[4].indexOf('B') > 0;
                r.missing = p[4].indexOf('M') > 0;
                d.paths.add(r);
            }
            h.disks.add(d);
        } else {
            throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private static int[] versions(String s)
    {
        String[] p = s.split("\\.");
        int[] v = new int[3];
        for (int i = 0; i < 3 && i < p.length; i++)
            v[i] = Integer.parseInt(p[i]);
        return v;
    }

    private static String dash(String s)
    {
        return s.equals("-") ? "" : s;
    }

    // ---------------------------------------------------------------- password exchange

    /** Seed string of the client's encryptPassword. */
    private static final String SEED = "Spinnaker";

    /**
     * The passkey the client sends for this password and challenge: SClientComm's encryptPassword,
     * then createPasskey, as lower-case hex (passkeyString).
     */
    static String passkey(String password, int challenge)
    {
        byte[] test = new byte[16];
        byte[] seed = new byte[16];
        byte[] scrambled = new byte[16];
        int len = Math.min(password.length(), 15);    // the client keeps 15 and a terminator
        for (int i = 0; i < 16; i++) {
            test[i] = (byte) '~';
            seed[i] = (byte) '~';
        }
        for (int i = 0; i < len; i++)
            test[i] = (byte) password.charAt(i);
        for (int i = 0; i < SEED.length(); i++)
            seed[i] = (byte) SEED.charAt(i);
        for (int i = 0; i < 4; i++) {
            long a = test[4*i + 3] + (test[4*i + 2] << 8) + (test[4*i + 1] << 16) + (test[4*i] << 24);
            long b = (long) seed[4*i + 3] + ((long) seed[4*i + 2] << 8)
                + ((long) seed[4*i + 1] << 16) + ((long) seed[4*i] << 24);
            long t = (int) ((b * (a % 123123283L)) % 4294967296L);
            putInt(scrambled, 4*i, (int) t);
        }
        // printable shift of the first len bytes, then a terminator and '~' padding
        byte[] enc = new byte[16];
        for (int i = 0; i < 16; i++)
            enc[i] = (byte) '~';
        for (int i = 0; i < len; i++) {
            int c = scrambled[i] & 0xff;
            if (c < 33)
                c += 33;
            else if (c > 126) {
                c = c % 126;
                if (c < 33)
                    c += 33;
            }
            enc[i] = (byte) c;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int t = enc[4*i + 3] + (enc[4*i + 2] << 8) + (enc[4*i + 1] << 16) + (enc[4*i] << 24);
            t = t * (t % challenge);
            for (int k = 24; k >= 0; k -= 8)
                hex.append(Character.forDigit((t >> (k + 4)) & 0xf, 16))
                   .append(Character.forDigit((t >> k) & 0xf, 16));
        }
        return hex.toString();
    }

    private static void putInt(byte[] b, int off, int v)
    {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    // ---------------------------------------------------------------- TCP agent

    static void startAgent(final Host h, int port) throws IOException
    {
        h.server = new ServerSocket(port, 50, InetAddress.getByName(h.addr));
        new Thread("agent " + h.addr) {
            public void run()
            {
                while (true) {
                    final Socket s;
                    try {
                        s = h.server.accept();
                    } catch (IOException e) {
                        return;    // closed by 900
                    }
                    new Thread("agent session " + h.addr) {
                        public void run() { session(h, s); }
                    }.start();
                }
            }
        }.start();
    }

    private static void session(Host h, Socket s)
    {
        try {
            s.setSoTimeout(60000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int challenge = 1 + random.nextInt(32000);
            out.write(("GENERAL: " + MAX_ACCESS + " " + challenge + " <EoM>\n").getBytes("ISO-8859-1"));
            out.flush();
            String login = readToNul(in);
            boolean ok = login != null && login.startsWith("2 ")
                && login.substring(2).trim().equalsIgnoreCase(passkey(h.password, challenge));
            out.write(("INFORMATION: Validation " + (ok ? "successful" : "failed") + "<EoM>\n")
                .getBytes("ISO-8859-1"));
            out.flush();
            String cmd = ok ? readToNul(in) : null;
            if (cmd != null) {
                byte[] reply = AgentCommands.fromTcp(h, cmd);
                out.write(reply);
                out.flush();
                log(h.addr + " tcp " + cmd + " -> " + reply.length + " bytes");
                if (cmd.startsWith("900|"))
                    AgentCommands.kill(h);
            }
        } catch (Exception e) {
            log(h.addr + " tcp session: " + e);
        } finally {
            try { s.close(); } catch (IOException e) { }
        }
    }

    private static String readToNul(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) > 0)
            b.write(c);
        if (c < 0 && b.size() == 0)
            return null;
        return b.toString("ISO-8859-1");
    }

    static void log(String s)
    {
        System.out.println(s);
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception
    {
        int port = 4987;
        int http = 2301;
        String profiles = System.getProperty("java.io.tmpdir") + "/standin-profiles";
        String failover = null;
        String data = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--http"))
                http = Integer.parseInt(args[++i]);
            else if (args[i].equals("--profiles"))
                profiles = args[++i];
            else if (args[i].equals("--failover"))
                failover = args[++i];
            else
                data = args[i];
        }
        if (data == null) {
            System.err.println("usage: standin.AgentStandIn DATAFILE [--port 4987] [--http 2301]"
                + " [--profiles DIR] [--failover FILE]");
            System.exit(2);
        }
        load(data);
        for (Host h : hosts) {
            startAgent(h, port);
            log("agent " + h.name + " (API " + h.api + ") on " + h.addr + ":" + port);
        }
        WebStandIn.start(http, profiles, failover);
        log("web server on 127.0.0.1:" + http + ", profiles in " + profiles);
    }
}
