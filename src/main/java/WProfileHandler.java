import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Profiles kept on the management web server (the web start and the browser start), reached the
 * way WClientComm reaches it (protocolToUse, hmmoHost, netPort, HMMO_NAME):
 * GET Profiles/List (names, one a line), GET Profiles/Get?Name=, POST Profiles/Put?Name= (the
 * text as body), GET Profiles/Delete?Name=. A profile is kept under its name; the text is
 * ProfileHandler's.
 */
public class WProfileHandler extends ProfileHandler {

    public WProfileHandler(ClientApp app) {
        super(app);
    }

    /** One request to the profile store; body null for a GET. Gives the reply's text. */
    private String http(String op, String name, String body) throws IOException {
        URL url = new URL(theApp.protocolToUse, theApp.hmmoHost, theApp.netPort, "/" + ClientApp.HMMO_NAME
            + "/Profiles/" + op + ((name == null) ? "" : "?Name=" + URLEncoder.encode(name, "UTF-8")));
        int code;
        String reply;
        try {
            HttpURLConnection uc = (HttpURLConnection)url.openConnection();
            if (body != null) {
                byte[] b = body.getBytes("UTF-8");
                uc.setRequestMethod("POST");
                uc.setDoOutput(true);
                uc.setFixedLengthStreamingMode(b.length);
                OutputStream out = uc.getOutputStream();
                out.write(b);
                out.close();
            }
            code = uc.getResponseCode();
            reply = uc.getResponseMessage();
            if (code == HttpURLConnection.HTTP_OK)
                reply = new String(uc.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new IOException(url + ": " + e.getMessage());
        }
        if (code != HttpURLConnection.HTTP_OK) throw new IOException(url + ": " + code + " " + reply);
        return reply;
    }

    private Vector list() throws IOException {
        Vector names = new Vector();
        StringTokenizer st = new StringTokenizer(http("List", null, null), "\r\n");
        while (st.hasMoreTokens()) {
            String n = st.nextToken().trim();
            if (n.length() > 0) names.add(n);
        }
        return names;
    }

    /** Lets the user pick one of the stored profiles; null on cancel, or with lastError set. */
    private String select(String titleKey, String promptKey) {
        Vector names;
        try {
            names = list();
        } catch (IOException e) {
            lastError = e.getMessage();
            return null;
        }
        if (names.size() == 0) {
            lastError = resource.getString("DIALOG_OPEN_ERROR_FILE_OPEN_NOTHING");
            return null;
        }
        JComboBox combo = new JComboBox(names);
        combo.setEditable(false);
        int ret = JOptionPane.showConfirmDialog(theApp, new Object[] { resource.getString(promptKey), combo },
            resource.getString(titleKey), JOptionPane.OK_CANCEL_OPTION);
        return (ret == JOptionPane.OK_OPTION) ? (String)combo.getSelectedItem() : null;
    }

    protected String chooseOpen() {
        return select("DIALOG_SELECT_PROFILEO", "DIALOG_SELECT_PROFILE_PROMPT_OPEN");
    }

    protected String chooseDelete() {
        return select("DIALOG_SELECT_PROFILED", "DIALOG_SELECT_PROFILE_PROMPT_DELETE");
    }

    /** Save keeps the profile's name when it has one; Save As always asks for the new one. */
    protected String chooseSave(String name, boolean saveAs) {
        if (!saveAs && name != null && name.trim().length() > 0) return name.trim();
        Object n = JOptionPane.showInputDialog(theApp,
            resource.getString(saveAs ? "DIALOG_SAVE_FILEAS_PROMPT" : "DIALOG_SAVE_FILE_PROMPT"),
            resource.getString(saveAs ? "DIALOG_SAVE_FILEAS_DIALOG" : "DIALOG_SAVE_FILE_DIALOG"),
            JOptionPane.QUESTION_MESSAGE, null, null, name);
        return (n == null || n.toString().trim().length() == 0) ? null : n.toString().trim();
    }

    protected String nameOf(String where) {
        return where;
    }

    protected boolean exists(String where) throws IOException {
        return list().contains(where);
    }

    protected String read(String where) throws IOException {
        return http("Get", where, null);
    }

    protected void write(String where, String text) throws IOException {
        http("Put", where, text);
    }

    protected void remove(String where) throws IOException {
        http("Delete", where, null);
    }

    protected String storeInfo() {
        return "Profiles: web server " + theApp.hmmoHost;
    }
}
