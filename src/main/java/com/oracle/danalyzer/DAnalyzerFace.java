/*
 * Provides a Swing window for entering LDAP directory settings, testing a connection, listing
 * users and groups, validating a login and exporting one entry as LDIF, and it logs every step in
 * a table that can be saved as an HTML report. The settings live in mapLDAPSettings:
 * readLDAPSettings collects them from the combo box, the URL field and the settings table,
 * showRecommendation merges them with the recommends rows for the chosen directory type, and
 * saveLDAPSettings serializes the map to a data file in the working directory. Buttons and the
 * popup item start a LongRunningThread, which disables the controls, takes and saves a copy of the
 * settings, drives a DAnalyzer through a fixed order of calls, and after each call appends its
 * outputReport rows to the log table. Every change that thread makes to the controls goes through
 * onEventThread, which waits until the event thread has run it.
 */
package com.oracle.danalyzer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Main window of DAnalyzer, shown from the main method.
 */
public class DAnalyzerFace extends javax.swing.JFrame implements java.awt.event.ActionListener, DAConstants {

    /**
     * When true, readLDAPSettings overwrites the collected values with the fixed sample values of
     * fakeSettings and skips the data file; it starts false.
     */
    boolean fake = false;
    /**
     * Starts true; the static block below can turn it off before any other static field that reads
     * it is initialized.
     */
    static boolean enableAgile = true;
    static String referral;
    /**
     * Zero unless assigned; readLDAPSettings stores it, boxed as an Integer, under "Count Limit"
     * on every read.
     */
    static int intCountLimit;
    static {
        // Only the exact lowercase value "false" turns it off. A missing property gives null,
        // which is not equal, so the default stays on. Static initializers run in textual order,
        // so the about text below already sees this result.
        enableAgile = !"false".equals(System.getProperty("include.agile"));
    }
    /**
     * Text of the About dialog; the second list of supported versions is appended only when
     * enableAgile is on.
     */
    static String about = "DAnalyzer 1.2 for Oracle Weblogic\n\nSupported version\n"
            + "        Weblogic: 11g, 12c"
            + (enableAgile ? "\n        Agile PLM: 9.3.1, 9.3.2, 9.3.3, 9.3.4, 9.3.5, 9.3.6" : "");
    /**
     * Path of the serialized settings map, resolved against the working directory when the window
     * object is created; read by readFromDataFile and rewritten by saveLDAPSettings.
     */
    String dataFile = System.getProperty("user.dir") + File.separator + "DAnalyzer.dat";
    /**
     * Fixed file that View Report overwrites and then opens, so each view replaces the previous
     * one.
     */
    String viewFile = System.getProperty("user.dir") + File.separator + "DAnalyzer.html";
    /**
     * These three strings name the actions passed to LongRunningThread and DAnalyzer; run tells
     * them apart with equalsIgnoreCase.
     */
    static final String CLICK_CONNECT_LDAP = "Click Connect LDAP";
    static final String CLICK_VALIDATE_USER = "Click Validate";
    static final String CLICK_EXPORT_LDIF = "Click Export";
    /**
     * Rows of the settings table: required flag, Weblogic name, Agile name, value, comment
     */
    static String ldapAttrs[][] = {
            {"*", null, "Domain", null, null},
            {"*", "Principal", "Username", null, null},
            {"*", "Credential", "Password", null, null},
            {"*", null, "Mechanism", null, null},
            {"*", "User Base DN", "User Path", null, null},
            {"*", "All Users Filter", "Search Filter", null, null},
            {"*", "User Search Scope", "Search Scope", null, null},
            {"", "User From Name Filter", null, null, null},
            {"*", "User Name Attribute", null, null, null},
            {"*", "User Object Class", null, null, null},
            {"*", "Group Base DN", "Group Path", null, null},
            {"*", "All Groups Filter", "Group Filter", null, null},
            {"*", "Group Search Scope", "Group Scope", null, null},
            {"", "Group From Name Filter", null, null, null},
            {"*", "Static Group Name Attribute", null, null, null},
            {"*", "Static Group Object Class", null, null, null},
            {"*", "Static Member DN Attribute", null, null, null},
            {"*", "Static Group DNs From Member DN Filter", "Group Membership", null, null},
            {"*", "Guid Attribute", null, null, null},
            {"*", null, "User Entry DN Attribute", null, null},
            {"*", null, "Mandatory Attributes", null, null}
    };

    /**
     * Keys are the name in column 1 of a settings row, or column 2 when that is null, plus
     * "Directory Server", "URL", "Mechanism" and "Count Limit". Values are mostly strings and may
     * be null. readFromDataFile replaces this reference with the deserialized map, so code must
     * read the field each time and not keep an old reference.
     */
    LinkedHashMap<String, Object> mapLDAPSettings = new LinkedHashMap<String, Object>();

    /**
     * Instantiate the instance and initialize all control settings
     */
    public DAnalyzerFace() {
        // initComponents must run first because every later step uses its controls. initLDAPTypes
        // fills the combo box before showRecommendation reads its selection, and
        // showRecommendation(false, true) loads the data file and fills the settings table,
        // keeping saved values and falling back to recommended ones.
        initComponents();
        initMyComponents();
        initLDAPTypes();
        showRecommendation(false, true);
    }

