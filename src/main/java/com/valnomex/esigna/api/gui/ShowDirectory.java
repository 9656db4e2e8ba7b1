package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.components.CheckListRenderer;
import com.valnomex.esigna.api.gui.components.CheckableItem;
import com.valnomex.esigna.api.gui.components.ToolTipJList;
import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog listing the files under pathIn as checkable items. Walked files come first and can be
 * ticked. Files in tratados and errorList follow, disabled and marked green or red. The caller
 * reads the outcome after the dialog closes, through getSelectedFiles or the static
 * muestraTablaError.
 */
public class ShowDirectory extends JDialog {
	/** Modo de visualización de contenidos de directorio: firma, comienza*/
	public static final int SHOW_DIRECTORY_MODE_SIGN_START = 1;
	/** Modo de visualización de contenidos de directorio: envío, comienza*/
	public static final int SHOW_DIRECTORY_MODE_SEND_START = 2;
	/** Modo de visualización de contenidos de directorio: publicación, comienza*/
	public static final int SHOW_DIRECTORY_MODE_PUBLISH_START = 3;
	/** Modo de visualización de contenidos de directorio: firma, termina*/
	public static final int SHOW_DIRECTORY_MODE_SIGN_END = 4;
	/** Modo de visualización de contenidos de directorio: envío, termina*/
	public static final int SHOW_DIRECTORY_MODE_SEND_END = 5;
	/** Modo de visualización de contenidos de directorio: publicación, termina*/
	public static final int SHOW_DIRECTORY_MODE_PUBLISH_END = 6;
	/** Ruta del direcorio*/
	private String pathIn;
	/** Lista con las rutas de los analizados*/
	private ArrayList strs; 
	/** Lista con las rutas de los tratados*/
	private ArrayList tratados;
	/** Lista de los erroneos*/
	private ArrayList errorList;
	/** Lista de los errores*/
	private ArrayList errorCausa;
	/** Utilizada para el evento de acción*/
	ActionEvent act_evt_aux = null;
	/** Utilizada para el evento de componente*/
	ComponentEvent component_evt_aux = null;
	/** Renderizador de la lista de ficheros*/
	public CheckListRenderer clr;
	/** Número de ficheros*/
	private int numFiles;
	/** Variable que existe la ruta seleccionada*/
	public boolean pathExists = false;
	/** Dimensiones de la pantalla*/
	private static int ancho, alto;
	public static String path = "";
	/** Notificador de acción*/
	protected ActionNotifier an;
	/** Array con los archivos seleccionados*/
	private ArrayList<String> selectedFiles = new ArrayList<String>();
	/** Filas seleccionadas*/
	private int[] selectedRows;
	/** Frame*/
	public eSignaFrame parent;
	/** Muestra la tabla de errores*/
	public static boolean muestraTablaError = false;
	/** Etiquetas en el idioma para cada objeto de la pantalla*/
	private ResourceBundle messages;
	/** Selección activa*/
	private boolean activecheck = true;
	/** Componentes de cada etiqueta de la pantalla*/
	public static final String COMPONENT_LABEL_TITLE ="label_title";
	/** Componentes de cada botón de la pantalla*/
	public static final String COMPONENT_BUTTON_TOGGLE ="button_toggle";
	/** Componentes de cada label de la pantalla*/
	public static final String COMPONENT_LABEL_TOGGLE ="label_toggle";
	/**Firmando*/
	boolean firmando = false;
	/** Pantalla modal*/
	boolean modal = false;
	/** Boton para aceptar*/
	private JButton aceptar;
	/** Boton para los errores*/
	private JButton errores;
	/** Cancelar*/
	private JButton jButtonCancel;
	/** Pantalla*/
	private JDialog jDialog1;
	/** Mensaje del estado*/
	private JLabel jLabel1;
	/** Mensaje del título de la cabecera*/
	private JLabel jLabelTitulo;
	/** Ficheros con sus estados*/
	private ToolTipJList jListFiles;
	/** Botones de la barra inferior*/
	private JPanel jPanelBotones;
	/** Barra de scroll*/
	private JScrollPane jScrollPaneListFiles;
	/** Botón de selección de todos los archivos*/
	private JToggleButton jToggleButtonSelectionAll;
	/** Barra de herramientas*/
	private JToolBar jToolBar1;

