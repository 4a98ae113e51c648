/*
 * Resets ClientApp.waitDialogUp from AWT window events so the application knows its wait window is
 * gone.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Clears the wait-dialog flag when the dialog window closes.
 */
class ClientAppWindowListener extends WindowAdapter
{
    private final ClientApp clientApp;

    ClientAppWindowListener(ClientApp app)
    {
        this.clientApp = app;
    }

    public void windowClosing(WindowEvent e)
    {
        // Handling both events covers a user close request and a disposal made in code.
        clientApp.waitDialogUp = false;
    }

    public void windowClosed(WindowEvent e)
    {
        clientApp.waitDialogUp = false;
    }
}
