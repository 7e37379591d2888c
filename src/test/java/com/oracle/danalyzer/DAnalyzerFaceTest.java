/*
 * Tests the DAnalyzerFace window end to end, driving it through FaceDriver on a temporary folder
 * and a test directory server. Before each test, a repaint manager is installed that notes every
 * control changed from the window's LongRunningThread. After the test, all windows are disposed
 * and that set must be empty, so any test whose job touches the display outside the event thread
 * fails. Most tests connect, click buttons or menu items, then check the settings, the result
 * tables or the text of the report.
 */
package com.oracle.danalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs with the Agile rows, driven through its controls under Xvfb.
 */
public class DAnalyzerFaceTest
{
    /**
     * Each test gets a fresh folder. The window is opened on it, and the viewed and saved reports
     * are written there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One directory server serves every test of the class. Tests connect to it through its port.
     */
    @ClassRule
    public static TestDirectory directory = new TestDirectory();
    private FaceDriver window;
    /**
     * Controls that the LDAP thread changed itself, rather than on the event thread.
     */
    private final Set<String> changedOffEventThread = new CopyOnWriteArraySet<>();

    @Before
    public void open() throws Exception
    {
        // Every change to a control asks the repaint manager to paint it again.
        SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
            {
                // Only changes made on a LongRunningThread are recorded, by class name, so the
                // failure names the controls involved.
                if (Thread.currentThread() instanceof DAnalyzerFace.LongRunningThread) changedOffEventThread.add(c.getClass().getName());
                // Painting still goes ahead, so the window behaves as it would without the check.
                super.addDirtyRegion(c, x, y, w, h);
            }
        }));
        // The window opens only after the manager is in place, so none of its changes go
        // unwatched.
        window = new FaceDriver(folder.getRoot());
    }

    @After
    public void close() throws Exception
    {
        // Leftover dialogs are disposed too, on the event thread, before the check runs.
        for (Window each : Window.getWindows()) SwingUtilities.invokeAndWait(each::dispose);
        assertEquals(Collections.emptySet(), changedOffEventThread);
    }

    private void logOn(String user, String password) throws Exception
    {
        window.<JTextField>get("txtUserID").setText(user);
        window.<JPasswordField>get("txtUserPwd").setText(password);
    }

    @Test
    public void choosingADirectoryTypeAppliesItsRecommendations() throws Exception
    {
        window.set("Principal", "cn=reader");
        window.set("User Name Attribute", "login");
        JComboBox<?> types = window.get("cbDirType");
        // The type is chosen on the event thread, as a user's choice would be.
        SwingUtilities.invokeAndWait(() -> types.setSelectedItem("SunONE Directory"));
        assertEquals("uid", window.setting("User Name Attribute"));
        assertEquals("(objectclass=groupofuniquenames)", window.setting("All Groups Filter"));
        // Column 4 holds the comment from DAConstants.recommends for that row.
        assertEquals("%u stands for the user name", window.model("tbSettings").getValueAt(window.row("User From Name Filter"), 4));
        // Site-specific rows have no recommendation and keep what was entered.
        assertEquals("cn=reader", window.setting("Principal"));
    }

    @Test
    public void settingsSavedByExitComeBackInANewWindow() throws Exception
    {
        window.<JTextField>get("txtHostURL").setText("ldap://localhost:10389");
        window.set("User Name Attribute", "login");
        // A blank row is filled by the recommendation when the next window loads, as the check at
        // the end shows.
        window.set("All Users Filter", null);
        // Exit ends the program; the security manager turns that into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit");
            }
        });
        // The refused exit ends the click. Its exception is expected and ignored.
        try {
            window.click("mnExit");
        } catch (InvocationTargetException exit) {
        } finally {
            // The manager is removed even if the click fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        // A second window on the same folder reads back what Exit saved.
        FaceDriver second = new FaceDriver(folder.getRoot());
        assertEquals("ldap://localhost:10389", second.<JTextField>get("txtHostURL").getText());
        // A loaded value wins over the recommendation, which only fills a blank.
        assertEquals("login", second.setting("User Name Attribute"));
        assertEquals("(objectclass=user)", second.setting("All Users Filter"));
    }

    @Test
    public void settingsTableHasTheAgileRowsAndMasksThePassword() throws Exception
    {
        window.set("Credential", "admin-secret");
        // 21 rows, as many as each directory type has in DAConstants.recommends.
        assertEquals(21, window.model("tbSettings").getRowCount());
        assertEquals("admin-secret", new String(((JPasswordField) window.credentialCell()).getPassword()));
    }

    @Test
    public void reportIsSavedAndViewedAsHtmlAndCleared() throws Exception
    {
        window.connectTo(directory.port());
        window.click("btCheckSettings");
        logOn("nobody", "pw");
        window.click("btCheckUser");
        window.click("mnViewLog");
        String viewed = new String(Files.readAllBytes(new File(folder.getRoot(), "DAnalyzer.html").toPath()), StandardCharsets.UTF_8);

        AbstractButton save = window.get("mnSaveLog");
        // This runs later rather than and-wait, because the save dialog would block that call
        // until it closed. FaceDriver.dialog then finds the open dialog.
        SwingUtilities.invokeLater(save::doClick);
        JFileChooser chooser = (JFileChooser) FaceDriver.dialog().getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> {
            // The name has no extension; the report is read back as report.html.
            chooser.setSelectedFile(new File(folder.getRoot(), "report"));
            chooser.approveSelection();
        });
        // An empty task waits for the queued save to finish before the file is read.
        SwingUtilities.invokeAndWait(() -> { });
        String saved = new String(Files.readAllBytes(new File(folder.getRoot(), "report.html").toPath()), StandardCharsets.UTF_8);

        // Only the rows before the first h4 heading are compared between the viewed and the saved
        // report.
        String rows = viewed.substring(0, viewed.indexOf("<h4>"));
        assertEquals(rows, saved.substring(0, saved.indexOf("<h4>")));
        // X rows are drawn red and ? rows yellow.
        assertTrue(rows.contains("<td class='awrnc2' style='background-color:red;' >X</td>"));
        assertTrue(rows.contains("style='background-color:#FAF602;' >?</td>"));
        // Each "+" row starts a group in the other background.
        assertTrue(rows.contains("<td class='awrnc'  >+</td><td class='awrnc'  >Click Connect LDAP"));
        assertTrue(rows.contains("<td class='awrnc2'  >+</td><td class='awrnc2'  >Load users</td>"));
        // The filter shows the name as it went into the search, with the ampersand escaped for
        // HTML.
        assertTrue(rows.contains(">(&amp;(sAMAccountName=nobody)(objectClass=user)) under ou=Users,dc=example,dc=com</td>"));

        window.click("mnClearLog");
        assertEquals("", window.log());
    }

    @Test
    public void connectListsUsersAndGroups() throws Exception
    {
        window.connectTo(directory.port());
        window.click("btCheckSettings");
        DefaultTableModel users = window.model("tbUsers");
        // Users come back sorted by name, so alice is first and Carol White third.
        assertEquals(3, users.getRowCount());
        assertEquals("alice", users.getValueAt(0, 0));
        assertEquals("cn=Carol White,ou=Users,dc=example,dc=com", users.getValueAt(2, 1));
        DefaultTableModel groups = window.model("tbGroups");
        assertEquals(2, groups.getRowCount());
        assertEquals("cn=Sales,ou=Groups,dc=example,dc=com", groups.getValueAt(1, 1));
        // A group member whose entry cannot be read gives a ? row and is skipped, not listed.
        assertTrue(window.log().contains("? | Read member | cn=Gone Away,ou=Users,dc=example,dc=com | "));
    }

    @Test
    public void validateChecksEntryLogonGroupsAndApproval() throws Exception
    {
        window.connectTo(directory.port());
        logOn("alice", "alice-pw");
        window.click("btCheckUser");
        String log = window.log();
        String dn = "cn=Alice Smith,ou=Users,dc=example,dc=com";
        // Validate exports the user's entry as LDIF, which opens with its dn line.
        assertTrue(log.contains(" | Export LDIF | " + dn + " | dn: " + dn + "\n"));
        assertTrue(log.contains(" | Verify logon | " + dn + " | Password accepted | "));
        // The membership filter has %M replaced by the user's DN. Engineering is the only group
        // that matches.
        assertTrue(log.contains(" | Read groups | (&(member=" + dn + ")(objectclass=group)) | Engineering | "));
        assertTrue(log.contains(" | Verify approval | " + dn + " | Password accepted | "));
    }

    @Test
    public void validateRefusesAnEmptyUserIdOrPassword() throws Exception
    {
        // A user ID of spaces counts as empty, as an empty password does.
        for (String credentials[] : new String[][]{{"  ", "pw"}, {"alice", ""}}) {
            logOn(credentials[0], credentials[1]);
            AbstractButton validate = window.get("btCheckUser");
            SwingUtilities.invokeAndWait(validate::doClick);
            JDialog message = FaceDriver.dialog();
            assertEquals("User ID and Password are both required.", ((JOptionPane) message.getContentPane().getComponent(0)).getMessage());
            SwingUtilities.invokeAndWait(message::dispose);
            // The button must be enabled again once the refused job is over.
            window.waitForActions();
            assertTrue(validate.isEnabled());
        }
        // Refused attempts add no rows to the report.
        assertEquals("", window.log());
    }

    @Test
    public void exportWritesTheRightClickedEntryAsLdif() throws Exception
    {
        window.connectTo(directory.port());
        window.click("btCheckSettings");
        JTable users = window.get("tbUsers");
        Point table = users.getLocationOnScreen();
        Rectangle bob = users.getCellRect(1, 0, true);
        Robot robot = new Robot();
        // A real right-click is used because TableMouseListener selects the row under it, and the
        // popup's export acts on the selected row, here Bob.
        robot.waitForIdle();
        robot.mouseMove(table.x + bob.x + 5, table.y + bob.y + bob.height / 2);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        window.click("pmUserGroupExport");
        String log = window.log();
        String dn = "cn=Bob Jones,ou=Users,dc=example,dc=com";
        assertTrue(log.contains("+ | Export LDIF | " + dn + " | dn: " + dn + "\n"));
        // The GUID is binary and comes out base64-encoded; modifyTimestamp is asked for by name.
        assertTrue(log.contains("\nobjectGUID:: r/Tpas8J4Jgy1cV1/1/5sg==\n"));
        assertTrue(log.contains("\nmodifyTimestamp: "));
    }
}