	/**
	 * Crea la nueva pantalla para mostrar la estructura del directorio firmado.
	 * @param parent Frame padre
	 * @param modal Indica si la pantalla es modal o no
	 * @param pathIn Ruta del directorio
	 * @param titulo Título
	 * @param tratados Lista de tratados
	 * @param erroneos Lista de erroneos
	 * @param errorCausa Lista causa de error
	 * @param mode Modo: firma o par fin
	 */
	public ShowDirectory(java.awt.Frame parent, boolean modal, String pathIn, String titulo, ArrayList tratados, ArrayList erroneos, ArrayList errorCausa, int mode) {
		// Always created modal, whatever the modal argument; that value is only stored for
		// getModal.
		super(parent, "", true);
		messages = LanguageFactory.getRsBundle("labelsfields");  
		initComponents();
		errores.setVisible(false); // Por defecto ocultamos el botón
		this.errorCausa=errorCausa;
		this.modal = modal;

		if (titulo.isEmpty()) {
		}

		// Only the ending modes fill the list and add the mouse listener; for any other mode this
		// constructor leaves the list empty.
		if (mode == SHOW_DIRECTORY_MODE_SIGN_END ||
			mode == SHOW_DIRECTORY_MODE_SEND_END ||
			mode == SHOW_DIRECTORY_MODE_PUBLISH_END) {
			super.setTitle(messages.getString("resultproces"));
			jButtonCancel.setText(messages.getString("cerrar"));
			aceptar.setVisible(false); // Ocultamos el botón
		
			if (mode == SHOW_DIRECTORY_MODE_SIGN_END) {
				// erroneos must be non-null here, because it is dereferenced before the null
				// fallback further down.
				if (erroneos.isEmpty()) {
					firmando=true;
					jLabelTitulo.setText("El proceso de firma ha concluido con el siguiente resultado: ");
					jToggleButtonSelectionAll.setIcon(new ImageIcon(getClass().getResource("/imagenes/GreenCircle.gif")));
					jLabel1.setText("Los ficheros han sido firmados correctamente.");
				} else {
					errores.setVisible(false); // Ocultamos el botón errores
					firmando=true;
					jLabelTitulo.setText("El proceso de firma ha concluido con el siguiente resultado: ");
					jToggleButtonSelectionAll.setIcon(new ImageIcon(getClass().getResource("/imagenes/RedCircle.gif")));
					jLabel1.setText("Los ficheros no han sido firmados correctamente.");
				}
			} else {
				if (erroneos.isEmpty()) {
					firmando=false;
					jLabelTitulo.setText("El proceso de envío ha concluido con el siguiente resultado: ");
					jToggleButtonSelectionAll.setIcon(new ImageIcon(getClass().getResource("/imagenes/GreenCircle.gif")));
					jLabel1.setText("Los ficheros han sido enviados.");
				} else {
					firmando=false;
					jLabelTitulo.setText("El proceso de envío ha concluido con el siguiente resultado: ");
					jToggleButtonSelectionAll.setIcon(new ImageIcon(getClass().getResource("/imagenes/RedCircle.gif")));
					jLabel1.setText("Los ficheros no han sido enviados.");
					errores.setVisible(true);
				}
			}
			this.pathIn=pathIn;
			this.strs= new ArrayList();
			// numFiles starts at the size of tratados here, and the walk in loadFiles adds to it
			// rather than replacing it.
			if (tratados != null && !tratados.isEmpty()) {
				this.tratados=tratados;
				this.numFiles = tratados.size();
			} else {
				this.tratados = new ArrayList();
			}
		
			if (erroneos != null) {
				this.errorList=erroneos;
			} else {
				this.errorList = new ArrayList();
			}
		
			try {
				SwingUtilities.updateComponentTreeUI(this);
                Toolkit kit = Toolkit.getDefaultToolkit(); // Cargamos la configuración del monitor
                this.setSize(new Dimension(450, 350));
                Dimension tamañoVtna = kit.getScreenSize(); // Obtenemos el tamaño del monitor
                alto = tamañoVtna.height;
                ancho = tamañoVtna.width;
                // With a 1920x1080 screen this puts the 450x350 window at (760, 290).
                this.setLocation((ancho-400)/2, (alto-500)/2); //Centramos la ventana
                loadFiles(pathIn, false);
                addListener(); // añadimos los eventos a la ventana
            } catch(Exception e) { 
            	e.printStackTrace();
            }
		}
	}

