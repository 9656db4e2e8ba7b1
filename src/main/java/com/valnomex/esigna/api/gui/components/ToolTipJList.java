/*
 * JList that shows an item's full text as its tooltip only when the item is a CheckableItem whose
 * text is longer than a threshold: 80 by default, or the maxlength passed to a constructor.
 */
package com.valnomex.esigna.api.gui.components;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * JList with ability to display a ToolTip depending on the text length
 * 
 */
public class ToolTipJList extends JList
{
    private int minlength = 80;

    public ToolTipJList()
    {
        super();
        // Setting an empty tooltip text registers the list with the tooltip manager, so
        // getToolTipText(MouseEvent) below gets called.
        this.setToolTipText("");
    }

    public ToolTipJList(ListModel dataModel, int maxlength)
    {
        super(dataModel);
        this.setToolTipText("");
        minlength = maxlength;
    }

    public ToolTipJList(Object[] listData, int maxlength)
    {
        super(listData);
        this.setToolTipText("");
        minlength = maxlength;
    }

    public ToolTipJList(Vector listData, int maxlength)
    {
        super(listData);
        this.setToolTipText("");
        minlength = maxlength;
    }

    public int getMinLength()
    {
        return minlength;
    }

    @Override
    public String getToolTipText(MouseEvent pEvent)
    {
        // locationToIndex returns the nearest cell and gives -1 only for an empty list. Example
        // with the default of 80: a 95-character item shows its text, and an 80-character item
        // shows nothing.
        int index = locationToIndex(pEvent.getPoint());
        if (index > -1)
        {
            Object item = getModel().getElementAt(index);
            if (item instanceof CheckableItem)
            {
                if (((CheckableItem) item).toString().length() > minlength)
                {
                    return ((CheckableItem) item).toString();
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }
}
