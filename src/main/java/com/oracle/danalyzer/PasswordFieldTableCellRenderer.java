/*
 * Renders cells as a masked password field: the one field is refilled with each cell's value and
 * recoloured for selection on every call, then returned for painting.
 */
package com.oracle.danalyzer;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell as a password field, so its value shows masked.
 */
public class PasswordFieldTableCellRenderer extends JPasswordField implements TableCellRenderer
{
    public PasswordFieldTableCellRenderer()
    {
        super();
        // Without its border the field draws flush with the cell.
        setBorder(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        setText(value == null ? "" : value.toString());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
