/*
 * Keeps profiles as local files: the dialog helpers turn a user's choice into a file path, which
 * read, write and remove then use directly as UTF-8 text. The dialogs share the remembered folder
 * in dir, so each one opens where the last approved choice was made, and nameOf turns a path back
 * into the profile name.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Profiles kept in local files (the window program started without arguments): one profile per
 * file, named "<profile>.hst", chosen with a file dialog. The text is ProfileHandler's.
 */
public class SProfileHandler extends ProfileHandler {
    private static final String EXT = "hst";
    /** The folder of the last file chosen; null starts in the user's home. */
    private File dir;

    public SProfileHandler(ClientApp app) {
        super(app);
    }

    private JFileChooser chooser(String titleKey) {
        JFileChooser fc = new JFileChooser(dir);
        fc.setFileFilter(new FileNameExtensionFilter(
            resource.getString("FILTER_DESC") + " (*." + EXT + ")", EXT));
        fc.setDialogTitle(resource.getString(titleKey));
        return fc;
    }

    /**
     * Returns null on cancel, on an error or when no file is selected; dir is updated only when a
     * file is approved.
     */
    private String chosen(JFileChooser fc, int ret) {
        if (ret != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return null;
        dir = fc.getCurrentDirectory();
        return fc.getSelectedFile().getPath();
    }

    protected String chooseOpen() {
        JFileChooser fc = chooser("DIALOG_OPEN");
        return chosen(fc, fc.showOpenDialog(theApp));
    }

    /**
     * The save dialog preselects "<name>.hst" in the starting folder when a name is given.
     */
    protected String chooseSave(String name, boolean saveAs) {
        JFileChooser fc = chooser(saveAs ? "DIALOG_SAVE_FILEAS_DIALOG" : "DIALOG_SAVE_FILE_DIALOG");
        if (name != null && name.length() > 0)
            fc.setSelectedFile(new File(fc.getCurrentDirectory(), name + "." + EXT));
        String path = chosen(fc, fc.showSaveDialog(theApp));
        // The extension is added only when missing, ignoring case: "lab" becomes "lab.hst", while
        // "LAB.HST" stays as it is.
        if (path != null && !path.toLowerCase().endsWith("." + EXT)) path += "." + EXT;
        return path;
    }

    protected String chooseDelete() {
        JFileChooser fc = chooser("DIALOG_DELETE");
        fc.setApproveButtonToolTipText(resource.getString("DIALOG_DELETE_TTIP"));
        // The resource must hold an Integer here, or the cast fails before the dialog opens.
        fc.setApproveButtonMnemonic(((Integer)resource.getObject("DIALOG_DELETE_ACCEL")).intValue());
        return chosen(fc, fc.showDialog(theApp, resource.getString("DIALOG_DELETE_BUTTON")));
    }

    protected String nameOf(String where) {
        String n = new File(where).getName();
        // "/p/lab.hst" gives "lab"; a name without the extension, such as "lab.txt", comes back
        // whole.
        return n.toLowerCase().endsWith("." + EXT) ? n.substring(0, n.length() - EXT.length() - 1) : n;
    }

    protected boolean exists(String where) {
        return new File(where).exists();
    }

    protected String read(String where) throws IOException {
        return new String(Files.readAllBytes(new File(where).toPath()), "UTF-8");
    }

    protected void write(String where, String text) throws IOException {
        Files.write(new File(where).toPath(), text.getBytes("UTF-8"));
    }

    protected void remove(String where) throws IOException {
        // File.delete reports failure only as false, so it is turned into an IOException that
        // carries the path.
        if (!new File(where).delete()) throw new IOException(where);
    }

    protected String storeInfo() {
        return "Profiles: local files (*." + EXT + ")";
    }
}
