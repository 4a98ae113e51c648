import java.util.Vector;

/**
 * The hosts of the open profile, in profile order: each with its name, its cluster ("" for none)
 * and the ClientComm that talks to its agent. ClientApp builds one before its resources load, so
 * nothing here reads them until a host is added.
 */
public class MachineVector {
    private ClientApp theApp;
    private Vector names = new Vector();
    private Vector clusters = new Vector();
    private Vector clients = new Vector();

    public MachineVector(ClientApp app) {
        theApp = app;
    }

    /**
     * In web mode the host is reached through the management web server, otherwise straight at
     * its agent; either way on the application's port.
     */
    public void add(String name, String cluster, String password) {
        ClientComm cc;
        if (theApp.isWebBased) {
            cc = new WClientComm(name, theApp.netPort, password, ClientApp.HMMO_NAME,
                theApp.hmmoHost, theApp.protocolToUse, theApp.resource, theApp);
        } else {
            cc = new SClientComm(name, theApp.netPort, password, theApp.resource, theApp);
        }
        names.add(name);
        clusters.add((cluster == null) ? "" : cluster);
        clients.add(cc);
    }

    public void remove(int i) {
        names.removeElementAt(i);
        clusters.removeElementAt(i);
        clients.removeElementAt(i);
    }

    public void clear() {
        names.clear();
        clusters.clear();
        clients.clear();
    }

    public int size() {
        return names.size();
    }

    public String getName(int i) {
        return (String)names.elementAt(i);
    }

    public String getCluster(int i) {
        return (String)clusters.elementAt(i);
    }

    /**
     * The cluster of the named host (case ignored), or null when the host is not listed.
     */
    public String getCluster(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(getName(i))) {
                return getCluster(i);
            }
        }
        return null;
    }

    public ClientComm getClient(int i) {
        return (ClientComm)clients.elementAt(i);
    }

    /**
     * The host names, in profile order.
     */
    public Vector getVector() {
        return new Vector(names);
    }

    public void setPassword(String password) {
        for (int i = 0; i < clients.size(); i++) {
            getClient(i).setPassword(password);
        }
    }
}
