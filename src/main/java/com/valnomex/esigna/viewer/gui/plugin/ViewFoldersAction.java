/*
 * Toolbar action with a fixed label that asks the host to show folders and refresh its tree, then
 * reports result 1.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

import java.awt.event.ActionEvent;

public final class ViewFoldersAction extends ActionMenuItem
{
  public ViewFoldersAction()
    {
    }

  public ViewFoldersAction(final PluginHost inContainer)
    {
      super(inContainer);
    }

	@Override
  protected final void initText()
  {
    MessageBundles.getBundle("MessagesGUI");
    setText("Ver Carpetas");
    setIconFromPath("/imagenes/icon_folder.gif");
    createButton(false, "Ver Carpetas", "/imagenes/icon_folder.gif");
  }

	@Override
  protected final void onAction(final ActionEvent e)
  {
    // Both commands are sent in this order, and the result is 1 whatever the host answers.
    host.translate("folderbutton");
    host.translate("refreshtree");
    onResult("1");
  }

}