	/**
	 * Crea una nueva pantalla para mostrar la estructura del directorio seleccionado.
	 * 
	 * @param parent Frame padre
	 * @param modal Indica si la pantalla es modal o no
	 * @param pathIn Ruta del directorio
	 * @param titulo Título
	 * @param selectedRows Filas seleccionadas
	 */
	public ShowDirectory(java.awt.Frame parent, boolean modal, String pathIn, String titulo, int[] selectedRows) {
		super(parent, "", true);
		// Indexes into the walked files, which createData ticks before the dialog is shown.
		this.selectedRows=selectedRows;
		this.modal = modal;
		messages = LanguageFactory.getRsBundle("labelsfields");  
		initComponents();
		errores.setVisible(false); // Por defecto ocultamos el botón
		super.setTitle(messages.getString("contdirsel"));
		jLabelTitulo.setText(jLabelTitulo.getText().concat(" "+titulo));
		this.pathIn=pathIn;
		// The walk adds to numFiles, so it is cleared first.
		this.resetNumFiles();
		this.strs= new ArrayList();
		this.setTratados(new ArrayList<String>());
		this.setErrorList(new ArrayList<String>());
		
		try {
            SwingUtilities.updateComponentTreeUI(this);
            Toolkit kit = Toolkit.getDefaultToolkit(); // Cargamos la configuración del monitor
            this.setSize( new Dimension(450, 350) );
            Dimension windowSize = kit.getScreenSize(); // Obtenemos el tamaño del monitor
            alto = windowSize.height;
            ancho = windowSize.width;
            this.setLocation( (ancho-400)/2, (alto-500)/2 ); //Centramos la ventana
            loadFiles(pathIn);
            addListener();
        } catch(Exception e) { 
        	e.printStackTrace(); 
        }
	}

