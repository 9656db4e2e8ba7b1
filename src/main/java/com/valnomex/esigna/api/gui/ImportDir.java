/*
 * Shows a modal dialog that lists every file under an input directory as a checkable item, and
 * copies or moves the checked ones into an output directory that mirrors the input tree. The
 * constructor walks the input tree with recorrerEstructura to fill strs, and loadFiles turns that
 * list, plus earlier results, into list items. The import button gathers the checked paths, opens
 * a progress dialog and hands them to recorrerDirectorios. That method lets each file through only
 * when the preProceso hook allows it, then copies or moves it. preProceso, postProceso, loggea and
 * showErrors do nothing here, and the static invoiceNumberOf is shared by all instances.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.components.CheckListRenderer;
import com.valnomex.esigna.api.gui.components.CheckableItem;
import com.valnomex.esigna.api.gui.components.ProgressBarDialog;
import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ImportDir extends javax.swing.JDialog
{
	private LogToolbox						log					= LogToolbox.createLogInstance();

	private String pathIn;
	private String pathOut;
	private ArrayList strs;
	/**
	 * Absolute paths of files copied or moved successfully. It is never cleared, so it builds up
	 * over every import run of this dialog and is listed again as disabled entries.
	 */
	protected ArrayList importados;
	/**
	 * Absolute paths counted as failed. In this class only the catch in
	 * jButtonImportActionPerformed adds to it, putting in every selected path when the whole
	 * import throws.
	 */
	protected ArrayList errList;
	/**
	 * True moves files and then removes emptied directories of pathIn; false copies them.
	 */
	private boolean move;
	public CheckListRenderer clr;
     /**
      * Counters for the current import run, reset before each run; their sum drives the progress
      * bar.
      */
     protected int numFiles;
	protected int numFilesFail;
	public boolean pathExists = false; 
	/**
	 * Screen size captured in the constructor. Being static, every instance sees the last measured
	 * value; it is used to center the progress dialog.
	 */
	private static int 	ancho;
    private static int 	alto;
	public static String path = "";
	protected ActionNotifier an;
	/**
	 * Shared across instances: each directory walk by recorrerEstructura adds the number of
	 * entries it lists, cancel sets it to -1 and the error button resets it to 0. A negative value
	 * is reset to 0 before the next addition.
	 */
	public static int invoiceNumberOf = 0;
	/**
	 * Cleared when a destination file already exists, which suppresses the summary message and
	 * postProceso for that run; set back to true after each run.
	 */
	public boolean showConfirmDialog = true;
	private ResourceBundle messages;
	/**
	 * Hold the last action and resize events received; aux keeps the constructor's modal argument.
	 */
	ActionEvent act_evt_aux = null;
	ComponentEvent comp_evt_aux = null;
	boolean aux;
	protected ProgressBarDialog frameBar; 
	private JButton errorButton;
	private JButton jButtonCancel;
	private JButton jButtonImport;
	private JLabel jLabel1;
	private JList jListFiles;
	private JPanel jPanelBotones;
	private JScrollPane jScrollPaneListFiles;
	private JToggleButton jToggleButtonSelectionAll;
	private JToolBar jToolBar1;

    
    /**
     * The dialog is always created modal with a fixed title. initComponents must run before
     * loadFiles because loadFiles fills jListFiles. Any exception during setup, including the
     * first file listing, is swallowed and only counted in numFilesFail.
     */
    public ImportDir(java.awt.Frame parent, boolean modal,String rutaIn, String rutaOut, boolean mover) {
    	super(parent,"Importar",true);	
    	messages = LanguageFactory.getRsBundle("MessagesGUI");
    	initComponents();
    	this.errorButton.setVisible(false);
    	this.aux = modal;
    	this.pathIn = rutaIn;
    	this.pathOut = rutaOut;
    	this.move = mover;
    	this.numFiles = 0;
    	this.numFilesFail = 0;
    	this.strs = new ArrayList();
    	this.importados = new ArrayList();
    	this.setErrList(new ArrayList()); 
    	
    	// Obtenemos el objeto peer del componente grafico para poder poner el
         // look&feel
    	try {
	    	SwingUtilities.updateComponentTreeUI(this);
	        Toolkit kit = Toolkit.getDefaultToolkit();
	        this.setSize(new Dimension(450,500));
	        // Obtenemos el tamaño del escritorio 
	        Dimension tamañoVtna =kit.getScreenSize();
	 		alto = tamañoVtna.height;
	 		ancho = tamañoVtna.width;
	 		loadFiles(rutaIn);
		    addListener();
    	} catch (Exception e) {
    		this.numFilesFail++;
		}
    }
    
    public void setActionNotifier(ActionNotifier an){
    	this.an=an;
    }
    
    private void loadFiles(String path) {
    	 	 
    	// A new renderer is made on every reload and given the current dialog width, so the
    	// checkbox column stays in place.
    	clr = new CheckListRenderer();
        File file = new File(path);
        
        if (file.exists()) {
	        // strs is cleared so that a reload does not append the same paths twice.
	        strs.clear();
	        recorrerEstructura(file,false);
	        // The list shows pending files first, then files already imported and failed ones.
	        jListFiles.setListData(createData(this.strs)); 
	        // la posicion del checkbox no varie
	        clr.setAnchura(this.getWidth());         
	        jListFiles.setCellRenderer(clr);
	        pathExists = true;     
	         
        } else {
        	JOptionPane.showMessageDialog(this,messages.getString("rutanotexists"),messages.getString("aviso"),JOptionPane.WARNING_MESSAGE);
        	pathExists = false;
        }
     }

      private void addListener() {
	      jListFiles.addMouseListener(new MouseAdapter() {
	      	 public void mousePressed(MouseEvent e) {
	               // The clicked row's checkbox is toggled and only that cell is repainted.
	               int index = jListFiles.locationToIndex(e.getPoint());
	               // Lista vacia: no hay elemento bajo el cursor
	               if (index < 0) {
	               	return;
	               }
	               jListFiles.setEnabled(true);
	               CheckableItem item = (CheckableItem) jListFiles.getModel().getElementAt(index);
	               item.setSelected(! item.isSelected());
	               Rectangle rect = jListFiles.getCellBounds(index, index);
	               jListFiles.repaint(rect);
	          }
	      });                                
     }  
      
     /**
      * Walks f recursively. With delete false it appends every regular file path it finds to strs;
      * with delete true it clears strs and removes directories left empty, which is how a move
      * cleans up pathIn. Subdirectories are always walked with the flag !move, not the caller's
      * flag.
      */
     public void recorrerEstructura(File f,boolean delete) {
         File[] ficheros = f.listFiles();
         int aux = ficheros != null ? ficheros.length : 0;
         
			// Brings the counter back from the -1 set by cancel before adding to it.
			if (invoiceNumberOf < 0) {
				invoiceNumberOf = 0;
			}

			invoiceNumberOf += aux;
         
         if (delete) {
         	strs.clear();
         }

         if (ficheros != null) {
         	for (int i = 0; i < ficheros.length; i++) {
         		
         		if (ficheros[i].isDirectory()) {        			
                 recorrerEstructura(ficheros[i],(!move));
                 if (delete) {
                 	// Checked after the subdirectory's own walk, so directories that walk emptied
                 	// are removed too.
                 	if (ficheros[i].listFiles().length == 0 ) ficheros[i].delete();
                 }
         		} else {
     				if(!delete) {
     					strs.add(ficheros[i].getPath());
     				} else {
     					File parent = ficheros[i].getParentFile();
     					if (parent.listFiles().length == 0) {
     						parent.delete();
     					}
     				}      				
         		}  
         	}
         }
     }   
      
    /**
     * Builds the list model: the n pending items stay enabled, then importados get a green icon
     * and errList a red icon, both disabled. Each label drops pathIn and the separator after it,
     * so every path must start with pathIn plus one character; e.g. pathIn /in and /in/a/b.xml
     * give a/b.xml.
     */
    private CheckableItem[] createData(ArrayList strs) {
    	int n = strs.size();
    	int m = this.importados.size();
    	int p = this.errList.size();
    	// Sized for all three lists; n is then reused as the next free slot.
    	CheckableItem[] items = new CheckableItem[n + m +p];
        for (int i=0;i<n;i++) {
             items[i] = new CheckableItem(strs.get(i).toString().substring(pathIn.length()+1)); 
             items[i].setEnabled(true);
        }
        
        for (int j = 0;j < this.importados.size();j++) {
     	   
     	   CheckableItem check = new CheckableItem(importados.get(j).toString().substring(pathIn.length()+1));
     	   check.setEnabled(false);
     	   items[n] = check;
     	   items[n].setIcon("/imagenes/GreenCircle.gif");
     	   n++;
        }
        
        for (int k = 0;k < p;k++){
     	   
     	   CheckableItem check = new CheckableItem(errList.get(k).toString().substring(pathIn.length()+1));
			check.setEnabled(false);
     	   items[n] = check;
     	   items[n].setIcon("/imagenes/RedCircle.gif");
     	   n++;
        }
        return items;
    }

    /**
     * Builds the layout: a select-all toggle and caption in a toolbar at the top, the scrollable
     * file list in the centre, and the import, close and error buttons at the bottom. Captions
     * come from the labelsfields bundle, while messages come from MessagesGUI.
     */
    private void initComponents()
    {
       
        jToolBar1 = new javax.swing.JToolBar();
        jToggleButtonSelectionAll = new javax.swing.JToggleButton();
        jLabel1 = new javax.swing.JLabel();
        jScrollPaneListFiles = new javax.swing.JScrollPane();
        jListFiles = new javax.swing.JList<>();
        jPanelBotones = new javax.swing.JPanel();
        jButtonImport = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        errorButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Keeps the renderer's width in step with the dialog.
        addComponentListener(new java.awt.event.ComponentAdapter()
        {
            @Override
			public void componentResized(java.awt.event.ComponentEvent evt)
            {
                modificaAnchura(evt);
            }
        });

        jToolBar1.setFloatable(false);

        jToggleButtonSelectionAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagenes/Properties24.gif")));
        jToggleButtonSelectionAll.setFocusPainted(false);
        jToggleButtonSelectionAll.setFocusable(false);
        jToggleButtonSelectionAll.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jToggleButtonSelectionAllActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleButtonSelectionAll);

        jLabel1.setFont(new java.awt.Font("Verdana", 1, 11));
        ResourceBundle bundle = ResourceBundle.getBundle("labelsfields");
        jLabel1.setText(bundle.getString("seldeseleccionar"));
        jToolBar1.add(jLabel1);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

        jScrollPaneListFiles.setViewportView(jListFiles);

        getContentPane().add(jScrollPaneListFiles, java.awt.BorderLayout.CENTER);

        jButtonImport.setText(bundle.getString("importar"));
        jButtonImport.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonImportActionPerformed(evt);
            }
        });
        jPanelBotones.add(jButtonImport);

        jButtonCancel.setText(bundle.getString("cerrar"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelBotones.add(jButtonCancel);
        
        errorButton.setText(bundle.getString("vererrores"));
        errorButton.setName("errorButton");
        errorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				errorButtonActionPerformed(evt);
			}
		});
        jPanelBotones.add(errorButton);
        
        getContentPane().add(jPanelBotones, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void errorButtonActionPerformed(ActionEvent evt) {
    	act_evt_aux = evt;
    	// Resets the shared counter before delegating to the showErrors hook, which does nothing
    	// in this class.
    	invoiceNumberOf = 0;
    	showErrors();
    }
    
    // Funcion para seleccionar/deseleccionar todos los items de la lista segun el estado del boton
	private void jToggleButtonSelectionAllActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		if (this.jToggleButtonSelectionAll.isSelected()) {
			selection(true);
		} else {
			selection(false);
		}	
       // The whole list is repainted because every item's state may have changed.
       this.jListFiles.repaint();
    }

    private void modificaAnchura(java.awt.event.ComponentEvent evt) {
    	comp_evt_aux = evt;
        // Relies on loadFiles having already created clr.
        this.clr.setAnchura(this.getWidth());
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
    	act_evt_aux = evt;
		// Requires setActionNotifier to have been called first; reports result "2" and marks the
		// shared counter with -1 before closing.
		an.setActionResult("2");
		invoiceNumberOf = -1;
		dispose();
    }
    
    private void selection(boolean b) {
    	for (int i=0;i<jListFiles.getModel().getSize();i++) {
			((CheckableItem) jListFiles.getModel().getElementAt(i)).setSelected(b);
    	}
    }

    /**
     * Runs on the event thread: collects the checked items, shows a progress dialog, imports them,
     * then shows a summary and reloads the list.
     */
    private void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {
    	act_evt_aux = evt;
         String pathAux;
         int numImp;
         ArrayList items = new ArrayList();
         boolean showButton = true;
         try {
         	setCursor(new Cursor(Cursor.WAIT_CURSOR));
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            numImp = 0;
            pathAux = "";
            for (int k = 0;k < jListFiles.getModel().getSize();k++) {
	           	if (((CheckableItem) jListFiles.getModel().getElementAt(k)).isSelected()){
	           		numImp++;
	           		// List labels are relative to pathIn, so the absolute path is rebuilt to match
	           		// the paths recorrerDirectorios compares against.
	           		pathAux = FileToolbox.concatPath(this.pathIn, jListFiles.getModel().getElementAt(k).toString());
	           		items.add(pathAux);	
	           	}
            }
            this.frameBar = new ProgressBarDialog(numImp,messages.getString("importando"),this);   
            frameBar.addWindowListener(new java.awt.event.WindowAdapter() {
							public void windowClosing(WindowEvent e) {
			                         // Closing the progress window ends the whole JVM with status
			                         // 1.
			                         Runtime.getRuntime().exit(1);
			                    }
			                    
            });
			frameBar.pack();			
			frameBar.setLocation((ancho-frameBar.getWidth())/2,(alto-frameBar.getHeight())/2);
			// The import runs on the event thread, so painting is forced directly; queued repaints
			// would not run until the import ends.
			frameBar.paint(frameBar.getGraphics());
            this.frameBar.setSize(new Dimension(200,100));
            this.frameBar.setVisible(true);
            frameBar.getProgress().count = 0;
         frameBar.setProgress(0);
        frameBar.paint(frameBar.getGraphics());  
		    // inicializamos a cero
		    numFiles = 0;
		    numFilesFail = 0;
            // The output directory is passed unchanged through the recursion, so relative subpaths
            // are recreated under it.
            recorrerDirectorios(items,new File(pathIn),new File(pathOut));
         } catch (Throwable t) {
         	// Any failure marks every selected path as failed and keeps the error button hidden
         	// for this run.
         	log.errorWithTrace("Error al importar directorios", t);
         	JOptionPane.showMessageDialog(null,messages.getString("import.error"),messages.getString("invoiceimport"),JOptionPane.OK_OPTION); 
         	for (int i = 0; i < items.size(); i++) {
         	  	getErrList().add(items.get(i));
         	}   
         	showButton = false;     	
         }
		 setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		 super.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         frameBar.dispose();
         String stringProperties;
		 String nuevo = "";
		 
         if (showConfirmDialog) {
				// Both counts build up across runs because neither list is cleared; e.g. 3 files
				// imported earlier and 2 now put 5 in place of #0# in the copyfiles text.
				int importadosOk = this.importados.size();
				int erroneos = this.errList.size();

				String mensaje = messages.getString("importfinal");
				
				if (importadosOk > 0) {
					stringProperties = messages.getString("copyfiles");
					nuevo = stringProperties.replaceAll("#0#",
							new Integer(importadosOk).toString());
					mensaje += nuevo;
				}

				if (erroneos > 0) {
					stringProperties = messages.getString("filenotimported");
					nuevo = stringProperties.replaceAll("#0#",
							new Integer(erroneos).toString());
					mensaje += nuevo;
				}
				
				// Only when both lists are empty is the text replaced by the no-import message.
				if (importadosOk == erroneos && erroneos == 0) {
					mensaje = messages.getString("noimportacion");
				}
				
				javax.swing.JOptionPane.showMessageDialog(this, mensaje,
						messages.getString("informacion"),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				postProceso(pathIn);
			}
		
		// After a run that threw, the button stays hidden even though errList then holds entries.
		if ((getErrList().size() > 0) && showButton) {
			errorButton.setVisible(true);
		}

		showConfirmDialog = true;
		
		// Reloading makes moved files disappear and shows results with their icons; it is skipped
		// if the dialog has been closed meanwhile.
		if (isVisible()) {
			loadFiles(pathIn);
		}
		
	}
    
    /**
     * Recursively scans f and imports each regular file whose path equals a selected item to the
     * same relative location under destino. If the target already exists the file is skipped with
     * a warning. It is only copied or moved when preProceso returns a positive value, and each
     * outcome goes to loggea. An exception for one file is logged and the scan continues.
     */
    protected void recorrerDirectorios(ArrayList itemsSelected,File f,File destino) throws Exception {
        File[] ficheros = f.listFiles();
        String aux = "";
        File check = null;
        int ok = 0;
        String stringProperties = "";
        String nuevo = "";
    		String newDest = "";

        if (ficheros != null) {
        	for (int i = 0; i < ficheros.length; i++) {
          	// e.g. pathIn /in, destino /out and /in/a/f.xml give /out joined with /a/f.xml.
          	newDest = arreglaPath(ficheros[i].getPath(), destino.getPath());
         		if (ficheros[i].isDirectory()) {        			
                 recorrerDirectorios(itemsSelected,ficheros[i],destino);
         		} else {
         			// Every selected path is compared; a file that matches none is left alone.
         			for (int p = 0; p < itemsSelected.size();p++) {
         			try {
	         			if (itemsSelected.get(p).toString().equals(ficheros[i].getPath())) {
	         				aux = ficheros[i].getPath().substring(pathIn.length());
	         				check = new File(FileToolbox.concatPath(destino.getPath(), aux));
		             			if (check.exists()) {
		             				stringProperties = messages.getString("facturaexists");
		             				nuevo = stringProperties.replace("#0#",aux);
		             				loggea(newDest,false);
		             				JOptionPane.showMessageDialog(this,nuevo,messages.getString("aviso"),JOptionPane.WARNING_MESSAGE);
									showConfirmDialog = false;
		             			} else {
			             			// preProceso returns 0 in this class, so no file passes unless
			             			// a subclass overrides it.
			             			ok = preProceso(ficheros[i].getPath());
			             			if (ok > 0) {
				                 	if (!move) {
				                 		// Copiamos el fichero a la nueva ruta
				                 		FileToolbox.copy(ficheros[i].getPath(),newDest);	                			
				                		numFiles++;
				                          	// The bar shows files handled so far in this run.
				                          	frameBar.getProgress().count = numFiles + numFilesFail;	
				                          	frameBar.setProgress(numFiles + numFilesFail);
				                          	Graphics g = frameBar.getGraphics();
				                          	frameBar.paint(g);
				                          	if (g != null)
				                          		g.dispose();
				                        } else {                                 	
				                        	// Movemos el fichero a la nueva ruta
				                        	if (FileToolbox.move(ficheros[i].getPath(),newDest)) {
					                        	numFiles++;
					                            frameBar.getProgress().count = numFiles + numFilesFail;
					                            frameBar.setProgress(numFiles + numFilesFail);
					                            Graphics g = frameBar.getGraphics();
					                            frameBar.paint(g);
					                            if (g != null)
					                            	g.dispose();
				                        	} else {
				                        		loggea(newDest,false);
				                        		// A failed move is logged and not added to
				                        		// importados; continue goes on to the next selected
				                        		// path.
				                        		continue;
				                        	}
				                     	}
				                   	importados.add(ficheros[i].getPath());
				                   	loggea(newDest,true);
			             		} else {
			             			loggea(newDest,false);
			             		}		             					             			
		             		}
	         			} 
         			} catch(Exception e) {
							loggea(newDest,false);
		         		e.printStackTrace();
		         	}  
         		}
         	}
			}		
        }
		// Removes directories a move left empty; since this method recurses, this also runs at the
		// end of each subdirectory's scan.
		if (move) {
			File ff = new File(pathIn);
			recorrerEstructura(ff,true);
		}
    }

	/**
	 * Maps a source path to its target by replacing the pathIn prefix with destino, so origen must
	 * start with pathIn.
	 */
	public String arreglaPath(String origen, String destino) {
		origen = origen.substring(pathIn.length());
		return FileToolbox.concatPath(destino, origen);
	}
     
    /**
     * Changes the input root used for labels and imports; the list is not reloaded.
     */
    public void SetPath(String ruta) {
    	this.pathIn = ruta;
    }
    
    /**
     * Hook that decides whether a file may be imported, where a result above 0 allows it; here it
     * always returns 0.
     */
    protected int preProceso(String ruta) {
    	return 0;
    }

    /**
     * Hook run after the summary message, only when that message is shown; does nothing here.
     */
    protected void postProceso(String ruta) {   	
   }        

    /**
     * Hook that receives each target path and whether its import succeeded; does nothing here.
     */
    public void loggea(String path, boolean ok) {
    	
    }	
    
    public void showErrors() {
    	
    }

	/**
	 * Returns the list itself, not a copy, so entries callers add appear in the next reload and
	 * summary.
	 */
	public ArrayList getErrList() {
		return errList;
	}

	public void setErrList(ArrayList errList) {
		this.errList = errList;
	}

	public void setEnabledErrB(boolean ok) {
		this.errorButton.setEnabled(ok);		
	}
	
}
