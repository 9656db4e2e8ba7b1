/*
 * Builds a one-level JTree of the plain files in one directory and opens a file when its node is
 * double-clicked. The root node holds the directory's File and each child holds one File. A double
 * click refreshes the host, starts a SplashThread and a DocumentOpener for that file, then
 * interrupts the splash thread. The host is kept in a static field that each constructor
 * overwrites, so every instance uses the host passed in last.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.signer.gui.DocumentOpener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public final class FileTreeView {

    /**
     * Static and replaced by each constructor, so it is shared by all instances.
     */
    public static PluginHost callback;

    JTree tree;

    ResultListener actionHandler;

    private String directoryPath;

    ActionMenuItem controller;

    public FileTreeView(String path, PluginHost hostCallback, ResultListener actionsListener, ActionMenuItem genericController) {
        callback = hostCallback;
        directoryPath = path;
        actionHandler = actionsListener;
        controller = genericController;
        this.buildTree();
    }

    @SuppressWarnings("serial")
    private void buildTree() {
        File f = new File(directoryPath);
        DefaultMutableTreeNode allDocuments = new DefaultMutableTreeNode(f);
        // The filter keeps only entries that are not directories; listFiles returns null when the
        // path is not a readable directory, which leaves the root with no children.
        File[] nestedFiles = f.listFiles(new FileFilter() {

            public final boolean accept(File pathname) {
                if (!pathname.isDirectory()) {
                    return true;
                }
                return false;
            }
        });

        if (nestedFiles != null) {
            for (int i = 0; i < nestedFiles.length; i++) {
                allDocuments.add(new DefaultMutableTreeNode(nestedFiles[i]));
            }
            // A directory with no plain files gets one text node; a double click ignores it
            // because its user object is not a File.
            if (nestedFiles.length == 0) {
                allDocuments.add(new DefaultMutableTreeNode("vacio"));
            }
        }

        tree = new JTree(allDocuments);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        FileTreeCellRenderer render = new FileTreeCellRenderer();
        tree.setCellRenderer(render);

        //mouse listener
        tree.addMouseListener(new MouseAdapter() {

            @Override
            public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doMouseDoubleClick(e);
                }
            }
        });
    }

    public final JTree getTree() {
        if (tree != null) {
            return tree;
        }
        return null;
    }

    /**
     * Works on the current selection rather than the clicked point, relying on the first click of
     * the double click having selected the node.
     */
    private void doMouseDoubleClick(MouseEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node != null && node.getUserObject() instanceof File) {
            File file = (File) node.getUserObject();
            if (file != null && !file.isDirectory()) {
                if (!file.getPath().equals("")) {
                    try {
                        callback.refresh();

                        // The host must also be a JFrame; otherwise this cast throws and the catch
                        // below only prints it.
                        SplashThread splashThread = new SplashThread((JFrame) callback);
                        splashThread.start();

                        DocumentOpener opener = new DocumentOpener(file.getPath(), callback, controller);
                        opener.start();
                        opener.setListener(actionHandler);

                        splashThread.interrupt();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
