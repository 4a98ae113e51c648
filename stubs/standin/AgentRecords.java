/*
 * STAND-IN for the path agent's report records: writes the agent and subsystem configuration in
 * the text (488, 489) and binary (468, 469) layouts that the client's AgentConfigData,
 * SubsysConfigData, AgentLunData, LunData and RDPath parsers read. The layouts are listed in
 * AgentStandIn's header.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import standin.AgentStandIn.Disk;
import standin.AgentStandIn.Host;
import standin.AgentStandIn.PathRec;
import standin.AgentStandIn.Settings;
import standin.AgentStandIn.Subsys;

/**
 * Builds the configuration report data from a Host's in-memory model in two encodings. In text,
 * every number is upper-case hex, two characters per byte, low byte first: for example, 0x1234
 * over 2 bytes gives "3412". Fixed slot counts there (MAX_SUBSYS subsystems, MAX_PATHS paths) pad
 * the unused slots with zeros. In binary, numbers are big-endian through DataOutputStream, strings
 * carry a 2-byte length, and sized prefixes each record with its total length. states derives each
 * path's state word: the active bit goes to usable paths on the owning controller. That means
 * every usable preferred path when load distribution is on, otherwise only the first one. If no
 * preferred path is usable, only the first usable alternate gets the bit. totalPorts counts
 * distinct HBAs over all disks, removed ones included, while totalLuns counts only disks that are
 * not removed.
 */
class AgentRecords
{
    static final int MAX_PATHS = 8;       // path slots of a text LUN record
    static final int MAX_SUBSYS = 16;     // subsystem slots of the text configuration
    static final int MAX_LUNS = 64;
    static final int MAX_REMOTE_NODES = 4;
    static final int[] TIMERS = { 30, 1000, 3, 5, 0 };   // interval, quantum, retries, thrash, verbose
    static final String EMPTY_ID = "0000000000000000";

    // ---------------------------------------------------------------- path states

    /** The state word of each path of a disk: see the header of AgentStandIn. */
    static long[] states(Host h, Disk d)
    {
        boolean all = h.settings(d.lun.ss).lb != 0;
        int n = d.paths.size();
        long[] st = new long[n];
        boolean any = false;
        for (int mode = 1; mode <= 2 && !any; mode++)
            for (int i = 0; i < n; i++) {
                PathRec r = d.paths.get(i);
                if (r.ctrl == d.lun.owner && r.mode == mode && !r.offline && !r.failed && !r.missing) {
                    st[i] = 0x20000;
                    any = true;
                    if (!all || mode == 2)
                        break;
                }
            }
        for (int i = 0; i < n; i++) {
            PathRec r = d.paths.get(i);
            st[i] |= r.mode | (r.offline ? 0x8000 : 0) | (r.ctrl == d.lun.owner ? 0x10000 : 0)
                | (r.failed ? 0x40000 : 0) | (r.missing ? 0x80000 : 0);
        }
        return st;
    }

    private static int totalPorts(Host h)
    {
        HashSet<Integer> hbas = new HashSet<Integer>();
        for (Disk d : h.disks)
            for (PathRec r : d.paths)
                hbas.add(r.hba);
        return hbas.size();
    }

    static int totalLuns(Host h)
    {
        int n = 0;
        for (Subsys s : h.subsystems())
            n += h.disks(s).size();
        return n;
    }

    // ---------------------------------------------------------------- text

    private static void hex(StringBuilder b, long v, int bytes)
    {
        for (int i = 0; i < bytes; i++) {
            int x = (int) (v >> (8 * i)) & 0xff;
            b.append(Character.toUpperCase(Character.forDigit(x >> 4, 16)))
             .append(Character.toUpperCase(Character.forDigit(x & 15, 16)));
        }
    }

    /** n bytes of s, padded with pad. */
    private static void hex(StringBuilder b, String s, int n, int pad)
    {
        for (int i = 0; i < n; i++)
            hex(b, i < s.length() ? s.charAt(i) : pad, 1);
    }

    private static void zeros(StringBuilder b, int bytes)
    {
        for (int i = 0; i < bytes; i++)
            b.append("00");
    }