	/**
	 * Crea una nueva pantalla para mostrar la estructura del directorio firmado.
	 * @param parent Frame padre
	 * @param modal Indica si la pantalla es modal o no
	 * @param pathIn Ruta del directorio
	 * @param titulo Título
	 * @param tratados Lista de tratados
	 * @param erroneos Lista de erroneos
	 * @param errorCausa Lista causa de error
	 * @param mode Modo: firma o par fin
	 * @param activecheck Usar selección o no
	 */
	public ShowDirectory(java.awt.Frame parent, boolean modal, String pathIn, String titulo, ArrayList tratados, ArrayList erroneos, ArrayList errorCausa, int mode, boolean activecheck) {
		super(parent, "", true);
		this.modal = modal;
		messages = LanguageFactory.getRsBundle("labelsfields");  
		// Must be set before loadFiles, since it decides whether an empty folder shows a warning
		// and whether clicks can toggle items.
		this.activecheck=activecheck;
		initComponents();
		errores.setVisible(false); // Por defecto ocultamos el botón
		this.errorCausa=errorCausa;
		
		if (mode == SHOW_DIRECTORY_MODE_SIGN_END ||
			mode == SHOW_DIRECTORY_MODE_SEND_END ||
			mode == SHOW_DIRECTORY_MODE_PUBLISH_END) {
			super.setTitle(messages.getString("resultproces"));
			jButtonCancel.setText(messages.getString("cerrar"));
			aceptar.setVisible(false); // Ocultamos el botón
			// erroneos must be non-null in the ending modes, because the null fallback below comes
			// later.
			if (!erroneos.isEmpty()) {
				errores.setVisible(true);
			}
		} else {
			super.setTitle(messages.getString("contdirsel"));
		}

		jLabelTitulo.setText(jLabelTitulo.getText().concat(" "+titulo));
		this.pathIn=pathIn;
		this.resetNumFiles();
		this.strs= new ArrayList();
		if (tratados != null) {
			this.setTratados(tratados);
		} else {
			this.setTratados(new ArrayList<String>());
		}
		
		if (erroneos!=null) {
			this.errorList=erroneos;
		} else {
			this.errorList= new ArrayList();
		}
		
		try {
            SwingUtilities.updateComponentTreeUI(this);
            Toolkit kit = Toolkit.getDefaultToolkit(); // Cargamos la configuración del monitor
            this.setSize( new Dimension(450, 350) );
            Dimension windowSize = kit.getScreenSize(); // Obtenemos el tamaño del monitor
            alto = windowSize.height;
            ancho = windowSize.width;
            this.setLocation( (ancho-400)/2, (alto-500)/2 ); //Centramos la ventana
            loadFiles(pathIn);
            // Without the listener the ticks cannot be changed by clicking; the select-all toggle
            // still works.
            if (activecheck) {
                addListener(); // añadimos los eventos a la ventana
            }
        } catch(Exception e) { 
        	e.printStackTrace(); 
        }
	}

	/**
	 * Establece el notificador de la acción.
	 * @param an Notificador de la acción
	 */
	public void setActionNotifier(ActionNotifier an) {
		this.an = an;
	}

