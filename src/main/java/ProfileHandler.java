import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * A profile: a named list of hosts (each with its cluster, "" for none), the password they share,
 * the polling interval in seconds, the preferred LUN views per operating system and, where set,
 * the global auto-failback, path verification and load distribution values. This class reads and
 * writes the profile's text and runs the dialogs; the subclasses only choose where a profile is
 * kept and move its text there and back (SProfileHandler: local files, WProfileHandler: the
 * management web server).
 *
 * The text is UTF-8, one "key=value" per line, "#" starts a comment, keys in any order:
 * <pre>
 *   name=Lab                 the profile's name (else the name it is kept under)
 *   poll=90                  polling interval in seconds
 *   password=secret          only when the user agreed to save it
 *   host=alpha:clusterA      one line per host, in profile order; "host=alpha" for no cluster
 *   view=Windows NT:1        one line per preferred view: operating system and DispType display
 *   autofailback=1           1 on, 0 off; these three only where set
 *   verify=0
 *   loadbalance=2            the load distribution key, as the agent lists them
 * </pre>
 * A text with an unknown key or a line without "=" is not a profile; one without hosts is empty.
 */
public abstract class ProfileHandler {
    protected ClientApp theApp;
    protected ResourceBundle resource;

    /**
     * Copies of the profile's password: ClientApp sets them along with setPassword when the user
     * changes it, and open sets them to the password it gives the profile's hosts.
     */
    public String pw1 = "", pw2 = "", pw3 = "";

    private String name = "";
    private String password = "";
    private MachineVector machines;
    private Vector views = new Vector();
    private int pollingInterval;
    private int autoFailback = -1, verify = -1, loadBalance = -1;

    /**
     * Where the open profile is kept (a file's path, or a name on the web server); null when the
     * profile has not been opened or saved.
     */
    private String current;
    protected String possibleName;
    protected String lastError;

    public ProfileHandler(ClientApp app) {
        theApp = app;
        resource = app.resource;
        machines = new MachineVector(app);
    }

    /** The profile to open, or null (lastError says why, when it is not a cancel). */
    protected abstract String chooseOpen();
    /** Where to save the profile called name, or null. */
    protected abstract String chooseSave(String name, boolean saveAs);
    /** The profile to delete, or null. */
    protected abstract String chooseDelete();
    /** The profile's name, from where it is kept. */
    protected abstract String nameOf(String where);
    protected abstract boolean exists(String where) throws IOException;
    protected abstract String read(String where) throws IOException;
    protected abstract void write(String where, String text) throws IOException;
    protected abstract void remove(String where) throws IOException;
    /** One line telling where profiles are kept, for getVersions. */
    protected abstract String storeInfo();

    public String getName() { return name; }
    /** The profile the last open, save or delete was working on; null when none was chosen. */
    public String getPossibleName() { return possibleName; }
    /** Why the last open, save or delete failed; null after a cancel. */
    public String getLastError() { return lastError; }
    public String getPassword() { return password; }
    public void setPassword(String pw) { password = pw; }
    public Vector getViews() { return views; }
    public MachineVector getMachineVector() { return machines; }
    public int getPollingInterval() { return pollingInterval; }
    public int getProfileAutoFailback() { return autoFailback; }
    public int getProfileVerify() { return verify; }
    public int getProfileLoadBalance() { return loadBalance; }