    /** AgentConfigData(String): reply data of 488. */
    static String configText(Host h)
    {
        StringBuilder b = new StringBuilder();
        hex(b, h.api, 2);
        hex(b, h.agentVer[0], 2);
        hex(b, h.agentVer[1], 2);
        zeros(b, 2);
        zeros(b, 4);                     // cluster status: not clustered
        zeros(b, 4 * 260);               // cluster paths
        hex(b, h.api, 4);
        hex(b, h.drvVer[1], 2);          // minor before major, as the parser reads them
        hex(b, h.drvVer[0], 2);
        hex(b, MAX_PATHS, 4);
        hex(b, MAX_LUNS, 4);
        hex(b, MAX_SUBSYS, 4);
        hex(b, MAX_REMOTE_NODES, 4);
        hex(b, totalPorts(h), 4);
        ArrayList<Subsys> subs = h.subsystems();
        hex(b, subs.size(), 4);
        hex(b, totalLuns(h), 4);
        hex(b, h.all.lb != 0 ? 1 : 0, 1);
        hex(b, h.all.failback ? 1 : 0, 1);
        hex(b, h.all.verify ? 1 : 0, 1);
        zeros(b, 1);
        for (int t : TIMERS)
            hex(b, t, 4);
        hex(b, h.name, 80, 0);
        for (int i = 0; i < MAX_SUBSYS; i++) {
            if (i < subs.size()) {
                Subsys s = subs.get(i);
                b.append(s.id);
                hex(b, s.ctrl[0], 16, ' ');
                hex(b, s.ctrl[1], 16, ' ');
                hex(b, h.disks(s).size(), 4);
            } else {
                b.append(EMPTY_ID);
                zeros(b, 36);
            }
            zeros(b, 4);
        }
        return b.toString();
    }

    /** SubsysConfigData(String, apiVersion, app): reply data of 489. */
    static String subsysText(Host h, Subsys s)
    {
        StringBuilder b = new StringBuilder();
        Settings set = h.settings(s);
        ArrayList<Disk> disks = h.disks(s);
        b.append(s.id).append(EMPTY_ID);
        hex(b, s.chassis, 32, 0);
        hex(b, disks.size(), 4);
        hex(b, set.failback ? 1 : 0, 1);
        hex(b, set.verify ? 1 : 0, 1);
        hex(b, set.lb != 0 ? 1 : 0, 1);
        hex(b, set.lb, 1);
        for (Disk d : disks)
            lunText(b, h, d);
        return b.toString();
    }

    /** AgentLunData(String, offset, 7, app): 1328 chars. */
    private static void lunText(StringBuilder b, Host h, Disk d)
    {
        Subsys s = d.lun.ss;
        // LunData: 744 chars
        zeros(b, 4);                     // LUN state
        hex(b, d.handle, 4);
        hex(b, s.devType, 2);
        hex(b, s.devClass, 2);
        zeros(b, 3);                     // LUN address: port, bus, target 0, LUN number
        hex(b, d.lun.number, 1);
        b.append(s.id).append(EMPTY_ID);
        b.append(d.lun.id);
        hex(b, d.lun.group, 4);
        long[] st = states(h, d);
        for (int i = 0; i < MAX_PATHS; i++) {
            if (i >= d.paths.size()) {
                zeros(b, 40);
                continue;
            }
            PathRec r = d.paths.get(i);
            hex(b, st[i], 4);
            hex(b, r.hba, 1);
            hex(b, r.bus, 1);
            hex(b, r.target, 1);
            hex(b, d.lun.number, 1);
            hex(b, s.ctrl[r.ctrl], 16, ' ');
            hex(b, r.ctrl + 1, 4);      // controller id = slot
            hex(b, r.hba, 4);           // port id
            zeros(b, 8);                // port device object, error filter
        }
        zeros(b, 4);
        // AgentLunData at API 7: letters, disk number, labels
        hex(b, d.letter, 20, 0);
        hex(b, d.number, 5, 0);
        hex(b, d.label.length() > 0 ? 1 : 0, 1);
        hex(b, d.label, 32, 0);
        zeros(b, 7 * 32 + 6);
    }

    // ---------------------------------------------------------------- binary

    private static void str(DataOutputStream out, String s, int n, char pad) throws IOException
    {
        for (int i = 0; i < n; i++)
            out.write(i < s.length() ? s.charAt(i) : pad);
    }

