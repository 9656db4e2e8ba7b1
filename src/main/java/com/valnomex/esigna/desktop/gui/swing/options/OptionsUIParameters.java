/*
 * Carries the options view's settings on top of the shared UIParameters: whether a title label is
 * added and its text, whether a Cancel button is shown, the tabs to display, and a Properties set.
 * OptionsView reads the tabs from here and inherited values such as language, colors, font and the
 * title icon.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;

import java.util.List;
import java.util.Properties;

public class OptionsUIParameters extends UIParameters
{
    private boolean addTitleLabel;
    
    private String labelTitle;
    
    private boolean showCancelButton;

    private List<eSignaUITab> tabs;
    
    private Properties optionsProperties;

    /**
     * Copies the base settings through the parent constructor; the fields declared here start as
     * false or null until their setters are called.
     */
    public OptionsUIParameters(UIParameters uiParams)
    {
        super(uiParams);
    }

    public boolean isAddTitleLabel()
    {
        return addTitleLabel;
    }

    public void setAddTitleLabel(boolean addTitleLabel)
    {
        this.addTitleLabel = addTitleLabel;
    }

    public String getLabelTitle()
    {
        return labelTitle;
    }

    public void setLabelTitle(String labelTitle)
    {
        this.labelTitle = labelTitle;
    }

    public boolean isShowCancelButton()
    {
        return showCancelButton;
    }

    public void setShowCancelButton(boolean showCancelButton)
    {
        this.showCancelButton = showCancelButton;
    }
    
    /**
     * Keeps the caller's list reference as given.
     */
    public void setTabs(List<eSignaUITab> tabs)
    {
        this.tabs = tabs;
    }

    public List<eSignaUITab> getTabs()
    {
        return tabs;
    }

    public Properties getOptionsProperties()
    {
        return optionsProperties;
    }

    public void setOptionsProperties(Properties optionsProperties)
    {
        this.optionsProperties = optionsProperties;
    }
    
}
