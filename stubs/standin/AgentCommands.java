/*
 * STAND-IN for the path agent's command handling (see AgentStandIn for the wire formats and the
 * meaning given to each command). Every command is answered from, and applied to, the in-memory
 * state of AgentStandIn; each change bumps the subsystem's version so that 490 reports it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import standin.AgentStandIn.Disk;
import standin.AgentStandIn.Host;
import standin.AgentStandIn.Lun;
import standin.AgentStandIn.PathRec;
import standin.AgentStandIn.Settings;
import standin.AgentStandIn.Subsys;

/**
 * Turns one command string from a TCP session into a reply byte array, applied to the in-memory
 * hosts, subsystems and disks of AgentStandIn. fromTcp splits the string on '|' and skips the pid
 * field except for codes sent without one. It names the remaining values in PARAMS order, then
 * execute runs the command under AgentStandIn.LOCK. Any RuntimeException from a value that does
 * not parse becomes INVALID_PARAMETER, and text error statuses of the binary codes are rewritten
 * as a 31-byte binary header. Commands that change state end in changed, which bumps the version
 * of each affected subsystem. markSeen records, per host and pid, the versions a client has
 * fetched, and stateChange compares against that record to answer the IDs of subsystems that moved
 * since. Setting changes go through apply, either on chosen subsystems' Settings or, through
 * hostWide, on the host default and every subsystem the host sees.
 */
class AgentCommands
{
    /** Value names of each command, in the order ClientComm sends them (TCP carries values only). */
    private static final String[] PARAMS = {
        "103 489 469: SubId",
        "495: LunHandle PrefPath AltPath OffPath",
        "496: LunHandle SerialNum",
        "497 498: LunHandle PrefPath",
        "477 478: LunHandle Index",
        "461 462: SubId LunHandle",
        "463: SubId LunHandle Index Level",
        "466: Type Level Key Index Flag",
        "467: LunHandle Type Level Index Flag",
        "479: Type Level SubId" };

    /** Codes the client sends with sendCommand (no pid field). */
    private static boolean noPid(int code)
    {
        return code == 7 || (code >= 100 && code <= 103) || code == 900;
    }

    static boolean isBinary(int code)
    {
        return code == 468 || code == 469;
    }

    private static final String LB_NAMES = "4|0|Load Distribution: Off|2|Load Distribution: Round Robin"
        + "|4|Load Distribution: Least I/O's|8|Load Distribution: Least Bandwidth";

    /** A command as the TCP client sends it: "CODE|pid|v1|...|" or "CODE|v1|". */
    static byte[] fromTcp(Host h, String cmd) throws IOException
    {
        String[] f = cmd.split("\\|", -1);
        if (!f[0].matches("\\d+"))
            return text("AGENT_STATUS_INVALID_COMMAND", "");
        int code = Integer.parseInt(f[0]);
        int first = noPid(code) ? 1 : 2;
        int pid = first == 2 && f.length > 1 && f[1].matches("\\d+") ? Integer.parseInt(f[1]) : -1;
        HashMap<String, String> p = new HashMap<String, String>();
        for (String row : PARAMS) {
            String[] r = row.split(": ");
            if ((" " + r[0] + " ").contains(" " + code + " ")) {
                String[] names = r[1].split(" ");
                for (int i = 0; i < names.length && first + i < f.length; i++)
                    p.put(names[i], f[first + i]);
            }
        }
        return execute(h, code, pid, p);
    }

    static byte[] text(String status, String data) throws IOException
    {
        return ("|" + status + "|" + data + "<EoM>").getBytes("ISO-8859-1");
    }

    static byte[] ok(String data) throws IOException
    {
        return text("SUCCESS", data);
    }

    /** The header of a binary reply without data: status space-padded to 31 bytes. */
    static byte[] binaryHeader(String status) throws IOException
    {
        StringBuilder b = new StringBuilder(status);
        while (b.length() < 31)
            b.append(' ');
        return b.substring(0, 31).getBytes("ISO-8859-1");
    }