	/**
	 * Carga los ficheros.
	 * @param filePath Ruta del fichero
	 */
	public void loadFiles(String filePath) {
		// A fresh renderer is built on every call. If nothing is found and no lists were passed, a
		// warning is shown (only when activecheck is set) and pathExists stays as it was.
		this.clr = new CheckListRenderer();
		File f = new File(filePath);
		// Cleared so a reload does not repeat earlier entries; numFiles is not cleared here.
		this.strs.clear();
		recorrerEstructura(f);
		
		// Treated or failed files alone are enough to show the list, even when the walk found
		// nothing.
		if (getNumFiles() <= 0 && tratados.isEmpty() && errorList.isEmpty()) {
			if (this.activecheck) {
				JOptionPane.showMessageDialog(this, messages.getString("dirselnodocument"), messages.getString("aviso"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			jListFiles.setListData(createData(this.strs));
			// Width is taken from the list as laid out now; later resizes update it through
			// modificaAnchura.
			clr.setAnchura(jListFiles.getWidth());
			jListFiles.setCellRenderer(clr);
			pathExists = true; //existe un path seleccionado
		}
	}

	/**
	 * Carga los ficheros.
	 * @param filePath Ruta del fichero
	 */
	public void loadFiles(String filePath, boolean deletechecks) {
		// Same as loadFiles(String) but passes deletechecks to the renderer.
		this.clr = new CheckListRenderer(deletechecks);
		File f = new File(filePath);
		this.strs.clear();
		recorrerEstructura(f);

		if (getNumFiles() <= 0 && tratados.isEmpty() && errorList.isEmpty()) {
			if (activecheck) {
				JOptionPane.showMessageDialog(this, messages.getString("dirselnodocument"), messages.getString("aviso"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			jListFiles.setListData(createData(this.strs));
			clr.setAnchura(jListFiles.getWidth());
			jListFiles.setCellRenderer(clr);
			pathExists = true; //existe un path seleccionado
		}
	}

	/**
	 * Oculta Título, Botón y Mensaje en la pantalla de selección de directorio.
	 * @param Component Componente a ocultar
	 */
	public void hideComponents(String Component) {
		// Names other than the three constants are ignored. The component is disabled as well as
		// hidden.
		if (Component.equals(COMPONENT_LABEL_TITLE)) {
			jLabelTitulo.setEnabled(false);
			jLabelTitulo.setVisible(false);
		} else if (Component.equals(COMPONENT_BUTTON_TOGGLE)) {
			jToggleButtonSelectionAll.setEnabled(false);
			jToggleButtonSelectionAll.setVisible(false);
		} else if (Component.equals(COMPONENT_LABEL_TOGGLE)) {
			jLabel1.setEnabled(false);
			jLabel1.setVisible(false);
		}
	}

	/**
	 * Cambia textos de la pantalla de selección.
	 * @param Component Componente a modificar
	 * @param newText Texto nuevo
	 */
	public void ChangeTextComponents(String Component, String newText) {
		// Only the two labels can be changed; the toggle button name and any other value are
		// ignored.
		if (Component.equals(COMPONENT_LABEL_TITLE)) {
			jLabelTitulo.setText(newText);
		} else if (Component.equals(COMPONENT_LABEL_TOGGLE)) {
			jLabel1.setText(newText);
		}
	}

    /**
     * Añade el Listener a la lista de ficheros.
     */
	private void addListener() {
		jListFiles.addMouseListener(
			new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Each press flips the tick of the item under the pointer and repaints only
					// that cell; the list's own selection is kept apart from the ticks.
					int index = jListFiles.locationToIndex(e.getPoint());
					if (index < 0) {
						return;
					}
					jListFiles.setEnabled(true);
					CheckableItem item =(CheckableItem ) jListFiles.getModel().getElementAt(index);
					item.setSelected(!item.isSelected());
					Rectangle rect = jListFiles.getCellBounds(index, index);
					jListFiles.repaint(rect);
				}
			}
		);
	}

    /**
     * Recorre la estructura del árbol de directorios en busca de ficheros.
     * @param f Inicio de la ruta del directorio
     */
	private void recorrerEstructura(File f) {
		// The counter covers only files directly in f. setNumFiles adds it, so the counts of every
		// level sum up: 2 files in f and 3 in a subfolder give numFiles 5. Folders themselves are
		// never listed.
		int contador=0;

		if (f.exists()) {
			File[] ficheros = f.listFiles();
            // listFiles returns null for a plain file or an I/O error, so such a path adds
            // nothing.
            if (ficheros != null) {
            	for (int i = 0; i < ficheros.length; i++) {
            		 if(ficheros[i].isDirectory()) {
            			recorrerEstructura(ficheros[i]);
            		 } else {
            			 // Full paths, in listFiles order; createData strips the pathIn prefix
            			 // later.
            			 this.strs.add(ficheros[i].getPath());
                         contador++;
                	 }
            	 }
            }
		}
		setNumFiles(contador);
	}

	/**
	 * Crea los valores a añadir en la lista.
	 * 
	 * @param strs Ruta del directorio
	 * @return Items chequeados
	 */
	private CheckableItem[] createData(ArrayList strs) {
		// Items are ordered walked files, then tratados, then errorList, so every index from n on
		// is a disabled entry.
		int n = strs.size();
		int m = this.tratados.size();
		int p = this.errorList.size();
		CheckableItem[] items = new CheckableItem[n+m+p];
		int length = pathIn.length();
		int i;

		// Also drop the separator after pathIn. Example: pathIn C:\docs is 7 chars, giving 8, so
		// C:\docs\a.pdf shows as a.pdf. Entries of tratados and errorList are cut the same way, so
		// they must begin with pathIn.
		if (!pathIn.endsWith(File.separator)) length ++;
		for (i = 0; i < n; i++) {
			items[i] = new CheckableItem(strs.get(i).toString().substring(length));
			items[i].setEnabled(true);
		}

		if (selectedRows != null) {
			for (int q=0;q<selectedRows.length;q++) {
				// Each index must be below n+m+p, or an ArrayIndexOutOfBoundsException is thrown.
				items[selectedRows[q]].setSelected(true);
			}	
		}
		
		for (int j=0; j<this.tratados.size();j++) {
			CheckableItem check=new CheckableItem(this.tratados.get(j).toString().substring(length));
			check.setEnabled(false);
			items[i]=check;
			items[i].setIcon("/imagenes/GreenCircle.gif");
			i++;
		}
		
		for (int k=0; k<p;k++) {
			CheckableItem check=new CheckableItem(this.errorList.get(k).toString().substring(length));
			check.setEnabled(false);
			items[i]=check;
			items[i].setIcon("/imagenes/RedCircle.gif");
			i++;
		}
		
		return items;
	}

	/**
	 * Crea e inicializa los componentes modificables de la pantalla.
	 */
	private void initComponents() {
        jDialog1 = new JDialog();
        jToolBar1 = new JToolBar();
        jToggleButtonSelectionAll = new JToggleButton();
        jLabel1 = new JLabel();
        jScrollPaneListFiles = new JScrollPane();
        jListFiles = new ToolTipJList();
        jPanelBotones = new JPanel();
        aceptar = new JButton();
        jButtonCancel = new JButton();
        errores = new JButton();
        jLabelTitulo = new JLabel();

        GroupLayout jDialog1Layout = new GroupLayout(jDialog1.getContentPane());
        jDialog1.getContentPane().setLayout(jDialog1Layout);
        jDialog1Layout.setHorizontalGroup(
            jDialog1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE)
        );
        jDialog1Layout.setVerticalGroup(
            jDialog1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 300, Short.MAX_VALUE)
        );
        // Closing the window disposes it without touching muestraTablaError or selectedFiles.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Keeps the renderer width tied to the dialog width.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                modificaAnchura(evt);
            }
        });
        jToolBar1.setFloatable(false);