    /**
     * Builds the GUI components and their layout
     */
    private void initComponents() {

        // Every control is created here before any listener or layout below refers to it.
        jMenuItem1 = new javax.swing.JMenuItem();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel2 = new javax.swing.JPanel();
        tpUserGroup = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        tbUsers = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        tbGroups = new javax.swing.JTable();
        btCheckSettings = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        tbSettings = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        txtHostURL = new javax.swing.JTextField();
        cbDirType = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtUserID = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtUserPwd = new javax.swing.JPasswordField();
        btCheckUser = new javax.swing.JButton();
        jScrollPane5 = new javax.swing.JScrollPane();
        tbLogs = new javax.swing.JTable();
        pbStatus = new javax.swing.JProgressBar();
        mnBar = new javax.swing.JMenuBar();
        mnHelper = new javax.swing.JMenu();
        mnViewLog = new javax.swing.JMenuItem();
        mnSaveLog = new javax.swing.JMenuItem();
        mnClearLog = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        mnAbout = new javax.swing.JMenuItem();
        mnExit = new javax.swing.JMenuItem();

        jMenuItem1.setText("jMenuItem1");

        setTitle("DAnalyzer for Oracle Weblogic");
        // Closing the window routes to formWindowClosing, which saves the current settings before
        // the frame exits.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        tpUserGroup.setName("Users"); // NOI18N

        // Both columns are read-only. Column 1 holds the DN, which actionPerformed reads when an
        // entry is exported.
        tbUsers.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Name", "DN"
                }
        ) {
            // Indexed by column index, so its length must equal the column count of this model.
            boolean[] canEdit = new boolean [] {
                    false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tbUsers);

        tpUserGroup.addTab("Users", jScrollPane1);

        // Uses a plain DefaultTableModel, so unlike the users table its cells accept edits; the DN
        // in column 1 is still what an export reads.
        tbGroups.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Name", "DN"
                }
        ));
        jScrollPane3.setViewportView(tbGroups);

        tpUserGroup.addTab("User Groups", jScrollPane3);

        // Starts the connect action on a background thread through btCheckSettingsActionPerformed.
        btCheckSettings.setText("Connect");
        btCheckSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCheckSettingsActionPerformed(evt);
            }
        });

        // Starts with no columns. initLDAPAttributes later puts a new JTable with the five-column
        // model into jScrollPane4, and the two listeners added below stay on this first instance.
        tbSettings.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        tbSettings.getTableHeader().setReorderingAllowed(false);
        tbSettings.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                tbSettingsInputMethodTextChanged(evt);
            }
        });
        tbSettings.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tbSettingsKeyTyped(evt);
            }
        });
        jScrollPane4.setViewportView(tbSettings);

        // Shown only until initLDAPAttributes writes the stored "URL" value. On a first start with
        // no data file, readLDAPSettings stores this default text, so it comes back unchanged.
        txtHostURL.setText("ldap://ldapserver:389");

        // Choosing a directory type reloads the recommended settings unless the choice equals the
        // stored type.
        cbDirType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbDirTypeActionPerformed(evt);
            }
        });

        jLabel1.setText("Directory Server");

        jLabel2.setText("Directory URL");

        // Top row: label, a combo box 158 pixels wide, an 80-pixel label and a URL field that
        // takes the remaining width.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cbDirType, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(txtHostURL, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtHostURL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cbDirType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel2))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel3.setText("User ID");

        jLabel4.setText("Password");

        btCheckUser.setText("Validate");
        btCheckUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCheckUserActionPerformed(evt);
            }
        });

        // The left panel stacks the directory row, the 360-pixel settings table, the right-aligned
        // Connect button, the user and group tabs, which take any extra height, and the user ID
        // and password row with Validate.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(tpUserGroup)
                                        .addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(btCheckSettings))
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtUserID, javax.swing.GroupLayout.PREFERRED_SIZE, 114, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(30, 30, 30)
                                                .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtUserPwd, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btCheckUser)))
                                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 360, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btCheckSettings)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(tpUserGroup, javax.swing.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(txtUserID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4)
                                        .addComponent(txtUserPwd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btCheckUser))
                                .addContainerGap())
        );

        // The configuration panel is on the left of the split and the log table on the right.
        jSplitPane1.setLeftComponent(jPanel2);

        // Columns are result marker, request, parameter, response and action. saveLogReport writes
        // them in this order and styles the markers "X", "?" and "+", so adding or moving a column
        // changes the report.
        tbLogs.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "", "Request", "Parameter", "Response", "Action"
                }
        ) {
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tbLogs.getTableHeader().setReorderingAllowed(false);
        jScrollPane5.setViewportView(tbLogs);
        // Equal minimum, preferred and maximum widths fix the marker column at 20 pixels and the
        // request column at 150 pixels; the other three share the rest.
        if (tbLogs.getColumnModel().getColumnCount() > 0) {
            tbLogs.getColumnModel().getColumn(0).setMinWidth(20);
            tbLogs.getColumnModel().getColumn(0).setPreferredWidth(20);
            tbLogs.getColumnModel().getColumn(0).setMaxWidth(20);
            tbLogs.getColumnModel().getColumn(1).setMinWidth(150);
            tbLogs.getColumnModel().getColumn(1).setPreferredWidth(150);
            tbLogs.getColumnModel().getColumn(1).setMaxWidth(150);
        }

        jSplitPane1.setRightComponent(jScrollPane5);

        // The Helper menu holds view, save and clear of the report, then a separator, About and
        // Exit.
        mnHelper.setText("Helper");

        mnViewLog.setText("View Report");
        mnViewLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnViewLogActionPerformed(evt);
            }
        });
        mnHelper.add(mnViewLog);

        mnSaveLog.setText("Save Report");
        mnSaveLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnSaveLogActionPerformed(evt);
            }
        });
        mnHelper.add(mnSaveLog);

        mnClearLog.setText("Clear Report");
        mnClearLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnClearLogActionPerformed(evt);
            }
        });
        mnHelper.add(mnClearLog);
        mnHelper.add(jSeparator1);

        mnAbout.setText("About");
        mnAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnAboutActionPerformed(evt);
            }
        });
        mnHelper.add(mnAbout);

        mnExit.setText("Exit");
        mnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnExitActionPerformed(evt);
            }
        });
        mnHelper.add(mnExit);

        mnBar.add(mnHelper);

        setJMenuBar(mnBar);

        // The content pane puts the split pane above an 18-pixel progress bar, with the filler
        // below that.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(354, Short.MAX_VALUE)
                                .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(686, 686, 686))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jSplitPane1)
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(pbStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jSplitPane1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pbStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the frame to the preferred sizes of the layout above.
        pack();
    }


    /******************************************************************************
     * Event Handlings
     ******************************************************************************/
    private void mnAboutActionPerformed(java.awt.event.ActionEvent evt) {
        // A null parent component makes the dialog use the default frame rather than this window.
        JOptionPane.showMessageDialog(null, about, null, JOptionPane.INFORMATION_MESSAGE);
    }

    private void cbDirTypeActionPerformed(java.awt.event.ActionEvent evt) {
        // initLDAPAttributes selects the stored type again; because that value equals the map
        // entry, this check keeps the selection from starting another reload.
        if (cbDirType.getSelectedItem().equals(mapLDAPSettings.get("Directory Server"))) {
            return;
        }
        // switchDir true makes the recommended values of the new type replace the table values;
        // rows without a recommendation keep what was there before the switch.
        showRecommendation(true, false);
    }

    private void btCheckSettingsActionPerformed(java.awt.event.ActionEvent evt) {
        // The LDAP work runs off the event thread so the window keeps repainting; the thread
        // disables the controls while it runs.
        LongRunningThread t = new LongRunningThread(CLICK_CONNECT_LDAP, null);
        t.start();
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {

    }

    private void mnExitActionPerformed(java.awt.event.ActionEvent evt) {
        // Takes the current control values (without reading the file again) and saves them before
        // closing.
        readLDAPSettings(false);
        saveLDAPSettings();
        // getActiveWindow returns null when no window of this application is active, and then
        // nothing is closed. Otherwise the WINDOW_CLOSING event reaches formWindowClosing, which
        // saves once more and sets the frame to exit.
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window != null) {
            WindowEvent windowClosing = new WindowEvent(window, WindowEvent.WINDOW_CLOSING);
            window.dispatchEvent(windowClosing);
        }
    }

    private void btCheckUserActionPerformed(java.awt.event.ActionEvent evt) {
        // The user ID and password are read inside the thread, not here.
        LongRunningThread t = new LongRunningThread(CLICK_VALIDATE_USER, null);
        t.start();
    }

    private void mnSaveLogActionPerformed(java.awt.event.ActionEvent evt) {
        // The filter's description and extension are both the string ".html".
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Save DAnalyzer Log");
        String ext = ".html";
        FileNameExtensionFilter filter = new FileNameExtensionFilter(ext, ext);
        fileChooser.setFileFilter(filter);

        // Only APPROVE_OPTION writes a file; cancelling or closing the dialog writes nothing.
        int userSelection = fileChooser.showSaveDialog(this);
        if (userSelection == JFileChooser.APPROVE_OPTION) {
            File fileToSave = fileChooser.getSelectedFile();
            // The extension is appended unless the name already ends with it. A chosen name "report"
            // is written as report.html.
            String path = fileToSave.getAbsolutePath();
            // Because the check lowercases the path, a name such as Report.HTML is kept as typed
            // and gets no second extension.
            saveLogReport(path.toLowerCase().endsWith(ext) ? path : path + ext);
        }
    }

    private void tbSettingsInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {

    }

    private void mnClearLogActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel tbModel = (DefaultTableModel) tbLogs.getModel();
        // Removes every log row, so a report saved afterwards holds only the header row and the
        // date.
        tbModel.setRowCount(0);
    }

    private void tbSettingsKeyTyped(java.awt.event.KeyEvent evt) {

    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Saves the settings, then sets EXIT_ON_CLOSE. JFrame applies its default close operation
        // after the window listeners return, so this same close ends the JVM; without this line
        // the frame would only be hidden.
        readLDAPSettings(false);
        saveLDAPSettings();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    private void mnViewLogActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            saveLogReport(viewFile);
            // The report is written first, then opened through the Windows command shell. If
            // cmd.exe can't be started, the IOException is printed and the written file remains.
            // The path is one argument, so spaces in it stay; start takes a first quoted argument
            // as the window title, so an empty title comes before it.
            Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", "start", "\"\"", viewFile});
        } catch (IOException ex) {
            // The failure goes only to standard output and the error stream; no dialog is shown
            // and the window keeps running.
            System.out.println("Fail to execute command: cmd.exe /c start " + viewFile);
            ex.printStackTrace();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
    /* Use Nimbus if it is installed, otherwise stay with the default look and feel.
     */
        try {
            // Picks Nimbus when it is installed. The look and feel must be set before any
            // component is created, so this runs before the frame is built on the event thread
            // below.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is only logged, and the application continues with the default look and
            // feel.
            java.util.logging.Logger.getLogger(DAnalyzerFace.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(DAnalyzerFace.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(DAnalyzerFace.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(DAnalyzerFace.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

     /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event thread, as Swing requires for
                // component creation.
                new DAnalyzerFace().setVisible(true);
            }
        });
    }

    /******************************************************************************
     * Read and Save settings
     ******************************************************************************/
    private void readLDAPSettings(boolean initialize) {
        // Clearing first means the map holds only what the controls show now, plus what the
        // branches at the end add.
        mapLDAPSettings.clear();
        // When nothing is selected, the first type name that initLDAPTypes adds is used.
        mapLDAPSettings.put("Directory Server", (cbDirType.getSelectedItem() == null ? "Active Directory" : cbDirType.getSelectedItem()));
        mapLDAPSettings.put("URL", txtHostURL.getText());
        // Default used when the table has no Mechanism row. With enableAgile on, the loop below
        // reaches the row whose column 2 is "Mechanism" and overwrites this with its cell, which
        // may be null.
        mapLDAPSettings.put("Mechanism", "simple");
        DefaultTableModel tbModel = (DefaultTableModel) tbSettings.getModel();
        // Each row is a Vector of the five cells. The key comes from column 1, or column 2 when
        // column 1 is null, and the value from column 3. When two rows give the same key, the
        // later row wins.
        Vector<Vector<String>> datas = tbModel.getDataVector();
        for (Vector<String> data : datas) {
            String key = data.get(1);
            if (key == null) key = data.get(2);
            mapLDAPSettings.put(key, data.get(3));
        }
        // Stored as a boxed Integer, which the map's Object value type allows.
        mapLDAPSettings.put("Count Limit", intCountLimit);

        // Only the constructor passes initialize true. readFromDataFile then replaces the whole
        // map, discarding the values just read from the controls; if the file is missing or
        // unreadable, the map built above stays.
        if (fake) fakeSettings();
        else if (initialize) readFromDataFile();

    }

    /**
     * Overwrites every setting with fixed sample values. The three filter strings are built from
     * the attribute and class names, so "uid" and "person" give (&(uid=%u)(objectclass=person));
     * the %u, %g and %M tokens are passed on unchanged.
     */
    private void fakeSettings() {
        String strURL = "ldap://www.zflexldap.com:389";
        String strDomain = "zflexldap.com";
        String strPrincipal = "cn=ro_admin,ou=sysadmins,dc=zflexsoftware,dc=com";
        String strCredential = "PASSWORD_PLACEHOLDER";
        String strUserBaseDN = "DC=ZFLEXSOFTWARE,DC=COM";
        String strAllUsersFilter = "(objectclass=person)";
        String strUserSearchScope = "SUB_TREE";
        String strMechanism = "simple";
        String strUserNameAttribute = "uid";
        String strUserObjectClass = "person";
        String strUserFromNameFilter = "(&(" + strUserNameAttribute + "=%u)(objectclass=" + strUserObjectClass + "))";
        String strGroupBaseDN = "ou=depts,DC=ZFLEXSOFTWARE,DC=COM";
        String strAllGroupsFilter = "(objectclass=groupofnames)";
        String strGroupSearchScope = "SUB_TREE";
        String strGroupNameAttribute = "cn";
        String strGroupObjectClass = "groupofnames";
        String strMemberDNAttribute = "member";
        String strGroupFromNameFilter = "(&(" + strGroupNameAttribute + "=%g)(objectclass=" + strGroupObjectClass + "))";
        String strGroupDNsMembership = "(&(" + strMemberDNAttribute + "=%M)(objectclass=" + strGroupObjectClass + "))";
        String strGuidAttribute = "cn";
        String strUserEntryDNAttribute = "cn";
        String strMandatoryAttrs = "modifyTimestamp";

        mapLDAPSettings.put("URL", strURL);
        mapLDAPSettings.put("Domain", strDomain);
        mapLDAPSettings.put("Principal", strPrincipal);
        mapLDAPSettings.put("Credential", strCredential);
        mapLDAPSettings.put("User Base DN", strUserBaseDN);
        mapLDAPSettings.put("All Users Filter", strAllUsersFilter);
        mapLDAPSettings.put("User Search Scope", strUserSearchScope);
        mapLDAPSettings.put("Mechanism", strMechanism);
        mapLDAPSettings.put("User Name Attribute", strUserNameAttribute);
        mapLDAPSettings.put("User Object Class", strUserObjectClass);
        mapLDAPSettings.put("User From Name Filter", strUserFromNameFilter);
        mapLDAPSettings.put("Group Base DN", strGroupBaseDN);
        mapLDAPSettings.put("All Groups Filter", strAllGroupsFilter);
        mapLDAPSettings.put("Group Search Scope", strGroupSearchScope);
        mapLDAPSettings.put("Static Group Name Attribute", strGroupNameAttribute);
        mapLDAPSettings.put("Static Group Object Class", strGroupObjectClass);
        mapLDAPSettings.put("Group From Name Filter", strGroupFromNameFilter);
        mapLDAPSettings.put("Static Member DN Attribute", strMemberDNAttribute);
        mapLDAPSettings.put("Static Group DNs From Member DN Filter", strGroupDNsMembership);
        mapLDAPSettings.put("Guid Attribute", strGuidAttribute);
        mapLDAPSettings.put("User Entry DN Attribute", strUserEntryDNAttribute);
        mapLDAPSettings.put("Mandatory Attributes", strMandatoryAttrs);

    }

    /******************************************************************************
     * Fill outputs to controls
     ******************************************************************************/
    private void fillUsersTable(Map<String, String> usernameDNs) {
        // Called from the worker thread as well, so it re-runs itself on the event thread and
        // returns once that run has finished.
        if (!SwingUtilities.isEventDispatchThread()) { onEventThread(() -> fillUsersTable(usernameDNs)); return; }
        DefaultTableModel tbModel = (DefaultTableModel) tbUsers.getModel();
        // The rows are cleared before the null check, so passing null leaves the table empty. Rows
        // follow the map's iteration order, which is sorted by name for the TreeMap that run
        // passes.
        tbModel.setRowCount(0);
        if (usernameDNs == null) return;
        for (Map.Entry<String, String> entry : usernameDNs.entrySet()) {
            tbModel.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
    }

    private void fillGroupsTable(Map<String, String> groupnameDNs) {
        // Same pattern as fillUsersTable: hand over to the event thread, clear, then add one row
        // per entry unless the map is null.
        if (!SwingUtilities.isEventDispatchThread()) { onEventThread(() -> fillGroupsTable(groupnameDNs)); return; }
        DefaultTableModel tbModel = (DefaultTableModel) tbGroups.getModel();
        tbModel.setRowCount(0);
        if (groupnameDNs == null) return;
        for (Map.Entry<String, String> entry : groupnameDNs.entrySet()) {
            tbModel.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
    }

    /**
     * Rebuilds the settings table from scratch each time: a new model, a new JTable in the same
     * scroll pane, rows from ldapAttrs and values from mapLDAPSettings. Only the Value column
     * (index 3) can be edited.
     */
    private void initLDAPAttributes(boolean agileSpecific) {

        // Req	Weblogic	Agile	Value	Comment
        String colNames[] = {"Req", "Weblogic", "Agile", "Value", "Comment"};
        DefaultTableModel tbModel = new DefaultTableModel(new Object[][]{}, colNames) {
            boolean[] canEdit = new boolean[]{
                    false, false, false, true, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        };


        // Renders the credential value through PasswordFieldTableCellRenderer. With enableAgile
        // on, the Domain row is shown first, so the credential is row 2; without it, Domain is
        // skipped and the credential moves to row 1. The row is chosen from enableAgile, which
        // matches agileSpecific at the only call, in showRecommendation.
        tbSettings = new JTable() {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (row == (enableAgile ? 2 : 1) && column == 3) {
                    return new PasswordFieldTableCellRenderer();
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };

        // The new table replaces the old one in the viewport, and the field now refers to it, so
        // later code works on this instance.
        jScrollPane4.setViewportView(tbSettings);
        tbModel.setRowCount(0);
        tbSettings.setModel(tbModel);
        for (int i = 0; i < ldapAttrs.length; i++) {
            // Rows with no name in column 1 are skipped when agileSpecific is false: 4 of the 21
            // ldapAttrs rows, leaving 17.
            if (!agileSpecific && ldapAttrs[i][1] == null) continue;
            tbModel.addRow(ldapAttrs[i]);
        }
        if (!agileSpecific) {
            // A zero maximum width hides the column from view while it stays in the model, so
            // readLDAPSettings can still read its key.
            tbSettings.getColumnModel().getColumn(2).setMinWidth(0);
            tbSettings.getColumnModel().getColumn(2).setMaxWidth(0);
        }
        // The required-flag column is always hidden in the same way.
        tbSettings.getColumnModel().getColumn(0).setMinWidth(0);
        tbSettings.getColumnModel().getColumn(0).setMaxWidth(0);

        int rows = tbModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Same key rule as readLDAPSettings; a key missing from the map leaves the Value cell
            // null. The table is new and not yet reordered, so view column 3 is model column 3.
            String key = (String) tbModel.getValueAt(i, 1);
            if (key == null || key.equals("")) key = (String) tbModel.getValueAt(i, 2);
            tbSettings.setValueAt(mapLDAPSettings.get(key), i, 3);
        }

        DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
        // The orange header marks the one editable column.
        headerRenderer.setBackground(Color.orange);
        tbSettings.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);

        // Restores the directory type and URL from the map. Selecting the type fires the combo
        // listener, which returns at once because the value equals the stored type.
        cbDirType.setSelectedItem(mapLDAPSettings.get("Directory Server"));
        txtHostURL.setText((String) mapLDAPSettings.get("URL"));

    }


    /******************************************************************************
     * Log LDAP Activities to UI
     ******************************************************************************/
    private void log2Table(String result, String request, String parameter, String response, String action) {
        // Adds one row to the log table, running on the event thread so the worker thread can call
        // it directly.
        if (!SwingUtilities.isEventDispatchThread()) { onEventThread(() -> log2Table(result, request, parameter, response, action)); return; }
        DefaultTableModel tbModel = (DefaultTableModel) tbLogs.getModel();
        tbModel.addRow(new String[]{result, request, parameter, response, action});

    }

    /**
     * Appends the rows of one outputReport result in list order, again on the event thread.
     */
    private void log2Table(ArrayList<String[]> content) {
        if (!SwingUtilities.isEventDispatchThread()) { onEventThread(() -> log2Table(content)); return; }
        DefaultTableModel tbModel = (DefaultTableModel) tbLogs.getModel();
        Iterator<String[]> it = content.iterator();
        while (it.hasNext()) {
            String row[] = it.next();
            tbModel.addRow(row);
        }
    }

    /**
     * Runs a change to the controls on the event thread and waits for it. Swing is not thread-safe,
     * so the LDAP thread hands every such change over.
     */
    private static void onEventThread(Runnable change) {
        try {
            // invokeAndWait throws an Error when called on the event thread itself, so every
            // caller that may already be on it checks isEventDispatchThread first.
            SwingUtilities.invokeAndWait(change);
        } catch (InterruptedException | InvocationTargetException e) {
            // An interrupt while waiting, or an exception thrown by the change (wrapped in
            // InvocationTargetException), reaches the caller as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private String getStackTrace(Throwable t) {
        StringBuffer sb = new StringBuffer();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            t.printStackTrace(ps);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String s = null;
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    private void initLDAPTypes() {
        // The six names must match the case labels in showRecommendation exactly, since that
        // switch turns the name into an index into recommends.
        cbDirType.removeAllItems();
        cbDirType.addItem("Active Directory");
        cbDirType.addItem("Active Directory LDS");
        cbDirType.addItem("SunONE Directory");
        cbDirType.addItem("Oracle Internet Directory");
        cbDirType.addItem("Oracle Virtual Directory");
        cbDirType.addItem("Generic LDAP");
    }

    /**
     * Reads the settings (from the data file when initialize is true), rebuilds the table, then
     * fills the required flag, Value and Comment cells from the recommendation rows of the chosen
     * directory type.
     */
    private void showRecommendation(boolean switchDir, boolean initialize) {
        readLDAPSettings(initialize);
        initLDAPAttributes(enableAgile);

        int type = -1;
        // Maps the type name to its position in recommends, from 0 for the first name in
        // initLDAPTypes to 5 for the last.
        switch ((String) mapLDAPSettings.get("Directory Server")) {
            case "Active Directory":
                type = 0;
                break;
            case "Active Directory LDS":
                type = 1;
                break;
            case "SunONE Directory":
                type = 2;
                break;
            case "Oracle Internet Directory":
                type = 3;
                break;
            case "Oracle Virtual Directory":
                type = 4;
                break;
            case "Generic LDAP":
                type = 5;
                break;
        }
        // recommends comes through DAConstants. Each row holds the required flag, the recommended
        // value and a comment, and rows are indexed in step with ldapAttrs.
        String oneRecommend[][] = recommends[type];
        DefaultTableModel tbModel = (DefaultTableModel) tbSettings.getModel();
        // Req	Weblogic	Agile	Value	Comment
        int j = 0;
        // i walks the recommendation rows and j the shown table rows. With enableAgile off, i = 0
        // (the row with no column-1 name) is skipped, so recommendation row 1 is written to table
        // row 0.
        for (int i = 0; i < oneRecommend.length; i++) {
            if (!enableAgile && ldapAttrs[i][1] == null) continue;
            tbModel.setValueAt(oneRecommend[i][0], j, 0);
            String key, val;
            // Choosing a new type lets its recommendation win and keeps the old value only where
            // the recommendation is null. Otherwise the saved value wins and the recommendation
            // fills only a null, so a cell saved as an empty string stays empty.
            if (switchDir) {
                val = oneRecommend[i][1];//recommended value for the newly selected directory type
                if (val == null) {
                    key = (String) tbModel.getValueAt(j, 1);
                    if (key == null || key.equals("")) key = (String) tbModel.getValueAt(j, 2);
                    val = (String) mapLDAPSettings.get(key);
                }
            } else {
                key = (String) tbModel.getValueAt(j, 1);
                if (key == null || key.equals("")) key = (String) tbModel.getValueAt(j, 2);
                val = (String) mapLDAPSettings.get(key);
                if (val == null) val = oneRecommend[i][1];//use predefined if it's empty
            }
            tbModel.setValueAt(val, j, 3);
            // The comment column always takes the text for the current type.
            tbModel.setValueAt(oneRecommend[i][2], j, 4);
            j++;
        }

    }


    /****************************************************************************************************
     * Save Log Report as display
     ****************************************************************************************************/
    private void saveLogReport(String fileToSave) {
        // Writes the log table as an HTML page with inline styles, one table row per log row, then
        // the report date.
        DefaultTableModel tbModel = (DefaultTableModel) tbLogs.getModel();
        int ir = tbModel.getRowCount();
        int ic = tbModel.getColumnCount();
        String tdClass;
        // Flips between two background classes each time a cell holds "+", so all rows from one
        // "+" to the next share a background. The flip happens before that cell is written: rows
        // marked "+", "", "+" get awrnc, awrnc, awrnc2.
        String actionClass = "class='awrnc2'";
        StringBuffer output = new StringBuffer("<!DOCTYPE html><html lang=\"en\"><head>"
                + "<meta charset=\"utf-8\"><title></title><style type=\"text/css\">"
                + "body.awr {font:bold 10pt Arial,Helvetica,Geneva,sans-serif;color:black; "
                + "background:White;}h1.awr {font:bold 20pt Arial,Helvetica,Geneva,sans-serif;"
                + "color:#336699;background-color:White;border-bottom:1px solid #cccc99;margin-top:"
                + "0pt; margin-bottom:0pt;padding:0px 0px 0px 0px;}th.awrnobg {font:bold 8pt Arial,Helvetica,Geneva,sans-serif;"
                + " color:green; background:white;padding-left:4px; padding-right:4px;padding-bottom:"
                + "2px}th.awrbg {font:bold 8pt Arial,Helvetica,Geneva,sans-serif; color:White;"
                + " background:#0066CC;padding-left:4px; padding-right:4px;padding-bottom:2px}td.awrnc "
                + "{font:8pt Arial,Helvetica,Geneva,sans-serif;color:black;background:#fff0f0;"
                + "vertical-align:top;}td.awrnc2 {font:8pt Arial,Helvetica,Geneva,sans-serif;"
                + "color:black;background:#e0f0f0;vertical-align:top;}table.tdiff {border_collapse: "
                + "collapse; }table.xTBResult {border-collapse: collapse;}td.xTDResult {border:#ccc "
                + "solid 1px;font:8pt Arial,Helvetica,Geneva,sans-serif;color:black;background:White;"
                + "vertical-align:top;}</style></head><body>"
                + "<h1 class='awr'>Report of DAnalyzer 1.2</h1>");
        output.append("<table><tr><th class='awrbg'>&nbsp;</th>"
                + "<th class='awrbg'>Request</th><th class='awrbg'>Parameter</th><th class='awrbg'>Response</th>"
                + "<th class='awrbg'>Action</th></tr>");
        for (int i = 0; i < ir; i++) {
            output.append("<tr>");
            for (int j = 0; j < ic; j++) {
                String s = (String) tbModel.getValueAt(i, j);
                // Null cells are written as empty cells.
                if (s == null) s = "";
                if (s.equals("+"))
                    actionClass = (actionClass.equals("class='awrnc2'")) ? "class='awrnc'" : "class='awrnc2'";
                // tdClass is set afresh for every cell: red for "X", yellow for "?", none
                // otherwise.
                if (s.equals("X")) tdClass = "style='background-color:red;'";
                else if (s.equals("?")) tdClass = "style='background-color:#FAF602;'";
                else tdClass = "";
                // Cell text is escaped one character at a time, so "&lt;" in a cell becomes
                // "&amp;lt;" and nothing is escaped twice.
                output.append("<td " + actionClass + " " + tdClass + " >" + escapeHtml(s) + "</td>");
            }
            output.append("</tr>");
        }
        output.append("</table>");
        // Date.toString gives the local time zone and the default format.
        output.append("<h4>Report Date: " + new Date() + "</h4>");
        output.append("</body></html>");

        // Runs after escaping, so the inserted <br/> tags are not escaped. The fixed markup has no
        // newlines, so only line breaks inside cell text are changed.
        String outString = output.toString().replaceAll("\n", "<br/>");

        // UTF-8 bytes match the charset declared in the meta tag.
        byte[] buffer = outString.getBytes(StandardCharsets.UTF_8);
        try {
            // Closing the BufferedOutputStream closes this stream as well. Any failure, such as a
            // folder that can't be written, is only printed and the user sees no message.
            FileOutputStream fileOut = new FileOutputStream(fileToSave);
            try (BufferedOutputStream bos = new BufferedOutputStream(fileOut, 8192)) {
                bos.write(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String escapeHtml(String s) {
        // Replaces the five characters that are special in HTML text and attributes; "a<b & 'c'"
        // becomes "a&lt;b &amp; &#39;c&#39;". The single quote matters because the report's
        // attributes are single-quoted.
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shared by the users and groups tables; its listener is the frame, whose actionPerformed
     * identifies it by source, and enableComponents turns it off while a thread runs.
     */
    private javax.swing.JMenuItem pmUserGroupExport;

    private void initMyComponents() {
        // Popup menu for the user and group tables
        JPopupMenu pmUserGroup = new JPopupMenu();
        // One popup menu instance serves both tables, so a single menu item handles exports from
        // either tab.
        pmUserGroupExport = new JMenuItem("Export to LDIF");
        pmUserGroupExport.addActionListener(this);
        pmUserGroup.add(pmUserGroupExport);
        tbUsers.setComponentPopupMenu(pmUserGroup);
        // Each table also gets a TableMouseListener built around that table.
        tbUsers.addMouseListener(new TableMouseListener(tbUsers));
        tbGroups.setComponentPopupMenu(pmUserGroup);
        tbGroups.addMouseListener(new TableMouseListener(tbGroups));
    }

    /**
     * Read saved settings from dataFile
     */
    private void readFromDataFile() {
        // The map written by saveLDAPSettings is read back and cast to LinkedHashMap, replacing
        // the field. A missing file, a read error or an object of another class is ignored, and
        // the current map stays.
        try (FileInputStream in = new FileInputStream(dataFile)) {
            ObjectInputStream ois = new ObjectInputStream(in);
            Object result = ois.readObject();
            ois.close();
            mapLDAPSettings = (LinkedHashMap) result;
        } catch (Exception e) {
        }
    }


    /****************************************************************************************************
     * Background thread for long-running LDAP actions
     ****************************************************************************************************/
    public class LongRunningThread extends Thread {
        /**
         * One of the three CLICK_ action strings; run picks its branch from it.
         */
        private String action;
        /**
         * The DN to export; used only by the export action and null for the others.
         */
        private String para;

        LongRunningThread(String action, String para) {
            this.action = action;
            this.para = para;
        }

        @Override
        public void run() {
            // Order matters: the controls are disabled, the current settings are copied into the
            // map on the event thread because readLDAPSettings reads Swing controls, and they are
            // saved to disk before any LDAP call uses them.
            enableComponents(false);
            onEventThread(() -> readLDAPSettings(false));
            saveLDAPSettings();
            try {
                DAnalyzer da = null;
                if (CLICK_CONNECT_LDAP.equalsIgnoreCase(action)) {
                    // Both tables are emptied before connecting, so a connect that fails part-way
                    // leaves no rows from an earlier run.
                    onEventThread(() -> {
                        DefaultTableModel tbModel = (DefaultTableModel) tbUsers.getModel();
                        tbModel.setRowCount(0);
                        tbModel = (DefaultTableModel) tbGroups.getModel();
                        tbModel.setRowCount(0);
                    });

                    // Each DAnalyzer call is followed by outputReport, whose rows are added to the
                    // log at once, so the log shows progress step by step.
                    da = new DAnalyzer(CLICK_CONNECT_LDAP, mapLDAPSettings);
                    log2Table(da.outputReport());

                    // Users are loaded only when User Base DN is set and not empty.
                    if (mapLDAPSettings.get("User Base DN") != null && !"".equals(mapLDAPSettings.get("User Base DN"))) {

                        TreeMap<String, String> usernameDNs = da.loadUsers(enableAgile);

                        // With enableAgile on and Group Base DN set, the users found through
                        // groups are merged in; putAll lets a group-derived DN replace the one
                        // loaded above when the names match.
                        if (enableAgile && (mapLDAPSettings.get("Group Base DN") != null && !"".equals(mapLDAPSettings.get("Group Base DN")))) {
                            TreeMap<String, String> usernameDNsFromGroupFilter = da.loadUsersFromGroup(enableAgile);
                            if (usernameDNsFromGroupFilter != null) usernameDNs.putAll(usernameDNsFromGroupFilter);
                        }
                        fillUsersTable(usernameDNs);
                        log2Table(da.outputReport());

                    }
                    // Groups are loaded whenever Group Base DN is set, whether or not users were
                    // loaded.
                    if (mapLDAPSettings.get("Group Base DN") != null && !"".equals(mapLDAPSettings.get("Group Base DN"))) {
                        //Load groups when a group base DN is set
                        TreeMap<String, String> groupnameDNs = da.loadGroups();
                        fillGroupsTable(groupnameDNs);
                        log2Table(da.outputReport());
                    }

                } else if (CLICK_VALIDATE_USER.equalsIgnoreCase(action)) {
                    String userID = txtUserID.getText().trim();
                    String userPwd = String.copyValueOf(txtUserPwd.getPassword());
                    // Both fields must be non-empty. The early return skips the enableComponents
                    // call at the end, so the controls are re-enabled here before returning.
                    if (userID == null || userID.equals("") || userPwd == null || userPwd.equals("")) {
                        onEventThread(() -> JOptionPane.showMessageDialog(null, "User ID and Password are both required.", null, JOptionPane.ERROR_MESSAGE));
                        enableComponents(true);
                        return;
                    }
                    da = new DAnalyzer(CLICK_VALIDATE_USER, mapLDAPSettings);
                    log2Table(da.outputReport());


                    // Order: read the user's entry by name, check the logon with the password,
                    // then, only with enableAgile on, the extra approval check; each step is
                    // logged before the next one runs.
                    da.readLdifByName(userID, true);
                    log2Table(da.outputReport());

                    da.verifyLogon(userID, userPwd);
                    log2Table(da.outputReport());

                    if (enableAgile) {
                        da.verifyApproval(userID, userPwd);
                        log2Table(da.outputReport());
                    }

                } else if (CLICK_EXPORT_LDIF.equalsIgnoreCase(action)) {
                    da = new DAnalyzer(CLICK_EXPORT_LDIF, mapLDAPSettings);
                    log2Table(da.outputReport());

                    // Reads the entry whose DN was taken from the selected table row.
                    da.readLdifByDN(para);
                    log2Table(da.outputReport());
                }

                // release runs only when the branch finished without an exception.
                da.release();
            } catch (Exception e) {
                e.printStackTrace();
                // The "X" marker makes saveLogReport paint this cell red, and the exception text
                // goes in the response column.
                log2Table("X", action, "", e.toString(), "Check init, request and parameter based on error");
            }

            // Runs after both a normal finish and a caught exception, so the controls come back in
            // either case.
            enableComponents(true);
        }

        private void enableComponents(boolean enable) {
            // Called from the worker thread, so it hands itself to the event thread first.
            if (!SwingUtilities.isEventDispatchThread()) { onEventThread(() -> enableComponents(enable)); return; }
            // A wait cursor and an indeterminate progress bar show that a run is in progress. The
            // settings table, the user ID and password fields and Clear Report are left enabled.
            setCursor(!enable ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
            btCheckSettings.setEnabled(enable);
            btCheckUser.setEnabled(enable);
            mnSaveLog.setEnabled(enable);
            mnViewLog.setEnabled(enable);
            cbDirType.setEnabled(enable);
            txtHostURL.setEnabled(enable);
            pbStatus.setIndeterminate(!enable);
            pbStatus.setValue(100);
            pmUserGroupExport.setEnabled(enable);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The selected tab decides the table: index 0 is users and index 1 is groups. The DN comes
        // from column 1 of the selected row; these tables have no row sorter set here, so the view
        // row is also the model row.
        if (event.getSource() == pmUserGroupExport) {
            DefaultTableModel tbModel = null;
            int r = -1;
            switch (tpUserGroup.getSelectedIndex()) {
                case 0:
                    tbModel = (DefaultTableModel) tbUsers.getModel();
                    r = tbUsers.getSelectedRow();
                    break;
                case 1:
                    tbModel = (DefaultTableModel) tbGroups.getModel();
                    r = tbGroups.getSelectedRow();
                    break;
            }
            String dn = (String) tbModel.getValueAt(r, 1);
            LongRunningThread t = new LongRunningThread(CLICK_EXPORT_LDIF, dn);
            t.start();
        }
    }

    /**
     * Save changes to LDAP settings to disk
     */
    public void saveLDAPSettings() {
        // Writes the whole map with Java serialization, replacing the file. Every value must be
        // serializable; strings and the boxed Integer are. Failures are only printed. It is called
        // on close, on Exit and at the start of every LongRunningThread run, on that thread.
        try (FileOutputStream out = new FileOutputStream(dataFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(mapLDAPSettings);
            oos.flush();
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btCheckSettings;
    private javax.swing.JButton btCheckUser;
    private javax.swing.JComboBox<String> cbDirType;
    private Box.Filler filler1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JMenuItem mnAbout;
    private javax.swing.JMenuBar mnBar;
    private javax.swing.JMenuItem mnClearLog;
    private javax.swing.JMenuItem mnExit;
    private javax.swing.JMenu mnHelper;
    private javax.swing.JMenuItem mnSaveLog;
    private javax.swing.JMenuItem mnViewLog;
    private javax.swing.JProgressBar pbStatus;
    private javax.swing.JTable tbGroups;
    private javax.swing.JTable tbLogs;
    /**
     * Reassigned by each initLDAPAttributes call to the JTable it creates.
     */
    private javax.swing.JTable tbSettings;
    private javax.swing.JTable tbUsers;
    private javax.swing.JTabbedPane tpUserGroup;
    private javax.swing.JTextField txtHostURL;
    private javax.swing.JTextField txtUserID;
    private javax.swing.JPasswordField txtUserPwd;
    // End of variables declaration
}
