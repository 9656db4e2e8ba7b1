package com.valnomex.esigna.api.gui.components.docviewer;

import java.awt.Component;

/**
 * Interface del visor.
 * 
 * Cada componente de visor debe implementar estos metodos.
 */
public interface ViewerComponentInt
{

    public void initialize();

    /**
     * Receives the path Viewer chose, either a temp copy or the original.
     */
    public void load( String file );

    public void reload();

    public void printDocument( String file );

    public void printHtmlDocument();

    public String getContent();

    public void executeScript( String script );

    public Object executeScriptWithResult( String script );

    /**
     * Viewer.finalize calls this before clearing temp files. It also overrides Object.finalize, so
     * the garbage collector may call it too.
     */
    public void finalize();

    public Component getComponent();

    public void setEnabled( boolean enabled ); // Para deshabilitar el panel
    // que cargara el visor.
}
