package com.valnomex.esigna.desktop.gui.swing.about;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;

import javax.swing.ImageIcon;

/**
 * Vista del dialogo Acerca de, que muestra el nombre, la versión y la empresa de la aplicación.
 * 
 */
public class AboutView extends BaseView {

	protected View parentView;
	private AboutDialog aboutDialog;
	private ViewParameters viewParams;

	/**
	 * Registro para dejar trazas de posibles incidencias y depuración
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(AboutView.class.getName());

	/**
	 * Carga la vista en la ventana del componente contenedor.
	 * 
	 * @param parameters
	 */
	@Override
	public void loadView(ViewParameters parameters) {
		
		// Parámetros de la vista
		viewParams = parameters;

		// With null parameters no dialog is created, and updateView, setVisible and finalizeView
		// then have no dialog to use.
		if (viewParams != null) {

			// The UI parameters must be an AboutUIParameters, or this cast throws.
			AboutUIParameters uiparams = (AboutUIParameters) viewParams.getUiparams();

			ImageIcon icon = null;

			// A missing or empty icon name leaves icon null, so the title is built without an
			// icon.
			if (uiparams.getLabelTitleIcon() != null && !uiparams.getLabelTitleIcon().isEmpty()) {

				try {
					// The leading slash makes the path absolute, so the class used to load it does
					// not matter. Any lookup failure is caught and the icon stays null.
					icon = new ImageIcon(OptionsDialog.class.getResource("/imagenes/" + uiparams.getLabelTitleIcon()));
				} catch (Exception ex) {
					log.errorWithTrace("Error al buscar icono : " + uiparams.getLabelTitleIcon(), ex);
				}
			}

			// Creación del dialogo Acerca de
			aboutDialog = new AboutDialog(null, true, // Debe ser modal
					uiparams.getLanguage(), uiparams.getBackgroundColor(), uiparams.getForegroundColor(),
					uiparams.getContainerColor(), uiparams.getLabelColor(), uiparams.getFont(),
					false, // No se visualiza el título
					"Acerca de", icon, uiparams.getI18nBundle(),
					uiparams.getAppName(), uiparams.getAppVersion(), uiparams.getAppCompany(), uiparams.getAppURL());
					
		}
	}

	/**
	 * Obtiene la respuesta del diálogo.
	 * 
	 * @param parameters
	 */
	@Override
	public int updateView(ViewParameters parameters) {
		
		// This is only meaningful after the modal dialog has been shown and closed.
		return aboutDialog.getDialogResponse();
	}

	/**
	 * Visualiza u oculta la ventana de la vista.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		aboutDialog.setVisible(visible);
	}

	/**
	 * Cierra la vista.
	 */
	@Override
	public void finalizeView() {
		aboutDialog.dispose();
	}

	/**
	 * Obtiene la respuesta de la vista, que no lleva datos.
	 * 
	 * @return una respuesta vacía.
	 */
	@Override
	public ViewResponse getViewResponse() {
		
		// A new empty response is returned on every call because this view produces no data.
		ViewResponse response = new ViewResponse();
		
		return response;
	}

	/**
	 * Asigna una vista como padre de esta.
	 * 
	 * @param parentView
	 *            la vista padre de esta vista.
	 */
	@Override
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

}
