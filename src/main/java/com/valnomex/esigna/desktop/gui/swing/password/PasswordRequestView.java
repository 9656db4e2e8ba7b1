/*
 * Connects PasswordDialog to the MVC view contract. loadView builds the dialog from the UI
 * parameters, setVisible shows or hides it, getViewResponse packs the dialog's response code and
 * captured PIN, and finalizeView disposes it. Every method except loadView and setParentView uses
 * passDialog, so loadView must have run with non-null parameters first.
 */
package com.valnomex.esigna.desktop.gui.swing.password;

import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;

public class PasswordRequestView extends BaseView{

	private PasswordDialog passDialog;
	private ViewParameters viewParams;

	@Override
	public void loadView(ViewParameters parameters) {
		
		viewParams = parameters;
		if(viewParams != null){
			UIParameters uiparams = viewParams.getUiparams();
			// The dialog gets a null parent and a null title, so the default password message
			// becomes the heading.
			passDialog = new PasswordDialog(null,true,uiparams.getLanguage(),
					uiparams.getBackgroundColor(),uiparams.getForegroundColor(),uiparams.getContainerColor(),uiparams.getLabelColor(),
					uiparams.getFont(),true,null,uiparams.getI18nBundle());
		}
		
	}

	@Override
	public int updateView(ViewParameters parameters) {
		
		// The parameters are ignored; the method returns the dialog's current response code.
		return passDialog.getDialogResponse();
	}

	@Override
	public void setVisible(boolean visible) {
		
		passDialog.setVisible(visible);
		
	}

	@Override
	public void finalizeView() {
		
		passDialog.dispose();
		
	}

	@Override
	public ViewResponse getViewResponse() {
		
		ViewResponse response = new ViewResponse();
		response.setResponseCode(passDialog.getDialogResponse());
		// Passes on the dialog's own char array, which is null when no accept or Enter has
		// happened.
		response.setResponseData(passDialog.getPinCaptured());
		return response;
	}
	
	@Override
	public void setParentView(View parentView) {
		
		this.parentView = parentView;
		
	}

	
	
	
	
}