    static byte[] binary(byte[] data) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(binaryHeader("0|SUCCESS"));
        out.writeInt(data.length);     // data size
        out.writeInt(data.length);     // uncompressed size
        out.writeShort(0);             // not compressed
        out.write(data);
        return b.toByteArray();
    }

    static void kill(Host h)
    {
        synchronized (AgentStandIn.LOCK) {
            h.killed = true;
        }
        try { h.server.close(); } catch (IOException e) { }
        AgentStandIn.log(h.addr + " agent stopped (900)");
    }

    // ---------------------------------------------------------------- commands

    static byte[] execute(Host h, int code, int pid, HashMap<String, String> p) throws IOException
    {
        byte[] reply;
        synchronized (AgentStandIn.LOCK) {
            try {
                reply = run(h, code, pid, p);
            } catch (RuntimeException e) {    // a value that does not parse
                reply = invalid();
            }
        }
        if (isBinary(code) && reply[0] == '|') {   // a text error status as binary header
            String status = new String(reply, "ISO-8859-1");
            reply = binaryHeader("0|" + status.substring(1, status.indexOf('|', 1)));
        }
        return reply;
    }

    private static byte[] run(Host h, int code, int pid, HashMap<String, String> p) throws IOException
    {
        // ClientApp sends cleanup and remove (461, 462) to every agent, whatever its API, and asks
        // the binary reports (468, 469) from API 8 on.
        boolean ex = (code >= 463 && code <= 469) || (code >= 477 && code <= 479);
        if (ex && h.api < (isBinary(code) ? 8 : 9))
            return text("AGENT_STATUS_INVALID_COMMAND", "");
        Disk d;
        Subsys ss;
        switch (code) {
        case 7:
            return ok(" Path agent stand-in, " + AgentStandIn.hosts.size() + " simulated hosts");
        case 100:
            return ok(" " + h.agentVer[0] + "." + h.agentVer[1] + "." + h.agentVer[2] + " API " + h.api);
        case 101:
            return ok(" " + h.arch + " " + h.os + " " + h.osVer);
        case 102:
            return ok(" " + h.subsystems().size() + " subsystems, " + AgentRecords.totalLuns(h) + " LUNs");
        case 103:
            ss = subsys(h, p.get("SubId"));
            return ss == null ? invalid() : ok(" " + overallStatus(h, ss));
        case 486:
        case 487:
            return hostWide(h, 1, code == 486 ? 1 : 0);
        case 491:
        case 492:
            return hostWide(h, 2, code == 491 ? 2 : 0);
        case 493:
        case 494:
            return hostWide(h, 0, code == 493 ? 1 : 0);
        case 488:
            markSeen(h, pid, h.subsystems());
            return ok(AgentRecords.configText(h));
        case 468:
            markSeen(h, pid, h.subsystems());
            return binary(AgentRecords.configBinary(h));
        case 489:
        case 469:
            ss = subsys(h, p.get("SubId"));
            if (ss == null)
                return invalid();
            markSeen(h, pid, list(ss));
            return code == 469 ? binary(AgentRecords.subsysBinary(h, ss))
                               : ok(AgentRecords.subsysText(h, ss));
        case 490:
            return stateChange(h, pid);
        case 495:
            return setPathMode(h, p);
        case 467:
            return setPathModeEx(h, p);
        case 496:
            return setOwner(h, p);
        case 497:
        case 498:
        case 477:
        case 478: {
            d = disk(h, p.get("LunHandle"));
            int i = code >= 497 ? Long.numberOfTrailingZeros(Long.parseUnsignedLong(p.get("PrefPath"), 2))
                                : Integer.parseInt(p.get("Index"));
            if (d == null || i >= d.paths.size())
                return invalid();
            PathRec r = d.paths.get(i);
            if (r.broken || r.missing)
                return text("AGENT_STATUS_PATH_FAILED", "");
            if ((code == 497 || code == 477) && r.failed) {
                r.failed = false;
                return changed(list(d.lun.ss));
            }
            return ok("");
        }
        case 461:
        case 462: {
            d = disk(h, p.get("LunHandle"));
            if (d == null || !d.lun.ss.id.equals(p.get("SubId")))
                return invalid();
            if (code == 462) {
                d.removed = true;
            } else {
                for (int i = d.paths.size() - 1; i >= 0; i--)
                    if (d.paths.get(i).broken || d.paths.get(i).missing)
                        d.paths.remove(i);
            }
            return changed(list(d.lun.ss));
        }
        case 463:
            for (Disk x : h.disks) {
                boolean match = x.removed && x.lun.ss.id.equals(p.get("SubId"))
                    && (p.get("LunHandle").equalsIgnoreCase(Long.toHexString(x.handle))
                        || (!x.paths.isEmpty() && x.paths.get(0).target == Integer.parseInt(p.get("Index"))
                            && x.lun.number == Integer.parseInt(p.get("Level"))));
                if (match) {
                    x.removed = false;
                    return changed(list(x.lun.ss));
                }
            }
            return invalid();
        case 464:
        case 500:
            return changed(h.subsystems());
        case 466:
            return setState(h, p);
        case 479:
            if (!"2".equals(p.get("Type")) || subsys(h, p.get("SubId")) == null)
                return invalid();
            return ok(LB_NAMES);
        case 900:
            return ok("");
        default:
            return text("AGENT_STATUS_INVALID_COMMAND", "");
        }
    }

    private static byte[] invalid() throws IOException
    {
        return text("AGENT_STATUS_INVALID_PARAMETER", "");
    }

    private static ArrayList<Subsys> list(Subsys s)
    {
        ArrayList<Subsys> l = new ArrayList<Subsys>();
        l.add(s);
        return l;
    }

    private static byte[] changed(ArrayList<Subsys> list) throws IOException
    {
        for (Subsys s : list)
            s.version++;
        return ok("");
    }

    private static Subsys subsys(Host h, String id)
    {
        for (Subsys s : h.subsystems())
            if (s.id.equals(id))
                return s;
        return null;
    }

    private static Disk disk(Host h, String handle)
    {
        long v = Long.parseUnsignedLong(handle, 16);
        for (Disk d : h.disks)
            if (!d.removed && (d.handle == v || (int) d.handle == (int) v))
                return d;
        return null;
    }

    private static String overallStatus(Host h, Subsys ss)
    {
        int failed = 0, degraded = 0;
        ArrayList<Disk> disks = h.disks(ss);
        for (Disk d : disks) {
            int usable = 0;
            for (PathRec r : d.paths)
                if (!r.offline && !r.failed && !r.missing)
                    usable++;
            if (usable == 0)
                failed++;
            else if (usable < d.paths.size())
                degraded++;
        }
        if (failed > 0 && failed == disks.size())
            return "FAILED";
        return failed + degraded > 0 ? "DEGRADED" : "OK";
    }

    // ---------------------------------------------------------------- 490

    private static void markSeen(Host h, int pid, ArrayList<Subsys> list)
    {
        HashMap<Subsys, Integer> seen = h.seen.get(pid);
        if (seen == null) {
            seen = new HashMap<Subsys, Integer>();
            h.seen.put(pid, seen);
        }
        for (Subsys s : list)
            seen.put(s, s.version);
    }

    private static byte[] stateChange(Host h, int pid) throws IOException
    {
        HashMap<Subsys, Integer> seen = h.seen.get(pid);
        StringBuilder ids = new StringBuilder();
        if (seen != null)
            for (Subsys s : h.subsystems())
                if (seen.get(s) == null || seen.get(s) != s.version)
                    ids.append(s.id);
        markSeen(h, pid, h.subsystems());
        if (ids.length() == 0)
            return text("AGENT_STATUS_NO_STATE_CHANGE", "");
        return ok(ids.toString());
    }

    // ---------------------------------------------------------------- path mode, owner, state

    private static byte[] setPathMode(Host h, HashMap<String, String> p) throws IOException
    {
        Disk d = disk(h, p.get("LunHandle"));
        if (d == null)
            return invalid();
        long pref = Long.parseUnsignedLong(p.get("PrefPath"), 2);
        long alt = Long.parseUnsignedLong(p.get("AltPath"), 2);
        long off = Long.parseUnsignedLong(p.get("OffPath"), 2);
        if (((pref | alt | off) >>> d.paths.size()) != 0)
            return invalid();
        for (int i = 0; i < d.paths.size(); i++) {
            PathRec r = d.paths.get(i);
            if ((pref & (1L << i)) != 0)
                r.mode = 1;
            else if ((alt & (1L << i)) != 0)
                r.mode = 2;
            if ((off & (1L << i)) != 0)
                r.offline = !r.offline;
        }
        return changed(list(d.lun.ss));
    }

    private static byte[] setPathModeEx(Host h, HashMap<String, String> p) throws IOException
    {
        Disk d = disk(h, p.get("LunHandle"));
        int type = Integer.parseInt(p.get("Type"));
        int level = Integer.parseInt(p.get("Level"));
        int i = Integer.parseInt(p.get("Index"));
        boolean flag = "1".equals(p.get("Flag"));
        if (d == null || i < 0 || i >= d.paths.size() || type < 0 || type > 1)
            return invalid();
        PathRec r = d.paths.get(i);
        if (type == 1) {
            r.offline = level == 0;
        } else if (level == 0) {
            r.mode = 2;
        } else {
            if (!flag)
                for (PathRec o : d.paths)
                    o.mode = 2;
            r.mode = 1;
        }
        return changed(list(d.lun.ss));
    }

    private static byte[] setOwner(Host h, HashMap<String, String> p) throws IOException
    {
        Disk d = disk(h, p.get("LunHandle"));
        String sn = p.get("SerialNum").trim();
        if (d == null)
            return invalid();
        Lun lun = d.lun;
        int to = sn.equalsIgnoreCase(lun.ss.ctrl[0]) ? 0 : sn.equalsIgnoreCase(lun.ss.ctrl[1]) ? 1 : -1;
        if (to < 0)
            return invalid();
        if (lun.owner == to)
            return ok("");
        lun.owner = to;
        for (Host o : AgentStandIn.hosts)
            for (Disk x : o.disks) {
                if (x.lun != lun)
                    continue;
                boolean all = o.settings(lun.ss).lb != 0;
                boolean first = true;
                for (PathRec r : x.paths) {
                    boolean usable = r.ctrl == to && !r.offline && !r.failed && !r.missing;
                    r.mode = usable && (first || all) ? 1 : 2;
                    if (usable)
                        first = false;
                }
            }
        return changed(list(lun.ss));
    }

    private static byte[] setState(Host h, HashMap<String, String> p) throws IOException
    {
        int type = Integer.parseInt(p.get("Type"));
        int level = Integer.parseInt(p.get("Level"));
        String key = p.get("Key");
        int value = Integer.parseInt(p.get("Index"));
        if (type < 0 || type > 2 || (type < 2 && value != 0 && value != 1)
                || (type == 2 && value != 0 && value != 2 && value != 4 && value != 8))
            return invalid();
        if (level == 0)
            return hostWide(h, type, value);
        ArrayList<Subsys> targets = new ArrayList<Subsys>();
        for (Subsys s : h.subsystems())
            if (level == 1 ? s.id.equals(key) : (s.ctrl[0].equals(key) || s.ctrl[1].equals(key)))
                targets.add(s);
        if (targets.isEmpty())
            return invalid();
        for (Subsys s : targets)
            apply(h.settings(s), type, value);
        return changed(targets);
    }

    /** A setting for the host and all its subsystems (type as in 466). */
    private static byte[] hostWide(Host h, int type, int value) throws IOException
    {
        apply(h.all, type, value);
        for (Subsys s : h.subsystems())
            apply(h.settings(s), type, value);
        return changed(h.subsystems());
    }

    private static void apply(Settings s, int type, int value)
    {
        if (type == 0)
            s.verify = value == 1;
        else if (type == 1)
            s.failback = value == 1;
        else
            s.lb = value;
    }
}
