package com.oracle.danalyzer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Drives the window as main() builds it, through its own controls.
 */
class FaceDriver
{
    final DAnalyzerFace face;

    /**
     * Starts the program with dir as the folder it was started from.
     */
    FaceDriver(File dir) throws Exception
    {
        System.setProperty("user.dir", dir.getPath());
        List<Frame> before = Arrays.asList(Frame.getFrames());
        DAnalyzerFace.main(new String[0]);
        DAnalyzerFace found = null;
        for (int i = 0; found == null && i < 200; i++) {
            Thread.sleep(50);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof DAnalyzerFace && frame.isShowing() && !before.contains(frame)) found = (DAnalyzerFace) frame;
            }
        }
        face = found;
        SwingUtilities.invokeAndWait(() -> { });
    }

    <T> T get(String field) throws Exception
    {
        Field f = DAnalyzerFace.class.getDeclaredField(field);
        f.setAccessible(true);
        @SuppressWarnings("unchecked") T value = (T) f.get(face);
        return value;
    }

    DefaultTableModel model(String table) throws Exception
    {
        return (DefaultTableModel) this.<JTable>get(table).getModel();
    }

    /**
     * The row of the settings table named name in its Weblogic or Agile column, -1 where none.
     */
    int row(String name) throws Exception
    {
        DefaultTableModel settings = model("tbSettings");
        for (int i = 0; i < settings.getRowCount(); i++) {
            if (name.equals(settings.getValueAt(i, 1)) || name.equals(settings.getValueAt(i, 2))) return i;
        }
        return -1;
    }

    Object setting(String name) throws Exception
    {
        return model("tbSettings").getValueAt(row(name), 3);
    }

    void set(String name, String value) throws Exception
    {
        int row = row(name);
        SwingUtilities.invokeAndWait(() -> {
            try {
                model("tbSettings").setValueAt(value, row, 3);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The README's sample settings for the directory stand-in on port.
     */
    void connectTo(int port) throws Exception
    {
        this.<JTextField>get("txtHostURL").setText("ldap://localhost:" + port);
        set("Principal", "cn=admin,dc=example,dc=com");
        set("Credential", "admin-secret");
        set("User Base DN", "ou=Users,dc=example,dc=com");
        set("Group Base DN", "ou=Groups,dc=example,dc=com");
        set("User Entry DN Attribute", "distinguishedName");
    }

    /**
     * Clicks the button or menu item and waits for the action it starts.
     */
    void click(String control) throws Exception
    {
        AbstractButton button = get(control);
        SwingUtilities.invokeAndWait(button::doClick);
        waitForActions();
    }

    void waitForActions() throws Exception
    {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DAnalyzerFace.LongRunningThread) thread.join(20000);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * The log table, a line a row, its cells joined by " | ".
     */
    String log() throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (Object row : model("tbLogs").getDataVector()) text.append(String.join(" | ", (Vector<String>) row)).append("\n");
        return text.toString();
    }

    /**
     * What the settings table draws in the value cell of the Credential row.
     */
    Component credentialCell() throws Exception
    {
        JTable settings = get("tbSettings");
        int row = row("Credential");
        return settings.prepareRenderer(settings.getCellRenderer(row, 3), row, 3);
    }

    /**
     * The dialog the window opens, once it shows.
     */
    static JDialog dialog() throws Exception
    {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) return (JDialog) window;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
