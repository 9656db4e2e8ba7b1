/*
 * Adapts ModulesDialog to the MVC view contract. loadView builds the dialog from the UI parameters
 * and fills it with the view data. setVisible and finalizeView show and dispose the dialog, and
 * getViewResponse reads back its result code and selected modules. The dialog field is set only by
 * loadView with non-null parameters, so that call must come first or the other methods meet a null
 * dialog.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;

import java.util.List;

public class ModuleView extends BaseView {

    private ModulesDialog modulesDialog;
    private ViewParameters viewParams;

    public ModuleView() {
    }

    @Override
    public void loadView(ViewParameters params) {
        if (params != null) {

            UIParameters uiparams = params.getUiparams();

            // The dialog has a null owner and the modal flag set to true; every style value comes
            // from the UIParameters.
            modulesDialog = new ModulesDialog(null, true, uiparams.getLanguage(),
                    uiparams.getBackgroundColor(), uiparams.getForegroundColor(),
                    uiparams.getContainerColor(), uiparams.getLabelColor(),
                    uiparams.getFont(), true, uiparams.getTitle(),
                    uiparams.getI18nBundle());

            // LOAD Modules
            if (params.getViewData() != null) {
                // Unchecked cast: the view data has to be a List of ModuleBean.
                modulesDialog.loadModules((List<ModuleBean>) params.getViewData());
            }
        }
    }

    @Override
    public int updateView(ViewParameters params) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setVisible(boolean visible) {
        modulesDialog.setVisible(visible);
    }

    @Override
    public void finalizeView() {
        modulesDialog.dispose();
    }

    @Override
    public ViewResponse getViewResponse() {
        // The response reflects the dialog's state at the moment of this call, so the call belongs
        // after the dialog has closed.
        ViewResponse vr = new ViewResponse();
        vr.setResponseCode(modulesDialog.getDialogResponse());
        vr.setResponseData(modulesDialog.getModulesSelected());
        return vr;
    }

    @Override
    public void setParentView(View v) {
        this.parentView = v;
    }
}
