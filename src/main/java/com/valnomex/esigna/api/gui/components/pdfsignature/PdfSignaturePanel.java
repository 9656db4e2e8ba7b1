/*
 * Lets the user place a signature box on one page of a PDF, choose which certificate fields it
 * shows, and store the result as one semicolon-separated string in a shared Properties object. The
 * constructors parse the PDF bytes, build the toolbars and attach a SignatureCanvas, which
 * showPage fills with the current page. On the first page shown, showPage also creates the
 * ImageElement, either from a saved configuration string or in a default state for the user to
 * draw. Checkbox handlers change flags on that element, the save button serializes its scaled
 * position and those flags, and the preview button turns the canvas elements into maps through
 * buildSignatureMaps for a SignerPrint render. pageView, signature and the static loadCount are
 * shared by every handler, so showPage must have run before any of them fires.
 */
package com.valnomex.esigna.api.gui.components.pdfsignature;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.components.HelpBalloon;
import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.gui.painter.SignerPrint;
import com.valnomex.esigna.gui.painter.SignatureCanvas;
import com.valnomex.esigna.gui.painter.elements.ImageElement;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.java.balloontip.BalloonTip;

/**
 * La clase <b>PdfSignaturePanel</b> es un componente que permite al usuario
 * configurar el tamaño, la posicion y el número de página en que ubicar la
 * firma y elegir los atributos de la firma a mostrar.
 */
public class PdfSignaturePanel extends JPanel
{

	// Atributos que almacenan contenidos generales y basicos.
	private SignatureCanvas pageView;

	/**
	 * Bounding box of the page last shown by showPage; the save handler reads the box again from
	 * pdfFile into a local of the same name.
	 */
	private Rectangle2D pageBox;
	/**
	 * Page total taken from the parsed PDF in loadPdf, used for the spinner bounds, the last-page
	 * button and the isLast flag.
	 */
	private int pageCount;
	private static ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	/**
	 * Static, so it is shared by every instance. showPage builds the signature element only while
	 * it is 0, and both constructors reset it before loading so each new panel gets a fresh
	 * element.
	 */
	private static int loadCount = 0;
	/**
	 * Parsed document the save handler uses to read the current page's bounding box; showPage
	 * parses its own copy instead.
	 */
	private PDFFile pdfFile;
	/**
	 * The single element that the checkboxes, save and restore act on; it stays null until the
	 * first showPage call builds it.
	 */
	private ImageElement signature = null;
	private byte[] pdfBytes = null;
	private Properties properties = null;
	/**
	 * When non-empty, the bytes of this file are embedded in the element; when null or empty, the
	 * image-only option is disabled on restore.
	 */
	private String imagePath = null;
	@SuppressWarnings("unused")
	private boolean unusedFlag = false;
	/**
	 * Created in each constructor over the top toolbar and shown by the info button.
	 */
	private HelpBalloon helpBalloon = null;
	/**
	 * Semicolon string in the same 21-field layout that the save handler writes; only showPage
	 * reads it, and only on first load.
	 */
	private String savedConfig;
	/**
	 * Placeholder texts for the sample signature; loadMessages replaces all of them except the
	 * contact before the element is built.
	 */
	private String signerLabel = "Nombre firmante.";
	private String issuerCaLabel = "AC Emisora.";
	private String departmentLabel = "Departamento del firmante.";
	private String organizationLabel = "Organización del firmante.";
	private String reasonLabel = "Razón de firma";
	private String locationLabel = "Lugar de firma";
	private String defaultContact = "firmante@info.com";

	/**
	 * El logger de la clase
	 */
	private final EsignaLogger logger = EsignaLogger.getLogger2(PdfSignaturePanel.class.getName());

	/**
	 * Its enabled state also marks "on last page": showPage disables it only there, and the save
	 * handler reads that state.
	 */
	private JButton nextPageButton;
	private JCheckBox issuerCheck;
	private JCheckBox locationCheck;
	private JCheckBox imageOnlyCheck;
	private JCheckBox reasonCheck;
	private JCheckBox serialCheck;
	private JCheckBox dateCheck;
	private JCheckBox signerCheck;
	private JCheckBox organizationCheck;
	private JCheckBox contactCheck;
	private JButton closeButton;
	private JPanel centerPanel;
	private JSpinner pageSpinner;
	private JButton previewButton;
	private JSlider zoomSlider;
	private JButton saveButton;
	private JToolBar topToolBar;
	private JToolBar bottomToolBar;
	/**
	 * Its state is stored as field 16 of the saved string and restored from it; it has no listener
	 * of its own.
	 */
	private JToggleButton aspectRatioToggle;
	private JButton infoButton;
	private JLabel zoomLabel;
	private JLabel spacerLabelLeft;
	private JLabel spacerLabelRight;
	private JLabel spacerLabel;

