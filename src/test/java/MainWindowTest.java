import static org.junit.Assert.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;

import org.junit.Test;

public class MainWindowTest {
    @Test
    public void windowOpensWithItsMenus() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            JMenuBar bar = app.getJMenuBar();
            String menus = "";
            for (int i = 0; i < bar.getComponentCount(); i++)
                if (bar.getComponent(i) instanceof AbstractButton && !((AbstractButton)bar.getComponent(i)).getText().isEmpty())
                    menus += ((AbstractButton)bar.getComponent(i)).getText() + ",";
            assertEquals("File,Edit,Properties,View,Configuration,Help,Exit,", menus);
        } finally {
            TestSupport.dispose(app);
        }
    }
}
