import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the hosts whose agent refused the password. One box collects the hosts of every failed
 * exchange (ClientApp.showPasswordError); it does not block the thread that reports, and OK
 * empties the list and closes it.
 */
public class PasswordError extends JDialog {
    private DefaultListModel hosts = new DefaultListModel();

    public PasswordError(ClientApp app) {
        super(app.theFrame, app.resource.getString("PASSWORD_ERROR_DIALOG_TITLE"), false);
        getContentPane().add(new JLabel(app.resource.getString("PASSWORD_ERROR_DIALOG_HEADER")), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JList(hosts)), BorderLayout.CENTER);
        JButton ok = new JButton(app.resource.getString("PASSWORD_ERROR_DIALOG"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hosts.clear();
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(350, 200);
        setLocationRelativeTo(app);
    }

    public void addHost(String host) {
        if (!hosts.contains(host)) {
            hosts.addElement(host);
        }
    }
}
