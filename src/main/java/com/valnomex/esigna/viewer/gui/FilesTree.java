package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.signer.gui.HiloViewerWizzPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Arbol que muestra los archivos de un directorio para firmarlos o
 * verificarlos.
 * 
 */
public class FilesTree
{
    public static eSignaFrame esignaParent;

    // el arbol
    private JTree treeDir;

    // direccion raiz del arbol
    private String path;

    // para informar las notificaciones
    private ActionNotifier itemNotifier;

    // el menu que se pasa al visualizador
    private eSignaMenuItem MenuItem;

    /**
     * Constructor para la clase del arbol.
     * 
     * @param path1
     *            es la direccion por defecto de donde se supone que deben estar
     *            los archivos a firmar o verificar.
     * @param cnt
     *            es el marco principal de la aplicacion.
     * @param MenuItemNotifier
     *            para informar las notificaciones.
     * @param MenuItem
     *            el menu que se pasa al visualizador.
     * 
     */
    public FilesTree(String path1, eSignaFrame cnt, ActionNotifier MenuItemNotifier, eSignaMenuItem MenuItem)
    {
        esignaParent = cnt;
        this.path = path1;
        this.itemNotifier = MenuItemNotifier;
        this.MenuItem = MenuItem;
        loadTree();
    }

    /**
     * carga el arbol.
     */
    private void loadTree()
    {
        File f = new File(this.path);
        final DefaultMutableTreeNode top = new DefaultMutableTreeNode(f);

        File[] files = f.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return !pathname.isDirectory();
            }
        });

        if(files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                DefaultMutableTreeNode curr = new DefaultMutableTreeNode(files[i]);
                top.add(curr);
            }

            if(files.length == 0)
            {
                top.add(new DefaultMutableTreeNode("vacio"));
            }
        }

        this.treeDir = new JTree(top);
        treeDir.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        MyRenderer renderer = new MyRenderer();
        treeDir.setCellRenderer(renderer);

        treeDir.addMouseListener(new MouseAdapter()
        {
            /*
             * Cuando se le da doble click, abre el archivo seleccionado en el visualizador.
             * 
             * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeDir.getLastSelectedPathComponent();

                    if(node != null && node.getUserObject() instanceof java.io.File)
                    {
                        File fil = (File) node.getUserObject();

                        if(fil != null && !fil.isDirectory() && !fil.getPath().equals(""))
                        {
                            openFile(fil);
                        }
                    }
                }
            }
        });
    }

    /**
     * obtiene el arbol.
     * 
     * @return el arbol.
     */
    public JTree getTree()
    {
        if(this.treeDir != null)
            return this.treeDir;
        else
            return null;
    }

    private void openFile(File file)
    {
        HiloSplash splash = null;

        try
        {
            esignaParent.removeMainPanel();

            splash = new HiloSplash((JFrame) esignaParent);
            splash.start();

            HiloViewerWizzPanel viewer = new HiloViewerWizzPanel(file.getPath(), esignaParent, this.MenuItem);
            viewer.setActionNotifier(this.itemNotifier);
            viewer.start();

            splash.interrupt();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