    /**
     * The three lines Help > Show Versions shows and prints above the hosts' versions: the Java
     * runtime, the operating system and where profiles are kept.
     */
    public Object[] getVersions() {
        return new Object[] {
            "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")",
            System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch"),
            storeInfo() };
    }

    /**
     * Lets the user pick a profile and reads it; on any failure the open profile stays as it was.
     * pollDefault is the interval for a profile that names none.
     */
    public boolean open(int pollDefault) {
        lastError = possibleName = null;
        String where = chooseOpen();
        if (where == null) return false;
        possibleName = nameOf(where);
        String n = possibleName, pw = null;
        int poll = pollDefault, afb = -1, vp = -1, lb = -1;
        Vector hosts = new Vector(), clusters = new Vector(), v = new Vector();
        String text;
        try {
            text = read(where);
        } catch (IOException e) {
            lastError = resource.getString("DIALOG_OPEN_ERROR_READING") + "\n" + e.getMessage();
            return false;
        }
        try {
            BufferedReader in = new BufferedReader(new StringReader(text));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
                int eq = line.indexOf('=');
                String key = line.substring(0, eq).trim(), val = line.substring(eq + 1);
                if (key.equals("name")) n = val.trim();
                else if (key.equals("password")) pw = val;
                else if (key.equals("poll")) poll = Integer.parseInt(val.trim());
                else if (key.equals("autofailback")) afb = Integer.parseInt(val.trim());
                else if (key.equals("verify")) vp = Integer.parseInt(val.trim());
                else if (key.equals("loadbalance")) lb = Integer.parseInt(val.trim());
                else if (key.equals("host")) {
                    int c = val.indexOf(':');
                    hosts.add((c < 0 ? val : val.substring(0, c)).trim());
                    clusters.add(c < 0 ? "" : val.substring(c + 1).trim());
                } else if (key.equals("view")) {
                    int c = val.lastIndexOf(':');
                    v.add(new DispType(val.substring(0, c).trim(),
                        Integer.parseInt(val.substring(c + 1).trim())));
                } else throw new IllegalArgumentException(key);
            }
            if (poll <= 0) throw new IllegalArgumentException();
        } catch (Exception e) {
            // A line without "=", an unknown key or a bad number: this is not a profile.
            lastError = resource.getString("DIALOG_OPEN_ERROR_READING");
            return false;
        }
        if (hosts.size() == 0) {
            lastError = resource.getString("DIALOG_OPEN_ERROR_NO_HOSTS_FOUND");
            return false;
        }
        // All hosts of one cluster, or none in a cluster (the rule of ClientApp.profileHasMultipleClusters).
        // HostAdder does not check it, so a mixed list is saved but refused here.
        for (int i = 1; i < clusters.size(); i++) {
            if (!((String)clusters.elementAt(i)).equalsIgnoreCase((String)clusters.elementAt(0))) {
                lastError = resource.getString("DIALOG_OPEN_ERROR_CLUSTER");
                return false;
            }
        }
        if (pw == null) {
            pw = askPassword(resource.getString("DIALOG_OPEN_PASSWORD_PROMPT") + n);
            if (pw.length() == 0) {
                lastError = resource.getString("DIALOG_OPEN_ERROR_NO_PASSWORD");
                return false;
            }
        }
        MachineVector mv = new MachineVector(theApp);
        for (int i = 0; i < hosts.size(); i++)
            mv.add((String)hosts.elementAt(i), (String)clusters.elementAt(i), pw);
        current = where;
        name = n;
        password = pw1 = pw2 = pw3 = pw;
        machines = mv;
        views = v;
        pollingInterval = poll;
        autoFailback = afb;
        verify = vp;
        loadBalance = lb;
        return true;
    }

    /** Saves where the profile was opened or last saved; a profile of another name is saved as new. */
    public boolean save(String n, MachineVector mv, String pw, Vector v, int poll) {
        return store(n, mv, pw, v, poll, false);
    }

    /** Saves under a new name, which never replaces another profile. */
    public boolean saveAs(String n, MachineVector mv, String pw, Vector v, int poll) {
        return store(n, mv, pw, v, poll, true);
    }

    private boolean store(String n, MachineVector mv, String pw, Vector v, int poll, boolean saveAs) {
        lastError = possibleName = null;
        if (mv == null || mv.size() == 0) {
            possibleName = n;
            lastError = resource.getString("DIALOG_SAVE_HOST_ERROR_NOTHING");
            return false;
        }
        String where = (!saveAs && current != null && n.equals(name)) ? current : chooseSave(n, saveAs);
        if (where == null) return false;
        possibleName = nameOf(where);
        try {
            if (!where.equals(current) && exists(where)) {
                lastError = resource.getString("DIALOG_SAVE_HOST_ERROR_OVEWRITE") + possibleName;
                return false;
            }
        } catch (IOException e) {
            lastError = resource.getString("DIALOG_SAVE_HOST_ERROR_FILE_OPEN") + possibleName + "\n" + e.getMessage();
            return false;
        }
        if (saveAs || n == null || n.length() == 0) n = possibleName;
        boolean keepPw = (pw != null) && (pw.length() > 0) && (JOptionPane.YES_OPTION ==
            JOptionPane.showConfirmDialog(theApp, resource.getString("DIALOG_SAVE_PASSWORD_PROMPT"),
                resource.getString("APP_NAME"), JOptionPane.YES_NO_OPTION));
        StringBuffer b = new StringBuffer("name=" + n + "\npoll=" + poll + "\n");
        if (keepPw) b.append("password=" + pw + "\n");
        for (int i = 0; i < mv.size(); i++) {
            String c = mv.getCluster(i);
            b.append("host=" + mv.getName(i) + ((c == null || c.length() == 0) ? "" : ":" + c) + "\n");
        }
        for (int i = 0; v != null && i < v.size(); i++) {
            DispType t = (DispType)v.elementAt(i);
            b.append("view=" + t.name + ":" + t.display + "\n");
        }
        if (autoFailback != -1) b.append("autofailback=" + autoFailback + "\n");
        if (verify != -1) b.append("verify=" + verify + "\n");
        if (loadBalance != -1) b.append("loadbalance=" + loadBalance + "\n");
        try {
            write(where, b.toString());
        } catch (IOException e) {
            lastError = resource.getString("DIALOG_SAVE_HOST_ERROR_FILE_WRITE") + possibleName + "\n" + e.getMessage();
            return false;
        }
        current = where;
        name = n;
        password = pw;
        return true;
    }

    /** Lets the user pick a profile and deletes it after asking. */
    public boolean delete() {
        lastError = possibleName = null;
        String where = chooseDelete();
        if (where == null) return false;
        possibleName = nameOf(where);
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(theApp,
                resource.getString("DIALOG_DELETE_CONFIRM_PROMPT") + possibleName + "?",
                resource.getString("DIALOG_DELETE_CONFIRM"), JOptionPane.YES_NO_OPTION))
            return false;
        try {
            remove(where);
        } catch (IOException e) {
            lastError = possibleName + "\n" + e.getMessage();
            return false;
        }
        // Saving the open profile again then asks where.
        if (where.equals(current)) current = null;
        return true;
    }

    /** Returns "" on cancel. */
    private String askPassword(String prompt) {
        JPasswordField field = new JPasswordField();
        int ret = JOptionPane.showConfirmDialog(theApp, new Object[] { prompt, field },
            resource.getString("DIALOG_OPEN_PASSWORD_DIALOG"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        return (ret == JOptionPane.OK_OPTION) ? new String(field.getPassword()) : "";
    }
}