        jToggleButtonSelectionAll.setIcon(new ImageIcon(getClass().getResource("/imagenes/Properties24.gif"))); // NOI18N
        jToggleButtonSelectionAll.setFocusPainted(false);
        jToggleButtonSelectionAll.setFocusable(false);
        jToggleButtonSelectionAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonSelectionAllActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleButtonSelectionAll);
        jLabel1.setFont(new Font("Verdana", 0, 11)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("labelsfields"); // NOI18N
        jLabel1.setText(bundle.getString("seldeseleccionar")); // NOI18N
        jToolBar1.add(jLabel1);

        // Single selection concerns only the highlight; the ticks live in each CheckableItem.
        jListFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPaneListFiles.setViewportView(jListFiles);
        aceptar.setText(bundle.getString("aceptar")); // NOI18N
        aceptar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });
        jPanelBotones.add(aceptar);
        jButtonCancel.setText(bundle.getString("cancelar")); // NOI18N
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelBotones.add(jButtonCancel);
        errores.setText(bundle.getString("vererrores")); // NOI18N
        errores.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                erroresActionPerformed(evt);
            }
        });
        jPanelBotones.add(errores);
        jLabelTitulo.setFont(new Font("Verdana", 1, 11)); // NOI18N
        // Title text; the path-based constructors append the titulo argument to it.
        jLabelTitulo.setText(bundle.getString("seldocdesee")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jToolBar1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
            .add(jLabelTitulo, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
            .add(jPanelBotones, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
            .add(jScrollPaneListFiles, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jLabelTitulo, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPaneListFiles, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelBotones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    /**
     * Visualización de los errores.
     */
    private void erroresActionPerformed(ActionEvent evt) { 
    	act_evt_aux = evt;
    	showErrors();
    }

    /**
     * Botón aceptar.
     */
	private void aceptarActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		// Todo el proceso va a necesitar bastante tiempo, lo notificamos al usuario con el cursor
		this.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		// Gathers every ticked item, disabled ones included, and rebuilds its full path from
		// pathIn, reversing the prefix cut in createData.
		ArrayList items= new ArrayList();

		String pathAux="";
		for (int k=0; k<jListFiles.getModel().getSize();k++) {
			if (((CheckableItem) jListFiles.getModel().getElementAt(k)).isSelected()) {
				pathAux=FileToolbox.concatPath(pathIn, jListFiles.getModel().getElementAt(k).toString());
				items.add(pathAux);
			}
		}
		
		this.setSelectedFiles(items);
		// The result is stored before dispose so the caller finds it once the modal call returns.
		this.dispose();
		// Cleared so a later loadFiles on this instance starts counting from zero.
		this.resetNumFiles();
	}

	/**
	 * Selección de todos los archivos.
	 */
	private void jToggleButtonSelectionAllActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;

		if (jToggleButtonSelectionAll.isSelected()) {
			selection(true);
		} else {
			selection(false);
		}
		
		jListFiles.repaint();
	}

	/**
	 * Modifica anchura de la lista.
	 */
	private void modificaAnchura(ComponentEvent evt) {
		component_evt_aux = evt;
		if (clr!=null) {
			// Ten pixels less than the dialog; nothing to do before the first load builds a
			// renderer.
			clr.setAnchura(this.getWidth()-10);
		}
	}

	/**
	 * Botón cancelar.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		// Static, so it holds the choice of whichever dialog last closed through Cancel or the
		// errors button.
		muestraTablaError = false;
		this.dispose();
	}

	/**
	 * Selección, dependiendo de lo que llegue.
	 * @param b Selección
	 */
	private void selection(boolean b) {
		// Applies to every item, including the disabled treated and failed ones.
		for (int i = 0; i < jListFiles.getModel().getSize(); i++) {
			((CheckableItem) jListFiles.getModel().getElementAt(i)).setSelected(b);
		}
	}

	/**
	 * Muestra los errores.
	 */
	public void showErrors() {
		// The dialog only signals through the static flag; the caller shows the errors after it
		// closes.
		muestraTablaError = true;
		dispose();
	}

	/**
	 * @return Ficheros seleccionados
	 */
	public ArrayList getSelectedFiles() {
		// Empty until Accept is pressed; Cancel and the close button leave it as it was.
		return selectedFiles;
	}

	/**
	 * @param selectedFiles Ficheros seleccionados
	 */
	public void setSelectedFiles(ArrayList selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	/**
	 * @return Número de ficheros
	 */
	public int getNumFiles() {
		return numFiles;
	}

	/**
	 * @param numFiles Número de ficheros
	 */
	public void setNumFiles(int numFiles) {
		// Adds to the current count instead of replacing it; resetNumFiles is the only way back to
		// zero.
		this.numFiles+=numFiles;
	}

	/** Resetea el número de ficheros. */
	public void resetNumFiles() {
		this.numFiles=0;
	}

	/**
	 * @return Ficheros tratados
	 */
	public ArrayList getTratados() {
		return tratados;
	}

	/**
	 * @param tratados Ficheros tratados
	 */
	public void setTratados(ArrayList tratados) {
		this.tratados = tratados;
	}

	/**
	 * @return Ficheros erroneos
	 */
	public ArrayList getErrorList() {
		return errorList;
	}

	/**
	 * @param errorList Ficheros erroneos
	 */
	public void setErrorList(ArrayList errorList) {
		this.errorList = errorList;
	}

	/**
	 * @return Causas de error
	 */
	public ArrayList getErrorCausa() {
		return errorCausa;
	}

	/**
	 * @return Modal
	 */
	public boolean getModal() {
		return this.modal;
	}
}
