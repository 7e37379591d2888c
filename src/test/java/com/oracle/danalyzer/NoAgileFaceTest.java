package com.oracle.danalyzer;

import static org.junit.Assert.assertEquals;

import javax.swing.JPasswordField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window without the Agile rows. include.agile is read once, so this class runs in a JVM of
 * its own.
 */
public class NoAgileFaceTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsTableLeavesOutTheAgileRowsAndMasksThePassword() throws Exception
    {
        System.setProperty("include.agile", "false");
        FaceDriver window = new FaceDriver(folder.getRoot());
        window.set("Credential", "admin-secret");
        assertEquals(17, window.model("tbSettings").getRowCount());
        assertEquals(-1, window.row("Mandatory Attributes"));
        assertEquals("admin-secret", new String(((JPasswordField) window.credentialCell()).getPassword()));
    }
}
