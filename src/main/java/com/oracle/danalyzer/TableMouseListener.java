package com.oracle.danalyzer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Selects the row under the mouse on any button, so that the popup menu acts on the row that was
 * right-clicked.
 */
public class TableMouseListener extends MouseAdapter
{
    private JTable table;

    public TableMouseListener(JTable table)
    {
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        selectRow(event);
    }

    /**
     * Where the press opens the popup menu, as on X11, the table never sees that press; the
     * release still comes before an item of the menu can be chosen.
     */
    @Override
    public void mouseReleased(MouseEvent event)
    {
        selectRow(event);
    }

    private void selectRow(MouseEvent event)
    {
        int row = table.rowAtPoint(event.getPoint());
        if (row >= 0) table.setRowSelectionInterval(row, row);
    }
}