	/**
	 * Crea una nueva instancia de <b>PdfSignaturePanel</b>.<br>
	 * Carga todos sus contenidos e imágenes.
	 * @param pdfBytes los bytes del pdf a mostrar
	 * @param pageCount  el número de página a mostrar
	 * @param properties las propiedades de configuración de la firma
	 * @param file la ruta completa de la imagen de la firma
	 */
	public PdfSignaturePanel(final byte[] pdfBytes, final int pageCount, final Properties properties, final String file)
	{
		// Order matters: loadMessages must run before showPage builds the element from the labels,
		// initComponents must create topToolBar and centerPanel before the balloon and attachTo
		// use them, and the fields must be set before loadPdf and attachTo read them. Any
		// exception is only logged, which leaves a partly built panel.
		try
		{
			// Mostrar el valor actual en los sliders
			UIManager.put("Slider.paintValue", true);
			// Se cargan los textos por defecto de la firma desde
			// un paquete de recursos.			
			loadMessages();

			// Inicializar los componentes ubicandolos en las posiciones
			// correspondientes y cargandoles sus eventos y propiedades.

			initComponents();
			// Inicializar carga del pdf
			loadCount = 0;
			this.properties = properties;
			this.pdfBytes = pdfBytes;
			this.imagePath = file;

			// Globo de ayuda sobre la barra de herramientas
			helpBalloon = new HelpBalloon(topToolBar, messages.getString("pdfsignaturepanel.help.tooltip"),
					BalloonTip.Orientation.LEFT_ABOVE, 15, 10,
					450, 75, true);

			// Sets pageCount from the document, which the showPage(1) call inside attachTo then
			// compares against.
			loadPdf(pdfBytes);

			// Cargar el panel con contenido del documento
			attachTo(centerPanel);
		} catch(Exception ex)
		{
			logger.error2("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}

	}

	/**
	 * Crea una nueva instancia de <b>PdfSignaturePanel</b>.<br>
	 * Carga todos sus contenidos e imágenes.
	 * @param pdfBytes los bytes del pdf a mostrar
	 * @param pageCount el número de página a mostrar
	 * @param properties las propiedades de configuración de la firma
	 * @param file la ruta de la imagen de firma electronica
	 * @param savedConfig la ultima configuración de dibujado de la firma
	 */
	public PdfSignaturePanel(final byte[] pdfBytes, final int pageCount, final Properties properties,
			final String file, final String savedConfig)
	{
		// Same sequence as the other constructor, plus savedConfig. It must be stored before
		// attachTo so the first showPage restores the box from it instead of starting the draw
		// tool.
		try
		{

			// Mostrar el valor actual en los sliders
			UIManager.put("Slider.paintValue", true);
			// Se cargan los textos por defecto de la firma desde
			// un paquete de recursos.			
			loadMessages();

			// Inicializar los componentes ubicandolos en las posiciones
			// correspondientes y cargandoles sus eventos y propiedades.

			initComponents();
			// Inicializar carga del pdf
			loadCount = 0;
			this.properties = properties;
			this.pdfBytes = pdfBytes;
			this.imagePath = file;

			// Globo de ayuda sobre la barra de herramientas
			helpBalloon = new HelpBalloon(topToolBar, messages.getString("pdfsignaturepanel.help.tooltip"),
					BalloonTip.Orientation.LEFT_ABOVE, 15, 10,
					450, 75, true);
			
			// Última configuración elegida para la firma
			this.savedConfig = savedConfig;

			loadPdf(pdfBytes);

			// Cargar el panel con contenido del documento
			attachTo(centerPanel);
		} catch (Exception ex) 
		{
			logger.error2("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}
	}

	/**
	 * Carga los componentes en sus respectivas posiciones e inicializa estas
	 * propiedades.
	 */
	private void initComponents()
	{
		// All controls are created before any listener is added, because the listeners refer to
		// one another; for example, the save handler reads nextPageButton and every checkbox.
		topToolBar = new JToolBar();
		pageSpinner = new JSpinner();
		spacerLabel = new JLabel();
		nextPageButton = new JButton();
		saveButton = new JButton();
		previewButton = new JButton();
		closeButton = new JButton();
		spacerLabelLeft = new JLabel();
		zoomLabel = new JLabel();
		spacerLabelRight = new JLabel();
		zoomSlider = new JSlider();
		// Agregar las etiquetas (steps) para el zoom
		Hashtable zoomLabels = new Hashtable();
		// Labels at 0, 100 and 200 match the slider range set further down (maximum 200, starting
		// value 100), which the save handler reads as a percentage.
		zoomLabels.put(new Integer(0), new JLabel("0"));
		zoomLabels.put(new Integer(100), new JLabel("100"));
		zoomLabels.put(new Integer(200), new JLabel("200"));
		zoomSlider.setLabelTable(zoomLabels);

		aspectRatioToggle = new JToggleButton();
		infoButton = new JButton();
		centerPanel = new JPanel();
		bottomToolBar = new JToolBar();
		signerCheck = new JCheckBox();
		organizationCheck = new JCheckBox();
		serialCheck = new JCheckBox();
		issuerCheck = new JCheckBox();
		dateCheck = new JCheckBox();
		reasonCheck = new JCheckBox();
		locationCheck = new JCheckBox();
		contactCheck = new JCheckBox();
		imageOnlyCheck = new JCheckBox();

		// Definir las caracteristicas de presentacion principales del panel
		setMinimumSize(new Dimension(792, 568));
		setPreferredSize(new Dimension(792, 568));
		// These handlers call pageView.repaint(), and pageView is assigned only by showPage, so
		// they rely on attachTo having already run.
		addComponentListener(new ComponentAdapter()
		{
			public final void componentResized(final ComponentEvent evt)
			{
				// Cuando cambie las dimensiones se debe refrescar la pantalla.
				pageView.repaint();
			}

			public final void componentShown(final ComponentEvent evt)
			{
				pageView.repaint();
			}
		});
		// Lo mismo para cuando gane el foco
		addFocusListener(new FocusAdapter()
		{
			public final void focusGained(final FocusEvent evt)
			{
				pageView.repaint();
			}
		});

		// Refrescar cuando cambie alguna propiedad
		addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public final void propertyChange(final PropertyChangeEvent evt)
			{
				pageView.repaint();
			}
		});
		setLayout(new BorderLayout());

		topToolBar.setFloatable(false);
		topToolBar.setRollover(true);
		topToolBar.setDoubleBuffered(true);
		topToolBar.setMaximumSize(new Dimension(32767, 52));
		topToolBar.setMinimumSize(new Dimension(570, 52));
		topToolBar.setPreferredSize(new Dimension(570, 52));
		// Loaded separately from the static messages bundle, with the same base name.
		ResourceBundle mes = ResourceBundle.getBundle("MessagesGUI");
		pageSpinner.setToolTipText(mes.getString("pdfsignaturepanel.changepage.tooltip"));
		pageSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(pageSpinner, ""));
		pageSpinner.setMaximumSize(new Dimension(40, 40));
		pageSpinner.setMinimumSize(new Dimension(40, 40));
		pageSpinner.setPreferredSize(new Dimension(40, 25));
		// Starts at 1, so the setValue(1) in attachTo fires no change event, and the first page is
		// drawn only by its explicit showPage(1).
		pageSpinner.setValue(new Integer(1));
		pageSpinner.addChangeListener(new ChangeListener()
		{
			public final void stateChanged(final ChangeEvent evt)
			{
				try
				{
					// Clamps out-of-range input: the corrective setValue fires this listener again
					// with a valid number, which then shows the page. For example, with 5 pages,
					// entering 7 becomes 5 and page 5 is shown on the second pass.
					int newPageIndex = (Integer) pageSpinner.getValue();

					if(newPageIndex <= 0)
					{
						pageSpinner.setValue(new Integer(1));
					} else if(newPageIndex > pageCount)
					{
						pageSpinner.setValue(new Integer(pageCount));

					} else
					{
						showPage(newPageIndex);
					}
				} catch(Exception ex)
				{
					logger.error2("[PdfSignaturePanel] Error al cambiar pagina del documento pdf", ex);
				}

			}
		});

		topToolBar.add(pageSpinner);

		spacerLabel.setText("   ");
		topToolBar.add(spacerLabel);

		nextPageButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/2rightarrow.png")));
		nextPageButton.setToolTipText(mes.getString("pdfsignaturepanel.endpage.tooltip"));
		nextPageButton.setFocusable(false);
		nextPageButton.setHorizontalTextPosition(SwingConstants.CENTER);
		nextPageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		nextPageButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				try
				{
					// Jumps straight to the last page rather than the next one. Setting the
					// spinner afterwards fires its listener when the value changes, which shows
					// the same page again and keeps the spinner in step.
					showPage(pageCount);
					pageSpinner.setValue(pageCount);
				} catch(Exception ex)
				{
					logger.error2("[PdfSignaturePanel] Error al posicionarse al final del documento pdf", ex);
				}

			}
		});
		topToolBar.add(nextPageButton);

		saveButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
		saveButton.setToolTipText(mes.getString("pdfsignaturepanel.storelocation.tooltip"));
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				float zoom = 0.0f;
				try
				{
					// Stores only when the canvas exists, the element was built and the canvas
					// holds at least one model; every other path falls through to the "not
					// configured" message.
					if(pageView != null)
					{
						if(signature != null)
						{
							String paint = SignatureCanvas.ITEXT_PDF;
							if(!pageView.getSignatureModels().isEmpty())
							{
								ArrayList elements = null;
								ImageElement element = null;
								String isLast = "false";
								String pdfx, pdfy, pdfw, pdfh;
								String zoomS;

								// isLast is "true" only when the last page of a multi-page
								// document is shown, because showPage disables the button exactly
								// on the last page. A one-page document always stores "false".
								if(!nextPageButton.isEnabled() && pageCount != 1)
								{
									isLast = "true";
								}

								// Retornar grupo de elementos
								zoom = zoomSlider.getValue() / 100f;
								zoomS = String.valueOf(zoomSlider.getValue());

								// Firma
								elements = pageView.getSignatureModelsScaled(zoom);
								// The first scaled model is taken as the signature box, and its
								// coordinates are what get stored.
								element = (ImageElement) elements.get(0);

								// Obtener límites reales de la página pdf para efecto de recorte
								Rectangle2D pageBox = pdfFile.getPage(((Integer) pageSpinner.getValue())).getBBox();
								pdfx = String.valueOf((float) pageBox.getX());
								pdfy = String.valueOf((float) pageBox.getY());
								pdfw = String.valueOf((float) pageBox.getWidth());
								pdfh = String.valueOf((float) pageBox.getHeight());

								// Holds 21 fields in a fixed order: x, y, width, height, page,
								// isLast, zoom, the nine checkbox states from signer to
								// image-only, the aspect toggle, then the page box x, y, width and
								// height. showPage reads fields 0 to 16 back by index, so both
								// places must change together.
								String newProp = element.getX() + ";"
										+ element.getY() + ";" + element.getWidth() + ";"
										+ element.getHeight() + ";"
										+ pageSpinner.getValue().toString() + ";"
										+ isLast + ";" + zoomS + ";" + signerCheck.isSelected() + ";"
										+ organizationCheck.isSelected() + ";" + serialCheck.isSelected() + ";"
										+ issuerCheck.isSelected() + ";" + dateCheck.isSelected() + ";"
										+ reasonCheck.isSelected() + ";" + locationCheck.isSelected() + ";"
										+ contactCheck.isSelected() + ";" + imageOnlyCheck.isSelected() + ";"
										+ aspectRatioToggle.isSelected() + ";" + pdfx + ";" + pdfy + ";" + pdfw + ";" + pdfh;

								// This key in the caller's Properties is the panel's output; the
								// close handler sets it to an empty string instead.
								properties.setProperty("ubicacionImagenPDF",
										newProp);
								// After the message, the component four parents up is cast to
								// JDialog and disposed. This holds only when the panel sits
								// directly in a dialog's content pane (content pane, layered pane,
								// root pane, dialog).
								JOptionPane.showMessageDialog(PdfSignaturePanel.this, messages.getString("pdfsignaturepanel.store.configured.message"),
										messages.getString("PdfSignatureDialog.title"),
										JOptionPane.INFORMATION_MESSAGE);
								((JDialog) getParent().getParent().getParent().getParent()).dispose();
								// Returning here skips the "not configured" message below.
								return;
							}
						}
					}

					JOptionPane.showMessageDialog(PdfSignaturePanel.this, messages.getString("pdfsignaturepanel.store.noconfigured.message"),
							messages.getString("PdfSignatureDialog.title"),
							JOptionPane.INFORMATION_MESSAGE);

				} catch(Exception ex)
				{
					// Failures are only printed. A failure before setProperty leaves the property
					// unchanged and the dialog open.
					ex.printStackTrace();
				}

			}
		});
		topToolBar.add(saveButton);

		previewButton.setFont(new Font("Ubuntu", 0, 15));
		previewButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/testSingle24.png")));
		previewButton.setToolTipText(mes.getString("pdfsignaturepanel.preview"));
		previewButton.setFocusable(false);
		previewButton.setHorizontalTextPosition(SwingConstants.CENTER);
		previewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		previewButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				try
				{
					// Uses the raw slider value (100 by default), not the factor that the save
					// handler stores; this value also goes into every map's zoom key.
					float zoom = (float) zoomSlider.getValue();
					ArrayList elements = pageView.getSignatureModelsScaled(zoom);
					// Renders the current elements into a new temporary PDF through SignerPrint;
					// only IOException is caught here.
					new SignerPrint(buildSignatureMaps(elements, zoom), pdfBytes, FileUtils.createTempFileWithExtension("pdf").getAbsolutePath());
				} catch (IOException ex) 
				{
					logger.error2("[PdfSignaturePanel] Error previsualizar el documento de firma", ex);
				}
			}
		});
		topToolBar.add(previewButton);

		closeButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/cancel22.png")));
		closeButton.setToolTipText(mes.getString("pdfsignaturepanel.close.tooltip"));
		closeButton.setFocusable(false);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				// Option 0 is the first button, the accept text. The cancel button or closing the
				// dialog (which returns -1) both take the else branch.
				int n = JOptionPane.showOptionDialog(null,
						PdfSignaturePanel.this.messages.getString("PdfSignaturePanel.cancel.warning").concat("\n")
								.concat(PdfSignaturePanel.this.messages.getString("PdfSignaturePanel.cancel.warning2")).concat("\n")
								.concat(PdfSignaturePanel.this.messages.getString("PdfSignaturePanel.cancel.question")),
						PdfSignaturePanel.this.messages.getString("PdfSignatureDialog.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, new String[]{PdfSignaturePanel.this.messages.getString("aceptar"),
								PdfSignaturePanel.this.messages.getString("cancelar")},
						PdfSignaturePanel.this.messages.getString("PdfSignaturePanel.cancel.title2"));

				if(n == 0)
				{
					// An empty value tells the caller that no placement was chosen; the dialog is
					// then disposed through the same four-parent lookup used when saving.
					properties.setProperty("ubicacionImagenPDF", "");
					((JDialog) getParent().getParent().getParent().getParent()).dispose();
				} else
				{
					// Redraws the current page so the canvas is painted again after the dialog
					// closes.
					showPage((Integer) pageSpinner.getValue());
				}
			}
		});
		topToolBar.add(closeButton);

		spacerLabelLeft.setText("  ");
		topToolBar.add(spacerLabelLeft);

		zoomLabel.setText(mes.getString("pdfsignaturepanel.zoom.title"));
		topToolBar.add(zoomLabel);

		spacerLabelRight.setText("  ");
		topToolBar.add(spacerLabelRight);

		zoomSlider.setFont(new Font("Ubuntu", 0, 12));
		// Range is 0 to 200, starting at 100, matching the label table.
		zoomSlider.setMaximum(200);
		zoomSlider.setPaintLabels(true);
		zoomSlider.setPaintTicks(true);
		zoomSlider.setToolTipText(mes.getString("pdfsignaturepanel.zoom.tooltip"));
		zoomSlider.setValue(100);
		zoomSlider.setBorder(BorderFactory.createEtchedBorder());
		zoomSlider.setMaximumSize(new Dimension(250, 90));
		zoomSlider.setMinimumSize(new Dimension(250, 90));
		zoomSlider.setName("");
		zoomSlider.setPreferredSize(new Dimension(250, 90));
		zoomSlider.setRequestFocusEnabled(false);	
		zoomSlider.addChangeListener(new ChangeListener()
		{
			public final void stateChanged(final ChangeEvent evt)
			{
				// Passes the raw 0–200 slider value, so the canvas receives the percentage rather
				// than a factor.
				double zoom = zoomSlider.getValue();
				pageView.setZoom(zoom);
				pageView.repaint();
			}
		});
		topToolBar.add(zoomSlider);

		aspectRatioToggle.setIcon(new ImageIcon(getClass().getResource("/imagenes/scale-24.png")));
		aspectRatioToggle.setToolTipText(mes.getString("pdfsignaturepanel.aspectratio.tooltip"));
		aspectRatioToggle.setFocusable(false);
		aspectRatioToggle.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		aspectRatioToggle.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

		topToolBar.add(aspectRatioToggle);

		infoButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/info24Panel.png")));
		infoButton.setFocusable(false);
		infoButton.setHorizontalTextPosition(SwingConstants.CENTER);
		infoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		infoButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				// Acts only while the balloon is hidden; clicking again while it is shown does
				// nothing.
				if(!helpBalloon.balloon.isVisible())
				{
					helpBalloon.balloon.setOpacity(1.0f);
					helpBalloon.balloon.setVisible(true);

					// Dibujar recuadro para resaltar el campo de firma
					if(!pageView.getShapes().isEmpty())
					{
						// Draws directly on the canvas graphics around the first shape, outside
						// the normal paint cycle.
						pageView.drawSignatureBox(pageView.getShapes().getFirst(), pageView.getGraphics());
					} else
					{
						pageView.update(pageView.getGraphics());
					}
				}
			}
		});
		topToolBar.add(infoButton);

		add(topToolBar, BorderLayout.NORTH);

		// Hosts the canvas that attachTo adds; its handlers mirror the panel's own repaint
		// handlers.
		centerPanel.setFocusable(false);
		centerPanel.addComponentListener(new ComponentAdapter()
		{
			public final void componentResized(final ComponentEvent evt)
			{
				// Refrescar cuando se redimensione.
				pageView.repaint();
			}

			public final void componentShown(final ComponentEvent evt)
			{
				pageView.repaint();
			}
		});
		// Lo mismo para cuando gane el foco
		centerPanel.addFocusListener(new FocusAdapter()
		{
			public final void focusGained(final FocusEvent evt)
			{
				pageView.repaint();
			}
		});

		// Refrescar cuando cambie alguna propiedad
		centerPanel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public final void propertyChange(final PropertyChangeEvent evt)
			{
				pageView.repaint();
			}
		});
		centerPanel.setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);

		bottomToolBar.setRollover(true);
		// Each field box drives one ImageElement flag: signer sets visible, organization sets
		// rotatable, serial sets deletable, issuer sets movable, date sets resizable, reason sets
		// locked, location sets checked and contact sets highlighted. The saved string and
		// buildSignatureMaps read those flags.
		signerCheck.setSelected(true);
		signerCheck.setText(mes.getString("pdfsignaturepanel.signer.title"));
		signerCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		signerCheck.setFocusable(false);
		signerCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		signerCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		signerCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setVisible(signerCheck.isSelected());
				// Computed here without the image-only term that noFieldsSelected adds. So when
				// all eight field boxes end up clear, this handler sets hidden to true and ticks
				// image-only itself.
				boolean noneSelected = !signerCheck.isSelected() && !organizationCheck.isSelected()
						&& !serialCheck.isSelected() && !issuerCheck.isSelected()
						&& !dateCheck.isSelected() && !dateCheck.isSelected()
						&& !reasonCheck.isSelected() && !locationCheck.isSelected() && !contactCheck.isSelected();
				signature.setHidden(noneSelected);
				imageOnlyCheck.setSelected(noneSelected);
				pageView.repaint();
			}
		});
		bottomToolBar.add(signerCheck);

		organizationCheck.setSelected(true);
		organizationCheck.setText(mes.getString("pdfsignaturepanel.organization.title"));
		organizationCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		organizationCheck.setFocusable(false);
		organizationCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		organizationCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		organizationCheck.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setRotatable(organizationCheck.isSelected());
				// noFieldsSelected also requires image-only to be ticked already, so clearing the
				// last field box here does not hide the element by itself.
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(organizationCheck);

		serialCheck.setSelected(true);
		serialCheck.setText(mes.getString("pdfsignaturepanel.serialnumber"));
		serialCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		serialCheck.setFocusable(false);
		serialCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		serialCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		serialCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setDeletable(serialCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(serialCheck);

		issuerCheck.setSelected(true);
		issuerCheck.setText(mes.getString("pdfsignaturepanel.issuer"));
		issuerCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		issuerCheck.setFocusable(false);
		issuerCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		issuerCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		issuerCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setMovable(issuerCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(issuerCheck);

		dateCheck.setSelected(true);
		dateCheck.setText(mes.getString("pdfsignaturepanel.signaturedate"));
		dateCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		dateCheck.setFocusable(false);
		dateCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		dateCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		dateCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setResizable(dateCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(dateCheck);

		reasonCheck.setSelected(true);
		reasonCheck.setText(mes.getString("pdfsignaturepanel.reason"));
		reasonCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		reasonCheck.setFocusable(false);
		reasonCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		reasonCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		reasonCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setLocked(reasonCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(reasonCheck);

		locationCheck.setSelected(true);
		locationCheck.setText(mes.getString("pdfsignaturepanel.signaturelocation"));
		locationCheck.setFocusable(false);
		locationCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		locationCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		locationCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setChecked(locationCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(locationCheck);

		contactCheck.setSelected(true);
		contactCheck.setText("Contacto");
		contactCheck.setFocusable(false);
		contactCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		contactCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		contactCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				signature.setHighlighted(contactCheck.isSelected());
				signature.setHidden(noFieldsSelected());
				pageView.repaint();
			}
		});
		bottomToolBar.add(contactCheck);

		imageOnlyCheck.setText(mes.getString("pdfsignaturepanel.imagewidgetonly"));
		imageOnlyCheck.setToolTipText("Solo imagen de firma");
		imageOnlyCheck.setFocusable(false);
		imageOnlyCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		imageOnlyCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
		imageOnlyCheck.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent evt)
			{
				// Ticking image-only hides the element and sets every field flag and box to the
				// opposite; unticking restores them all. setSelected fires no ActionEvent, so the
				// per-box handlers above do not run.
				signature.setHidden(imageOnlyCheck.isSelected());
				signature.setVisible(!imageOnlyCheck.isSelected());
				signerCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setRotatable(!imageOnlyCheck.isSelected());
				organizationCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setDeletable(!imageOnlyCheck.isSelected());
				serialCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setMovable(!imageOnlyCheck.isSelected());
				issuerCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setResizable(!imageOnlyCheck.isSelected());
				dateCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setLocked(!imageOnlyCheck.isSelected());
				reasonCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setChecked(!imageOnlyCheck.isSelected());
				locationCheck.setSelected(!imageOnlyCheck.isSelected());
				signature.setHighlighted(!imageOnlyCheck.isSelected());
				contactCheck.setSelected(!imageOnlyCheck.isSelected());
				pageView.repaint();
			}
		});

		bottomToolBar.add(imageOnlyCheck);

		add(bottomToolBar, BorderLayout.SOUTH);

	}

	/**
	 * Returns true only when all eight field boxes are clear and image-only is ticked; the field
	 * handlers use the result as the element's hidden state. For example, with every field box
	 * clear but image-only unticked, it returns false.
	 */
	protected final boolean noFieldsSelected()
	{
		return !signerCheck.isSelected() && !organizationCheck.isSelected()
				&& !serialCheck.isSelected() && !issuerCheck.isSelected()
				&& !dateCheck.isSelected() && !dateCheck.isSelected()
				&& !reasonCheck.isSelected() && !locationCheck.isSelected()
				&& !contactCheck.isSelected() && imageOnlyCheck.isSelected();
	}

	/**
	 * Toma los bytes que conforman el documento y lo carga en el objeto
	 * PDFFile.
	 * @param pdfBytes el contenido que se mostrará.
	 */
	protected final void loadPdf(final byte[] pdfBytes)
	{
		try
		{
			pdfFile = new PDFFile(ByteBuffer.wrap(pdfBytes));
			this.pageCount = pdfFile.getNumPages();
		} catch(Exception ex)
		{
			// A failure is only printed, leaving pdfFile and pageCount at their earlier values
			// (null and 0 for a new panel).
			ex.printStackTrace();
		}

	}

	/**
	 * Construye una lista de mapas con los atributos de cada firma
	 * @param elements los valores de la firma
	 * @param zoom el nivel de zoom sobre la imagen de firma
	 * @return el conjunto de attributos serializados de la firma
	 */
	@SuppressWarnings("unchecked")
	private ArrayList buildSignatureMaps(ArrayList<ImageElement> elements, float zoom)
	{
		// The list is created inside the try, so a failure partway through returns the maps built
		// so far, and a null argument yields an empty list.
		ArrayList maps = null;
		try
		{
			maps = new ArrayList();
			for(int i = 0; i < elements.size(); i++)
			{
				HashMap data = new HashMap();
				// Layer 0 marks a hash element and any other layer a signature element; each
				// branch writes a different set of keys.
				if(elements.get(i).getLayer() != 0)
				{
					// Each key is added only when the element's matching flag is set. For example,
					// a visible element gets signer from getName() and a resizable one gets date
					// from getCaption(), so a cleared flag leaves that key out.
					data.put("type", "signature");
					if(elements.get(i).isVisible())
					{
						data.put("signer", elements.get(i).getName());
					}
					if(elements.get(i).isResizable())
					{
						data.put("date", elements.get(i).getCaption());
					}
					if(elements.get(i).isMovable())
					{
						data.put("ca", elements.get(i).getLabel());
					}
					if(elements.get(i).isDeletable())
					{
						data.put("certserial", elements.get(i).getTooltip());
					}
					if(elements.get(i).isRotatable())
					{
						data.put("organization", elements.get(i).getFormat());
					}
					if(elements.get(i).isSelectable())
					{
						data.put("departamento", elements.get(i).getType());
					}
					if(elements.get(i).isSignable())
					{
						data.put("commintent", elements.get(i).getSource());
					}
					if(elements.get(i).isLocked())
					{
						data.put("reason", elements.get(i).getUrl());
					}
					if(elements.get(i).isFixed())
					{
						data.put("location", elements.get(i).getHint());
					}
					if(elements.get(i).isChecked())
					{
						data.put("contact", elements.get(i).getComment());
					}
					// simage and onlywidgetimage are always present, as the strings "true" or
					// "false"; the image bytes are added only when simage is "true".
					if(elements.get(i).isRequired())
					{
						data.put("simage", "true");
						data.put("image", elements.get(i).getImageData());

					} else
					{
						data.put("simage", "false");
					}
					if(elements.get(i).isHidden())
					{
						data.put("onlywidgetimage", "true");
					} else
					{
						data.put("onlywidgetimage", "false");
					}
				} else
				{
					// En este caso es un hash
					data.put("type", "hash");
					// hashimage is always set; hashdoc and url depend on the animated and
					// highlighted flags.
					data.put("hashimage", elements.get(i).getPdfImage());

					if(elements.get(i).isAnimated())
					{
						data.put("hashdoc", elements.get(i).getTitle());
					}
					if(elements.get(i).isHighlighted())
					{
						data.put("url", elements.get(i).getFallbackUrl());
					}

				}

				// Agregar parametros de configuración comunes i.e. rotación, escala
				data.put("zoom", String.valueOf(zoom));
				// Both kinds of entry get these keys, and page is the spinner's current value, so
				// every element is tied to the page being shown.
				data.put("rotation", String.valueOf(elements.get(i).getRotation()));
				data.put("degrees", String.valueOf(elements.get(i).getLineWidth()));
				data.put("page", String.valueOf(((Integer) pageSpinner.getValue()).intValue()));
				// A float array of x, y, width and height, taken from the scaled elements the
				// caller passed in.
				data.put("coordinates", new float[]{elements.get(i).getX(), elements.get(i).getY(),
					elements.get(i).getWidth(), elements.get(i).getHeight()});
				maps.add(data);

			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return maps;
	}

	/**
	 * Muestra el contenido de la página solicitada.<br>
	 * Posteriormente posiciona el panel con la imagen mostrada en el centro de
	 * la ventana.
	 * @param pageCount el número de página a mostrar.
	 */
	private void showPage(final int pageCount)
	{
		// The parameter is a page number starting at 1, as the spinner and attachTo use, and it
		// shadows the pageCount field; comparing it with this.pageCount detects the last page.
		try
		{
			// Inhabilitar el botón de siguiente pagina solo si es la ultima pagina
			if(pageCount == this.pageCount)
			{
				nextPageButton.setEnabled(false);
			} else
			{
				nextPageButton.setEnabled(true);
			}

			// Parses pdfBytes again on each call instead of using pdfFile, so pdfBytes must still
			// be set.
			PDFFile file = new PDFFile(ByteBuffer.wrap(pdfBytes));
			PDFPage page = file.getPage(pageCount);
			// The canvas is created once, sized to whichever page is shown first, and reused for
			// later pages.
			if(pageView == null)
			{
				pageView = new SignatureCanvas(1, (int) page.getWidth(),
						(int) page.getHeight());

				pageView.handleDimension(new Dimension((int) page.getWidth(), (int) page.getHeight()));
				pageView.setBackground(Color.gray);
				int pageW = (int) page.getWidth();
				int pageH = (int) page.getHeight();
			}

			pageView.setPageIndex(pageCount);
			pageView.showPage(page);

			// Obtener límites reales del contorno de la página pdf
			pageBox = page.getBBox();
			// The canvas gets the page's real bounding box on every page change, not only on first
			// load.
			pageView.setPageBounds(pageBox);

			/* Si carga por primera vez crea el objeto de SignatureBox y lo *
			 * coloca en la ubicacion default.
			 */
			if(loadCount == 0)
			{
				// With an image path, the file's bytes are read and passed to the element;
				// otherwise the constructor without image bytes is used.
				if(imagePath != null && !imagePath.equals(""))
				{
					File path = new File(imagePath);
					FileInputStream fileStream = new FileInputStream(path);

					byte[] bytes = new byte[fileStream.available()];
					fileStream.read(bytes);
					fileStream.close();

					// Uses the label texts from loadMessages and the current date in Spanish
					// format.
					signature = new ImageElement(1,
							signerLabel, this.issuerCaLabel, departmentLabel,
							"054DF9D5C9.", organizationLabel,
							DateUtils.formatDateSpanish(new Date(),
									DateUtils.dateTimeFormat), "Demo", bytes, reasonLabel, locationLabel, defaultContact);

				} else
				{

					signature = new ImageElement(1,
							signerLabel, this.issuerCaLabel, departmentLabel,
							"054DF9D5C9.", organizationLabel,
							DateUtils.formatDateSpanish(new Date(),
									DateUtils.dateTimeFormat), "Demo",
							reasonLabel, locationLabel, defaultContact);
				}
				// A saved string restores the box in edit mode; without one, the default element
				// goes on the canvas with the paint tool so the user draws the box.
				if(savedConfig != null && !savedConfig.equals(""))
				{
					// split always yields at least one field, so the length check passes for any
					// non-empty string. Indexes up to 11 need at least 12 fields; a shorter string
					// throws, is caught below, and leaves loadCount at 0, so the next showPage
					// tries again.
					String[] configurations = savedConfig.split(";");
					if(configurations != null && configurations.length > 0)
					{
						signature.setX(Float.valueOf(configurations[0]).floatValue());
						signature.setY(Float.valueOf(configurations[1]).floatValue());
						signature.setWidth(Float.valueOf(configurations[2]).floatValue());
						signature.setHeight(Float.valueOf(configurations[3]).floatValue());
						// Field 4 holds the page number the save handler wrote, and it is passed
						// to setScale here.
						signature.setScale(Integer.valueOf(configurations[4]).intValue());

						// El atributo 5 (última página) no se recupera

						int saveZoom = Integer.valueOf(configurations[6]);
						zoomSlider.setValue(saveZoom);
						signature.setVisible(Boolean.valueOf(configurations[7]));
						signature.setRotatable(Boolean.valueOf(configurations[8]));
						signature.setDeletable(Boolean.valueOf(configurations[9]));
						signature.setMovable(Boolean.valueOf(configurations[10]));
						signature.setResizable(Boolean.valueOf(configurations[11]));

						// Asegurarse de que las configuraciones sean correctas y existan todos
						// los atributos
						if(configurations.length > 12)
						{
							signature.setLocked(Boolean.valueOf(configurations[12]));
							signature.setChecked(Boolean.valueOf(configurations[13]));
							signature.setHighlighted(Boolean.valueOf(configurations[14]));
							signature.setHidden(Boolean.valueOf(configurations[15]));
							aspectRatioToggle.setSelected(Boolean.valueOf(configurations[16]));
						}

						// After a restore, the boxes are synced from the element's flags so the UI
						// matches what will be saved.
						signerCheck.setSelected(signature.isVisible());
						organizationCheck.setSelected(signature.isRotatable());
						serialCheck.setSelected(signature.isDeletable());
						issuerCheck.setSelected(signature.isMovable());
						dateCheck.setSelected(signature.isResizable());
						reasonCheck.setSelected(signature.isLocked());
						locationCheck.setSelected(signature.isFixed());
						contactCheck.setSelected(signature.isChecked());
						imageOnlyCheck.setSelected(signature.isHidden());

						// Sin imagen de firma no se permite mostrar solo la imagen
						if(imagePath == null || imagePath.equals(""))
						{
							imageOnlyCheck.setSelected(false);
							imageOnlyCheck.setEnabled(false);
						}

						// Se pinta con modo de edición
						pageView.addSignature(signature, SignatureCanvas.ITEXT_TO_PANEL_PAINT, true);
						pageView.activateSelectTool();
					}
				} else
				{

					// Se pinta el objeto de SignatureBox por defecto 
					pageView.addSignature(signature, SignatureCanvas.ITEXT_PDF, false);

					// Activar la herramienta cursor para dibujo y posterior posicionamiento
					// sobre el panel
					pageView.activatePaintTool();
				}
				// Incremented only after the element is on the canvas, so later page changes keep
				// the same element and position.
				loadCount++;
			}

		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Posiciona el panel de la imagen de la página en el componente padre que
	 * lo contiene.
	 * @param mainContainer el componente contenedor que mostrará la imagen.
	 */
	protected final void attachTo(final Container mainContainer)
	{
		try
		{
			// The spinner already holds 1, so this fires no event; showPage(1) then creates
			// pageView, which the sizing below needs.
			pageSpinner.setValue(new Integer(1));
			showPage(1);
			// The container takes the canvas's current size before the canvas is placed in its
			// centre; validate then lays out the panel.
			mainContainer.setSize(pageView.getWidth(), pageView.getHeight());
			mainContainer.setLayout(new java.awt.BorderLayout(0, 0));
			mainContainer.add(pageView, BorderLayout.CENTER);
			validate();
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Muestra al usuario el aviso de cancelación de la configuración de la
	 * firma.
	 */
	public final void showCancelWarning()
	{
		// A one-button dialog whose result is not read, so it only informs.
		JOptionPane.showOptionDialog(this, messages.getString("PdfSignaturePanel.cancel.warning"),
				messages.getString("PdfSignatureDialog.title"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, new String[]{messages.getString("aceptar")},
				messages.getString("PdfSignaturePanel.cancel.title2"));
	}

	/**
	 * Obtiene las propiedades que identifican a la imagen de firma.
	 * @return propiedades que identifican a la imagen de firma.
	 */
	public final Properties getProperties()
	{
		// Returns the same object the constructor received. After the dialog closes,
		// ubicacionImagenPDF holds the 21-field string after a save, or an empty string after an
		// accepted cancel.
		return properties;
	}

	/**
	 * Carga los attributos que vendrán por defecto
	 */
	protected final void loadMessages()
	{
		// Called first in both constructors, before showPage builds the element from these labels;
		// defaultContact is not replaced.
		signerLabel = messages.getString("pdfsignaturepanel.signatureobject.signer");
		issuerCaLabel = messages.getString("pdfsignaturepanel.signatureobject.issuerca");
		departmentLabel = messages.getString("pdfsignaturepanel.signatureobject.department");
		organizationLabel = messages.getString("pdfsignaturepanel.signatureobject.organization");
		reasonLabel = messages.getString("pdfsignaturepanel.signatureobject.reason");
		locationLabel = messages.getString("pdfsignaturepanel.signatureobject.location");
	}

	/**
	 * Libera los attributos del panel
	 */
	public final void reset()
	{
		// Drops the document and canvas. showPage and the repaint handlers use pdfBytes and
		// pageView, so the panel cannot show pages after this.
		pdfBytes = null;
		pdfFile = null;
		pageView = null;
	}

}