    private static void counted(DataOutputStream out, String s) throws IOException
    {
        out.writeShort(s.length());
        out.writeBytes(s);
    }

    /** Prefixes a record with its whole length (4 bytes). */
    private static byte[] sized(ByteArrayOutputStream body) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeInt(4 + body.size());
        body.writeTo(out);
        return b.toByteArray();
    }

    /** AgentConfigData(byte[]): reply data of 468. */
    static byte[] configBinary(Host h) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        ArrayList<Subsys> subs = h.subsystems();
        out.writeInt(0);                 // alignment
        out.writeShort(h.api);
        for (int v : h.agentVer)
            out.writeShort(v);
        out.writeInt(0);                 // cluster status: not clustered
        out.writeShort(0);               // no cluster name
        out.writeShort(0);               // no cluster paths
        counted(out, h.name);
        out.writeInt(h.api);
        for (int v : h.drvVer)
            out.writeShort(v);
        out.writeInt(MAX_PATHS);
        out.writeInt(MAX_LUNS);
        out.writeInt(MAX_SUBSYS);
        out.writeInt(MAX_REMOTE_NODES);
        out.writeInt(totalPorts(h));
        out.writeInt(subs.size());
        out.writeInt(totalLuns(h));
        out.writeByte(h.all.lb);
        out.writeByte(h.all.failback ? 1 : 0);
        out.writeByte(h.all.verify ? 1 : 0);
        for (int t : TIMERS)
            out.writeInt(t);
        for (Subsys s : subs) {          // SubSysInfo.setData
            str(out, s.id, 16, ' ');
            out.writeShort(2);
            str(out, s.ctrl[0], 16, ' ');
            str(out, s.ctrl[1], 16, ' ');
            out.writeInt(h.disks(s).size());
        }
        return sized(b);
    }

    /** SubsysConfigData(byte[], app): reply data of 469. */
    static byte[] subsysBinary(Host h, Subsys s) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        Settings set = h.settings(s);
        ArrayList<Disk> disks = h.disks(s);
        out.writeShort(h.api);
        out.writeShort(0);
        str(out, s.id, 16, ' ');
        counted(out, s.chassis);
        out.writeInt(disks.size());
        out.writeByte(set.failback ? 1 : 0);
        out.writeByte(set.verify ? 1 : 0);
        out.writeByte(set.lb != 0 ? 1 : 0);
        out.writeByte(set.lb);
        for (Disk d : disks)
            out.write(lunBinary(h, d));
        return sized(b);
    }

    /** AgentLunData(byte[], offset, version, app): one record, its length first. */
    private static byte[] lunBinary(Host h, Disk d) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        Subsys s = d.lun.ss;
        out.writeInt(0);
        out.writeInt(h.api);
        counted(out, d.letter);
        counted(out, d.number);
        out.writeInt(0);                 // LUN state
        out.writeLong(d.handle);
        out.writeShort(s.devType);
        out.writeShort(s.devClass);
        str(out, s.id, 16, ' ');
        for (int i = 0; i < 16; i++)
            out.writeByte(Integer.parseInt(d.lun.id.substring(2 * i, 2 * i + 2), 16));
        out.writeInt((int) d.lun.group);
        if (d.label.length() > 0) {
            out.writeShort(1);
            out.writeShort(32);
            str(out, d.label, 32, ' ');
        } else {
            out.writeShort(0);
        }
        out.writeShort(d.paths.size());
        long[] st = states(h, d);
        for (int i = 0; i < d.paths.size(); i++) {
            PathRec r = d.paths.get(i);
            String sn = s.ctrl[r.ctrl];
            out.writeShort(28 + sn.length());     // whole path record
            out.writeShort(r.hba);
            out.writeShort(r.bus);
            out.writeShort(r.target);
            out.writeShort(d.lun.number);
            out.writeShort((int) st[i]);
            out.writeShort((int) (st[i] >> 16));
            out.writeInt(r.ctrl + 1);             // controller id = slot
            out.writeInt(r.hba);                  // port id
            out.writeInt(0);                      // error filter
            counted(out, sn);
        }
        return sized(b);
    }
}
