/*
 * Adapts OptionsDialog to the MVC view lifecycle. loadView builds the dialog from
 * OptionsUIParameters. setVisible shows it. updateView returns the dialog's response.
 * getViewResponse wraps the collected configuration. finalizeView disposes the dialog. Every
 * method after loadView dereferences optionsDialog, so loadView must first run with non-null
 * parameters.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class OptionsView extends BaseView
{
    private OptionsDialog optionsDialog;
    private ViewParameters viewParams;

    private static final LogToolbox log = LogToolbox.createLogInstance(OptionsView.class.getName());
    
    @Override
    public void loadView(ViewParameters parameters)
    {
        this.viewParams = parameters;

        if (this.viewParams != null)
        {
            // The cast requires the view parameters to carry an OptionsUIParameters instance.
            OptionsUIParameters uiparams = (OptionsUIParameters) viewParams.getUiparams();
            ImageIcon icon = null;            
            // The icon name is resolved under /imagenes/ on the classpath; if loading fails, the
            // error is logged and icon stays null.
            if (uiparams.getLabelTitleIcon() != null && !uiparams.getLabelTitleIcon().isEmpty())
            {
                try
                {
                    icon = new ImageIcon(OptionsDialog.class.getResource("/imagenes/" + uiparams.getLabelTitleIcon()));
                }
                catch (Exception ex)
                {
                    log.errorWithTrace("Error al buscar icono : " + uiparams.getLabelTitleIcon(), ex);
                }
            }
            
            //Asignacion de los eSignaUITabs del parametro
            List<eSignaUITab> tabList = new ArrayList<eSignaUITab>();

            // Copying into a new list means later changes to the parameters' list do not alter the
            // dialog's tabs; a null or empty list gives a dialog with no tabs.
            if (uiparams.getTabs() != null && uiparams.getTabs().size() > 0)
            {
                tabList.addAll(uiparams.getTabs());
            }
            
            // The title flag and title text are passed as constants here, and there is no parent
            // frame.
            optionsDialog = new OptionsDialog(null, true, uiparams.getLanguage(), uiparams.getBackgroundColor(),
                uiparams.getForegroundColor(), uiparams.getContainerColor(), uiparams.getLabelColor(),
                uiparams.getFont(), true, "Opciones generales", icon, uiparams.getI18nBundle(), tabList);            
        }
    }

    @Override
    public int updateView(ViewParameters parameters)
    {
        // Returns the response the dialog recorded; the parameters argument is not read.
        return optionsDialog.getDialogResponse();
    }

    @Override
    public void setVisible(boolean visible)
    {
        optionsDialog.setVisible(visible);
    }

    @Override
    public void finalizeView()
    {
        optionsDialog.dispose();
    }

    @Override
    public ViewResponse getViewResponse()
    {
        ViewResponse response = new ViewResponse();
        // The data is the dialog's last collected configuration, or null if nothing was saved.
        response.setResponseData(optionsDialog.getOptionsConfig());
        return response;
    }
    
    @Override
    public void setParentView(View parentView)
    {
        this.parentView = parentView;
    }
}
