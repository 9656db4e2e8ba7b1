package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.gui.CSWrapper;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.gui.Processutils;

import java.awt.Toolkit;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * This class stores the process running and the documents associated with them.
 * 
 * 
 */

public class ProcessCache {
    /** Cache of processes from the local client app */
    public static HashMap<String, ProcessThread> hm = new HashMap<String, ProcessThread>();

    /**
     * Button that opens the documents in the client app to control that user cannot launch multiple processes at the same
     * time.
     */
    static JButton openButton;

    /**
     * LogToolBox instance
     */
    static LogToolbox log = LogToolbox.createLogInstance("com.valnomex.esigna.docsecure.app.ProcessCache");

    /**
     * Method that sets the button.
     * 
     * @param b
     */
    public static void setOpenButton(JButton b) {
        // Must run before any enable/disable call; the button methods below use it without a null
        // check.
        openButton = b;

    }

    /**
     * Method that enables the button of open
     */
    public static void enableButton() {
        // Called from worker threads as well as from the process launch path, so every failure
        // branch can hand control back to the user.
        openButton.setEnabled(true);

    }

    /**
     * Method that disables the button of open
     */
    public static void disableButton() {
        openButton.setEnabled(false);
    }

    /**
     * Returns true if we can close the client app.
     * 
     * @return
     */
    public static synchronized Boolean canCloseApp() {
        // An empty cache means nothing was launched, so the app can close.
        Boolean res = hm.size() == 0;
        if (!res) {
            // Check if documents are open
            String path = System.getProperty("user.dir");
            path = FileToolbox.concatPath(path, "lib");
            path = FileToolbox.concatPath(path, "DocSecureRW.dll");
            // The native library is looked up relative to the working directory, under lib.
            CSWrapper wrap = new CSWrapper(path);

            // The result is false as soon as one cached document is reported open, and true only
            // if every cached document is reported closed.
            Iterator it = hm.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Boolean isOpen = wrap.checkIsOpenDocument(key);
                if (isOpen == true) {
                    res = false;
                    break;
                }
                res = true;
            }

        }
        return res;
    }

    /**
     * Method that adds a process into the local HashMap.
     * 
     * @param guid
     * @param p
     */
    public static synchronized void setProcessToCache(String guid, ProcessThread p) {
        hm.put(guid, p);

    }

    /**
     * Method that removes a process from the hashmap.
     * 
     * @param guid
     */
    public static synchronized void removeFromCache(String guid) {
        hm.remove(guid);

    }

    /**
     * Method that checks if a process is active.
     * 
     * @param guid
     * @return
     * @throws Exception
     */
    public static Boolean chekIfProcessIsActive(String guid) throws Exception {
        // True only when the guid is a key in the cache, i.e. its thread got past the file-lock
        // wait and registered itself.
        Boolean res = true;
        ProcessThread pt = hm.get(guid);
        if (pt == null) {
            res = false;
        }
        return res;
    }

    /**
     * Method that returns the pid of the process identified by the guid param.
     * 
     * @param guid
     * @return
     * @throws Exception
     */
    public static Integer getProcessPid(String guid) throws Exception {
        // The guid must carry an extension, since it is cut at the first '.': "abc.docx" becomes
        // "abc". Without a '.', indexOf gives -1 and substring throws.
        guid = guid.substring(0, guid.indexOf('.'));
        Integer pid = null;
        ProcessThread pt = hm.get(guid);
        if (pt != null) {
            Process aux = pt.getProcess();
            pid = Processutils.getPid(aux);
            log.error("El pid que llega es: " + pid);
        }
        return pid;
    }

    /**
     * Method that launches the process for the document given.
     * 
     * @param guid
     * @param ruta
     * @param de
     * @throws Exception
     */
    public static void createProcessThread(String guid, String ruta, DocExplorer de) throws Exception {

        try {
            String filePath = ruta;

            File f = new File(filePath);
            String comando = null;

            File tempFolder = null;

            // Outside Windows there is no assoc/ftype to name the editor: the docsecure.editor
            // setting gives its command, and the document path is added as its last argument.
            String editor = System.getProperty("docsecure.editor");
            if (f.exists() && editor != null) {
                String[] editorCmd = editor.trim().split("\\s+");
                editorCmd = Arrays.copyOf(editorCmd, editorCmd.length + 1);
                editorCmd[editorCmd.length - 1] = filePath;
                ProcessThread ept = new ProcessThread(editor + " " + filePath, null, guid, ruta, null, de);
                ept.cmdArray = editorCmd;
                ept.start();
            } else if (f.exists()) {
                // The extension keeps its dot and is lowercased: "C:\d\x.DOCX" gives ".docx". A
                // path with no '.' throws here and ends in the error dialog below.
                String fileExtension = filePath.substring(filePath.lastIndexOf('.')).toLowerCase();

                // assoc prints a line of the form ".ext=FileType". The command is waited for
                // before its output is read.
                Process p1 = Runtime.getRuntime().exec("cmd /c assoc " + fileExtension);
                p1.waitFor();

                String err = new String(Conversions.getBytesFromInputStream(p1.getErrorStream()));

                // Any text on stderr is taken to mean the extension has no association.
                if (err != null && !err.equals("")) {
                    throw new Exception("No se puede abrir el documento debido a que no se encuentra "
                                    + "ning\u00fan programa asociado a la extensi\u00f3n [ " + fileExtension + " ]");
                }

                // The buffer is sized from what is readable after the process has exited, and is
                // read in a single call.
                byte fileType[] = new byte[p1.getInputStream().available()];

                p1.getInputStream().read(fileType);

                p1.destroy();

                String sFileType = new String(fileType);

                // Keeps the text after the last '=': ".ext=FileType" gives "FileType".
                sFileType = sFileType.substring(sFileType.lastIndexOf('=') + 1).trim();

                if (sFileType == null || sFileType.equals("") || sFileType.equals(" ")) {

                    throw new Exception("No se puede abrir el documento debido a que no se encuentra "
                                    + "ning\u00fan programa asociado a la extensi\u00f3n [ " + fileExtension
                                    + " ]. Pruebe a asociarlo manualmente si tiene instalada la aplicaci\u00f3n");
                }

                // ftype prints the open command for the type, e.g. FileType="C:\Prog\app.exe"
                // "%1".
                Process p2 = Runtime.getRuntime().exec("cmd /c ftype " + sFileType);
                p2.waitFor();

                err = new String(Conversions.getBytesFromInputStream(p2.getErrorStream()));

                if (err != null && !err.equals("")) {
                    throw new Exception("No se puede abrir el documento debido a que no se encuentra "
                                    + "ning\u00fan programa asociado a la extensi\u00f3n [ " + fileExtension + " ]");
                }

                byte programExec[] = new byte[p2.getInputStream().available()];

                p2.getInputStream().read(programExec);

                p2.destroy();

                String sProgramExec = new String(programExec);

                log.debug("El program es: " + sProgramExec);

                sProgramExec = sProgramExec.trim();
                // Worked example: FileType="C:\Prog\app.exe" "%1". Dropping up to '=' gives
                // "C:\Prog\app.exe" "%1". Dropping up to the first quote gives C:\Prog\app.exe"
                // "%1. Cutting at the next quote gives C:\Prog\app.exe. An unquoted value such as
                // C:\app.exe %1 is kept whole.
                sProgramExec = sProgramExec.substring(sProgramExec.indexOf('=') + 1);
                sProgramExec = sProgramExec.trim();
                if (sProgramExec.contains("\"")) {
                    sProgramExec = sProgramExec.substring(sProgramExec.indexOf('\"') + 1);
                }
                sProgramExec = sProgramExec.trim();
                if (sProgramExec.contains("\"")) {
                    sProgramExec = sProgramExec.substring(0, sProgramExec.indexOf('\"'));
                }
                sProgramExec = sProgramExec.trim();
                String[] params = null;
                log.debug("Despues de parseo: " + sProgramExec);

                // Writer documents get a fresh user profile folder per launch, under the client
                // path's temp folder, named by the current time in milliseconds.
                if (sFileType.toLowerCase().contains("writerdocument")) {

                    String temp = DocsecureManager.getClientPath();
                    tempFolder = new File(temp + "\\temp\\" + (new Date()).getTime());
                    // mkdirs also returns false when the folder already exists, which aborts the
                    // launch.
                    if (!tempFolder.mkdirs()) {
                        log.error("ERROR: No se ha podido crear la carpeta temporal con la que abrir el OpenOffice/LibreOffice");
                        throw new Exception(
                                        "Ha ocurrido un error abriendo OpenOffice. Consulte con el administrador del sistema");
                    }

                    // Turned into file URL form: "C:\My Docs\temp\1" becomes
                    // "C:/My%20Docs/temp/1".
                    String t = tempFolder.getAbsolutePath().replace("\\", "/").replace(" ", "%20");

                    // With its own UserInstallation, the launched office instance does not share a
                    // profile with any other running instance. The folder is deleted when the
                    // process ends.
                    comando = "\"" + sProgramExec + "\" \"-env:UserInstallation=file:///" + t
                                    + "\" -nofirststartwizard" + " \"" + filePath + "\"";

                } else if (sFileType.toLowerCase().contains("acro")) {
                    comando = "\"" + sProgramExec + "\" /n" + " \"" + filePath + "\"";

                } else {
                    comando = "\"" + sProgramExec + "\"" + " /" + " \"" + filePath + "\"";

                }

                // params is always null here, so run() uses the single-string exec.
                ProcessThread pt = new ProcessThread(comando, params, guid, ruta, tempFolder, de);
                log.debug("Comando es: " + comando);
                // The thread only adds itself to the cache once the file is free and the user has
                // not cancelled.
                pt.start();

            } else {
                // A missing local file is dropped from the cache silently, with no message.
                removeFromCache(guid);
                enableButton();

            }

        } catch (Exception ex) {
            // Every failure re-enables the open button and is shown as a dialog. Nothing is
            // rethrown to the caller.
            enableButton();
            log.errorWithTrace("Ha ocurrido un error lanzando el proceso de Word", ex);
            JOptionPane.showMessageDialog(null, ex.getMessage(), ResourceBundle.getBundle("MessagesGUI").getString(
                            "error"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * ProcessThread for a given document
     * 
     * 
     */
    public static class ProcessThread extends Thread {
        /** Command to execute */
        String command;

        /** Guid of the opened document */
        String guid;

        /** <B>LOCAL</B> path of the opened document */
        String filePath;

        /** Boolean for know if the process can continue */
        volatile Boolean canContinue;

        /** Splash screen for know the status of the process */
        SplashScreen sps;

        /** Boolean for know if i have to cancel the current process */
        volatile Boolean cancel;

        /** if the process is linked to a writer document, a temp folder is needed */
        File tempFolder;

        /** Document explorer from where the process is launch */
        DocExplorer dex;

        /** The process */
        Process p;

        /** Boolean for know if I have to notify that the document was closed */
        Boolean warn;

        /** Param of the command to execute */
        String params[];

        /** Command and its arguments, run without splitting when set */
        String cmdArray[];

        /**
         * Creation.
         * 
         * @param comando
         * @param params
         * @param guid
         * @param filePath
         * @param tempFolder
         * @param de
         */
        public ProcessThread(String comando, String params[], String guid, String filePath, File tempFolder,
                        DocExplorer de) {
            this.guid = guid;
            this.command = comando;
            this.filePath = filePath;
            this.tempFolder = tempFolder;
            this.dex = de;
            // Defaults to true. An upload sets it to false so that a later exit skips the close
            // notice and the temp folder deletion.
            this.warn = true;
            this.params = params;
        }

        /**
         * Method that sets the attribute warn, for know if I have to notify that the document was closed.
         * 
         * @param w
         */
        public void setWarn(Boolean w) {
            this.warn = w;

        }

        /**
         * Method that returns the proper process running.
         * 
         * @return
         */
        public Process getProcess() {
            return p;

        }

        /**
         * Method that sets the canContinue boolean to true in order to stop waiting, cancelling the opening.
         * 
         * @throws Exception
         */
        public void makeContinue() throws Exception {
            // Invoked from the splash's cancel button. Setting cancel makes run() leave the wait
            // loop without launching anything. sps exists only once run() has started.
            cancel = true;
            this.canContinue = true;
            this.sps.setVisible(false);
            sps.setScreenVisible(false);
            ProcessCache.enableButton();
        }

        /** Core method that launch the run */
        public void run() {
            try {

                cancel = false;

                // The splash gets this thread so its cancel button can call makeContinue.
                sps = new SplashScreen(new ImageIcon(Toolkit.getDefaultToolkit().getImage(
                                getClass().getResource("/imagenes/splashgen_med.gif"))), this);
                sps.setMainMessage("   Abriendo documento...  ");
                sps.setProgress(0);
                canContinue = false;

                Boolean showed = false;

                Date d1 = new Date();
                Date d2 = new Date();

                OutputStream os = null;

                while (!canContinue) {
                    d2 = new Date();
                    os = null;
                    try {

                        long elapsed = d2.getTime() - d1.getTime();
                        // Whole seconds since the last reset: 2500 ms gives 2.
                        int seconds = (int) elapsed / 1000;

                        // The splash maximum is 10, so the bar fills over ten seconds.
                        sps.setProgress(seconds);

                        // The splash appears only once 2 whole seconds have passed, so quick opens
                        // show nothing.
                        if (seconds > 1 && !showed) {
                            sps.setScreenVisible(true);
                            showed = true;
                        }

                        // After more than 10 s the cancel message is shown and the clock restarts,
                        // so the bar starts again from 0.
                        if (seconds > 10) {
                            sps.changeSplash();
                            d1 = new Date();
                        }

                        // The rename only succeeds once no other process holds the file
                        File docFile = new File(filePath);

                        if (docFile.renameTo(new File(filePath))) {
                            canContinue = true;
                            sps.setVisible(false);
                            sps.setScreenVisible(false);
                        }
                        // The file is polled every 100 ms.
                        Thread.sleep(100);

                    } catch (Exception ex) {
                        // A failing poll is ignored and retried after the same pause.
                        Thread.sleep(100);
                    }

                    if (os != null) {
                        os.close();
                    }
                }

                // Registered before launching, so canCloseApp and uploads see the document while
                // the program is running.
                if (!cancel) {
                    ProcessCache.setProcessToCache(guid, this);
                    ProcessCache.enableButton();

                    dex.setDocumentAsOpened(guid, true);

                    if (cmdArray != null) {
                        log.debug("Vamos a abrir y esperar a: " + command);
                        p = Runtime.getRuntime().exec(cmdArray);
                    } else if (params != null) {
                        log.debug("Vamos a abrir y esperar a: " + command + " con parametros: " + params.toString());
                        p = Runtime.getRuntime().exec(command, params);
                    } else {
                        log.debug("Vamos a abrir y esperar a: " + command);
                        p = Runtime.getRuntime().exec(command);
                    }

                    // Blocks this thread until the launched program exits. The cache entry lives
                    // exactly that long.
                    p.waitFor();

                    ProcessCache.removeFromCache(guid);

                    dex.setDocumentAsOpened(guid, false);

                    // When an upload has taken over the document, warn is false, so there is no
                    // notice and the temp folder is kept.
                    if (warn) {
                        dex.warnDocClosed(guid);
                        if (tempFolder != null) {
                            log.debug("ENTRAMOS A ELIMINAR: " + tempFolder.getAbsolutePath());
                            Thread.sleep(300);
                            try {
                                DocExplorer.delete(tempFolder);

                            } catch (Exception e) {
                                log.errorWithTrace("Error eliminando carpeta", e);
                            }
                        }
                    }

                }

                // Reached both after a normal exit and after a cancel.
                ProcessCache.enableButton();

            } catch (Exception ex) {

                // With warn false, an error leaves cache, table state and button as they are.
                if (warn) {
                    dex.setDocumentAsOpened(guid, false);

                    ProcessCache.removeFromCache(guid);

                    JOptionPane.showMessageDialog(null,
                                    "Ha ocurrido un error abriendo el documento seleccionado. En caso de no poder abrir "
                                                    + "ning\u00fan documento contacte con el administrador del sistema ",
                                    ResourceBundle.getBundle("MessagesGUI").getString("error"),
                                    JOptionPane.INFORMATION_MESSAGE);
                    log.errorWithTrace("Ha ocurrido un error abriendo el documento", ex);
                    ProcessCache.enableButton();
                }
            }
        }

        /**
         * Three one-shot timers set the bar to 50 at 750 ms and to 100 at 1500 ms, then hide the
         * splash at 1800 ms. Each cancels its own Timer so its thread ends.
         */
        protected void controlAd(final SplashScreen sps) {
            // Mostramos mensaje sin cancelar
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    sps.setProgress(50);
                    timer.cancel();
                }
            }, 750);

            final Timer timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                public void run() {
                    sps.setProgress(100);
                    timer1.cancel();
                }
            }, 1500);

            final Timer timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                public void run() {
                    sps.setVisible(false);
                    timer2.cancel(); // Terminate the timer thread
                }
            }, 1800 + 0);
        }
    }
}
