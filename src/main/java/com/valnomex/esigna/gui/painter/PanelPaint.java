/*
 * Shows a PDF page and draws signature boxes on top of it, and converts each box between panel
 * pixels and PDF page units. Each box is a Trazo in the trazos list that holds a PainterObjectInt.
 * paint draws the page, then hands every Trazo to DibujaTrazo. DibujaTrazo lays out the label
 * lines and an optional image, draws the outline, and stores that rectangle on the Trazo.
 * transformCoordinates later scales that stored rectangle by the page-box-to-panel ratio and flips
 * the Y axis against paintarea. The three-argument constructor and setPaintarea must come first,
 * because the listener, the helpers and paintarea start out null.
 */
package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.gui.painter.impl.SignatureObjectImpl;
import com.valnomex.esigna.gui.painter.interfaces.PainterObjectInt;
import com.sun.pdfview.PageCanvas;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Registers itself as its own ComponentListener, so resizing the panel rescales the stored box
 * points.
 */
public class PanelPaint extends PageCanvas implements ComponentListener 
{
	private static final long serialVersionUID = 3978706198935583032L;

	/**
	 * transformCoordinates compares its transformType argument with these two keys using equals. A
	 * string that matches neither leaves the object untouched.
	 */
	public static String COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF = "itext_pdf";
	
	public static String COORDINATE_TRANSFORM_ITEX_PDF_TO_PANELPAINT = "itexttopanelpaint";

	/**
	 * Base box size in unscaled panel pixels. DibujaTrazo widens the width by 40 and takes 5 off
	 * the height for each hidden field before applying zoom.
	 */
	public static int DEFAULT_BOX_WIDTH=198;
	
	public static int DEFAULT_BOX_HEIGHT=88;
		
	/**
	 * Loaded once when the class initialises. Any key that loadI18NText asks for and the bundle
	 * lacks throws MissingResourceException from the constructor.
	 */
	protected static ResourceBundle messages=LanguageFactory.getRsBundle("MessagesGUI");
	
	private PintaTrazo pintaTrazo = null;
	
	private ListenerArrastre listener = null;
	
	/**
	 * Shared ordered list of boxes. setTraceColor, activeTrazo and deleteTrazo address it by
	 * index, while the other methods match entries by their object's getNumber().
	 */
	private LinkedList<Trazo> trazos = new LinkedList<Trazo>();
	
	private ArrastraTrazo arrastraTrazo = null;	
	
	/**
	 * Page area in PDF units. Its height flips the Y axis in transformCoordinates, so it must be
	 * set before any conversion.
	 */
	private Rectangle2D paintarea;
	
	private int maxtracenumber=0;
	
	protected String transformtype=COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF;
	
	private Dimension INITIAL_PAINT_SIZE;
	
	private PainterObjectInt pobject;
	
	private int actualpage=0;
	
	/**
	 * Zoom as a percentage, where 100 means scale 1. Layout offsets and font sizes divide it by
	 * 100.
	 */
	private double zoom=100;
	
	private Color defaultColor=Color.BLACK;
		
	/**
	 * Panel size recorded by the last getPrintRatio call. getLastRatio uses these to recover the
	 * ratio that applied before a resize.
	 */
	private int lastWidth,lastHeight;
	
	/**
	 * Defaults that loadI18NText replaces from the bundle, except signatureContact, which keeps
	 * this initial value.
	 */
	private String registeredCompany="Documento firmado electrónicamente.";
	private String registeredCompany2="Firma realizada con Tecnología eSigna ®.";
	private String certificateSubject="Firmante : ";
	private String certificateOrganization="Organización: ";
	private String certificateSerialNumber="Nº de serie del certificado: ";
	private String certificateIssuer="Emisor: ";
	private String signatureDate="Fecha firma: ";	
	private String signatureReason="Razón de firma: ";	
	private String signatureLocation="Lugar de firma: ";	
	private String signatureContact="firmante@info.com";													
	
//-----------------------------------------------------------------------------//	
	public PanelPaint(int maxtracenumber,int xsize,int ysize)
	{
		// Labels are loaded before any listener is attached, so the first paint already uses the
		// bundle texts.
		loadI18NText();		
		addComponentListener(this);
		this.maxtracenumber=maxtracenumber;
		this.setSize(xsize, ysize);
		
		// Both helpers get this panel's own list and the panel itself. The listener starts with
		// pintaTrazo as its action.
		pintaTrazo = new PintaTrazo(trazos,this);
		listener = new ListenerArrastre(pintaTrazo);
		arrastraTrazo = new ArrastraTrazo(trazos,this);
		addMouseMotionListener(listener);
		addMouseListener(listener);				
	}
//-----------------------------------------------------------------------------//
	public PanelPaint(int xsize,int ysize) 
	{
		loadI18NText();		
		addComponentListener(this);
		this.setSize(xsize, ysize);		
	}
//-----------------------------------------------------------------------------//			
	public void setPaintarea(Rectangle2D paintarea)
	{
		this.paintarea=paintarea;
		listener.setPaintarea(paintarea);
	}
//-----------------------------------------------------------------------------//	
	public void modoArrastrar()
	{
		// Moves the listener's action over to the drag helper, and the cursor shows that the mode
		// has changed.
		listener.setAccion(arrastraTrazo);

		//cambia el icono del cursor
		Cursor mano = new Cursor(Cursor.MOVE_CURSOR);
		setCursor(mano);
	}
//-----------------------------------------------------------------------------//
	public void modoPintar()
	{
		listener.setAccion(pintaTrazo);

		//cambia el icono del cursor
		Cursor pointer = new Cursor(Cursor.CROSSHAIR_CURSOR);
		setCursor(pointer);
	}
//-----------------------------------------------------------------------------//
	public void defaultMode()
	{
		// Same action as modoPintar; only the cursor differs.
		listener.setAccion(pintaTrazo);

		//cambia el icono del cursor
		Cursor pointer = new Cursor(Cursor.DEFAULT_CURSOR);
		setCursor(pointer);
	}
//-----------------------------------------------------------------------------//
	//esta funcion refresca los trazos en el cuadro
	public void update(Graphics g)
	{		
		super.update(g);
		paint(g);
	}
//-----------------------------------------------------------------------------//
	public void paint(Graphics g)
	{				
		// The page is painted first so the boxes end up on top of it.
		super.paint(g);

		//Actualiza los trazos en el cuadro conforme se pintan
		for(int i=0; i<trazos.size(); i++)
		{
			Trazo t=trazos.get(i);
			t.addPoint(getUpdateRatio(t.getPunto(0)));
			trazos.remove(i);
			trazos.add(i,t);			
			// dibujaTrazo returns the same Graphics object cast to Graphics2D, so this
			// reassignment never swaps the context.
			g=dibujaTrazo(t,g);
		}		
	}
//-----------------------------------------------------------------------------//
	public void setImage(Image im)
	{
	}
//-----------------------------------------------------------------------------//	
	public void setInitialPaintertSize(Dimension initialpagesize)
	{
		INITIAL_PAINT_SIZE=initialpagesize;
	}
//-----------------------------------------------------------------------------//	
	public Dimension getInitialPaintertSize()
	{
		return INITIAL_PAINT_SIZE;
	}	
//-----------------------------------------------------------------------------//	
	public void setActualpage(int pg)
	{		
		actualpage=pg;		
	}
//-----------------------------------------------------------------------------//	
	public int getActualpage() {
		return actualpage;
	}
//-----------------------------------------------------------------------------//	
	public void setRotation(PainterObjectInt pobj)
	{
		try
		{			
	    	Trazo tr=null;
	    	PainterObjectInt tsobj=null;
	    	for(int i=0;i<trazos.size();i++)
	    	{
	    		tr=trazos.get(i);
	    		tsobj=tr.getPobject();
	    		if(pobj.getNumber()==tsobj.getNumber())
	    		{
	    			trazos.get(i).getPobject().setRotation(new Float(Math.PI/2));
	    		}
	    	}	    	
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
//-----------------------------------------------------------------------------//	
	public Graphics2D dibujaTrazo(Trazo trazo,Graphics g)
	{
		// This colour applies only to the text lines, because DibujaTrazo switches to black before
		// it draws the outline.
		g.setColor(trazo.getColor());
		Graphics2D g2d=(Graphics2D)g;
		// Fixed 0.75 ratios. At zoom 100 a size-7 label becomes (int)(7*0.75) = 5 points.
		DibujaTrazo(g2d,trazo,0.75,0.75);
		return g2d;					
	}
//-----------------------------------------------------------------------------//
	protected void DibujaTrazo(Graphics2D g2d,Trazo trazo,double xratio,double yratio)
	{					
		try
		{
			int x=(int)trazo.getPunto(0).x;
			int y=(int)trazo.getPunto(0).y;
			int boxWidth=DEFAULT_BOX_WIDTH;
			int boxHeight=DEFAULT_BOX_HEIGHT;
			int boxHeightWithImg=DEFAULT_BOX_HEIGHT;
			float pZoom=(float)zoom/100;						
			int ydesp=(int)(8*pZoom);
			int yoffset=y+(int)(30*pZoom);
			int xoffset=1;
			int fonsize=7;						
			PainterObjectInt pobj=trazo.getPobject();
			// Drawn only when the object sits on the current page or on all pages. Objects
			// numbered 0 are never drawn.
			if((actualpage==pobj.getPageNumber() || pobj.getAllPages()) && pobj.getNumber()!=0)
			{												
				AffineTransform oldTfm=g2d.getTransform();
				AffineTransform tfm= new AffineTransform(oldTfm); 
				// The rotation is composed with the Graphics transform and undone after the box.
				tfm.rotate(pobj.getRotation(),x,y);				
				g2d.setTransform(tfm);
				
				// Assumes a SignatureObjectImpl. Any other PainterObjectInt throws
				// ClassCastException into the catch below, so nothing is drawn for it.
				if(((SignatureObjectImpl)pobj).isSimage()) 
				{
					yoffset = y + (int)(5 * pZoom);
					ydesp = (int)(5 * pZoom);							
					xoffset = (int)(90 * zoom / 100);										
				}
				else {
					// Without an image, the anchor moves up 7 pixels and the label font grows from
					// 7 to 11.
					y = y - 7;
					fonsize = 11;	
				}
						
				// A widget that shows only the image drops the two fixed brand lines.
				if(!((SignatureObjectImpl)pobj).isSonlyImageWidget())
				{
					g2d.drawString(getAttributedString(registeredCompany, xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(registeredCompany2, xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				if(((SignatureObjectImpl)pobj).isSsignername())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(certificateSubject.concat(((SignatureObjectImpl)pobj).getSignername()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					// Each hidden optional field takes 5 pixels off the box height. With all eight
					// fields hidden the text-only box is 88-40 = 48 pixels high before zoom.
					boxHeight-=5;				
				}				
				// Width becomes 238 before the ratio and zoom are applied.
				boxWidth+=40;
				if(((SignatureObjectImpl)pobj).isSorg())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(certificateOrganization.concat(((SignatureObjectImpl)pobj).getSignerOrganization()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;
				}
				if(boxWidth==135){boxWidth+=40;}
				if(((SignatureObjectImpl)pobj).isScertserial())
				{
					yoffset+=ydesp;					
					g2d.drawString(getAttributedString(certificateSerialNumber.concat(((SignatureObjectImpl)pobj).getSignerCertSerial()),xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;							
				}
				if(((SignatureObjectImpl)pobj).isSca())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(certificateIssuer.concat(((SignatureObjectImpl)pobj).getSignerCA()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;							
				}
				if(((SignatureObjectImpl)pobj).isSdate())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(signatureDate.concat(((SignatureObjectImpl)pobj).getSignerDate()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;							
				}
				if(((SignatureObjectImpl)pobj).isSreason())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(signatureReason.concat(((SignatureObjectImpl)pobj).getSignatureReason()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;
				}
				if(((SignatureObjectImpl)pobj).isSlocation())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(signatureLocation.concat(((SignatureObjectImpl)pobj).getSignatureLocation()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;
				}
				if(((SignatureObjectImpl)pobj).isSContact())
				{
					yoffset+=ydesp;
					g2d.drawString(getAttributedString(signatureContact.concat(((SignatureObjectImpl)pobj).getSignatureContact()), xratio,yratio,0f,fonsize).getIterator(),x+xoffset,yoffset);
				}
				else
				{
					boxHeight-=5;
				}	
				
				// The outline and the coordinate text are always black, whatever the trace colour.
				g2d.setColor(Color.BLACK);
				Rectangle2D.Double rect=null;						
				com.lowagie.text.Image img=null;
				Image simages=null;
				
				if(((SignatureObjectImpl)pobj).isSimage())
				{
					// The iText image supplies only the natural width and height; the AWT image
					// from getSignImage is what gets drawn.
					img= com.lowagie.text.Image.getInstance(((SignatureObjectImpl)pobj).getImage());
					simages = ((SignatureObjectImpl)pobj).getSignImage();								
					// Left margin per image pixel. At zoom 100, xoffset 90 and an image 180 wide
					// give 0.5.
					double xpageratio=(double)xoffset/img.getWidth();
					// iText Image dimensions are floats, so this divides in floating point. An
					// image 176 high gives 88/176 = 0.5.
					double ypageratio=(double)(boxHeightWithImg/img.getHeight());							
					float newy=y;
					AffineTransform af;
					// Wider than tall: the scale is min(xpageratio, ypageratio*pZoom), so the
					// image fits both the margin and the box height. The translation puts its
					// right edge at x+xoffset.
					if(img.getWidth()>img.getHeight())
					{    	
						// When the width is the limit, the image is centred vertically. Example:
						// 180x60 at zoom 100 gives scale 0.5 and a drawn height of 30, so newy =
						// y+(88-30)/2 = y+29.
						if((float)xpageratio < ((float)ypageratio * pZoom))
						{    							    		
					    	//  centramos en el alto
					    	newy = (y) + ((boxHeightWithImg*pZoom) - (float)(xpageratio*img.getHeight())) / 2;
					    	
					    }
						af = new AffineTransform(1,0,0,1, (((float)x)+xoffset) - ( Math.min((float)xpageratio, ((float)ypageratio*pZoom)) * img.getWidth()),newy );        	
						af.scale(Math.min((float)xpageratio,((float)ypageratio * pZoom)),Math.min((float)xpageratio,((float)ypageratio * pZoom)));							        													
					}								
					else
					{								
						// Taller than wide, or square: the height fills the box at
						// ypageratio*pZoom, and the right edge sits 3*pZoom left of x+xoffset.
						af = new AffineTransform(1,0,0,1, ((x + (float)xoffset) -( (3*pZoom)+ ((float)ypageratio*pZoom*img.getWidth()))), y);							
						af.scale((float)ypageratio * pZoom, (float)ypageratio * pZoom);								
					}							
							
					// Drawn at 40% opacity. The composite is set back to opaque right after, so
					// the outline and any later traces are not translucent.
					g2d.setComposite( makeComposite(0.4f));            
					g2d.drawImage(simages,af,null);
					g2d.setComposite(makeComposite(1f));	
					if(((SignatureObjectImpl)pobj).isSonlyImageWidget())
					{
						// An image-only widget's outline wraps the scaled image plus the vertical
						// centring offset newy-y.
						rect= new Rectangle2D.Double(x, y,
								(img.getWidth()*af.getScaleX()),
								(img.getHeight()*af.getScaleY())+(newy-y));	
					}
					else
					{
						// At zoom 100 with ratio 0.75 this is (238+27)*0.75 = 198.75 wide and
						// (0.75+88) = 88.75 high.
						rect= new Rectangle2D.Double(x, y,((boxWidth+27)*xratio)*pZoom,
								(yratio+boxHeightWithImg)*pZoom);
					}		            
				}
				else
				{				
					// A text-only outline starts 8 pixels below the anchor and is (238+25)*0.75 =
					// 197.25 wide at zoom 100.
					rect= new Rectangle2D.Double(x, y+8,((boxWidth+25)*xratio)*pZoom, boxHeight*pZoom);
				}	
				g2d.draw(rect);
				// transformCoordinates reads getRectangle(0) when it converts this box to PDF
				// units, so the value stored here decides the exported position.
				trazo.addRectangle(rect);
				String coords;
				coords="("+rect.x+","+rect.y+")";
				g2d.drawString(coords,20,20);
				// Restores the transform saved before the rotation, so later traces and page
				// painting are not rotated.
				g2d.setTransform(oldTfm);
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
	/**
	 * SRC_OVER with the given alpha: 0.4 blends the image at 40% over what lies beneath it.
	 */
	protected AlphaComposite makeComposite(float alpha) {
	    int type = AlphaComposite.SRC_OVER;
	    return(AlphaComposite.getInstance(type, alpha));
	}
//-----------------------------------------------------------------------------//
	protected AttributedString getAttributedString(String text, double xratio,double yratio,float rotation,int fconst) 
	{		
		AttributedString as=null;
		// Size is fconst times the mean ratio times zoom/100, truncated. For example 11*0.75*1 =
		// 8.25 gives 8, and 7*0.75*2 = 10.5 gives 10.
		int fsize=(int)(fconst*((xratio+yratio)/2)*(zoom/100));	
		try
		{	
			as=new AttributedString(text);	
			AffineTransform fontAT = new AffineTransform();		
			// Every caller passes rotation 0, so this is the identity. Box rotation comes from the
			// Graphics transform set in DibujaTrazo.
			fontAT.rotate(rotation);
			Font plainFont = new Font("Helvetica", 0, fsize);  
		    Font derivef = plainFont.deriveFont(fontAT);         
			as.addAttribute(TextAttribute.FONT,derivef);
			as.addAttribute(TextAttribute.WEIGHT,TextAttribute.WEIGHT_EXTRA_LIGHT);
			as.addAttribute(TextAttribute.WIDTH,TextAttribute.WIDTH_CONDENSED);
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
		// Null text makes the AttributedString constructor throw, so null is returned here.
		// DibujaTrazo's getIterator call then fails into its catch and drops the rest of that box.
		return as;		
	}
//-----------------------------------------------------------------------------//	
	private Point2D.Double getUpdateRatio(Point2D.Double tpoint)
	{
			Point2D.Double upoint=tpoint;
		return (upoint);
	}
//-----------------------------------------------------------------------------//
	private double[] getPrintRatio()
	{
		// PDF units per panel pixel on each axis, recording the current size as a side effect. A
		// page box of 612x792 on an 816x1056 panel gives {0.75, 0.75}. A zero-size panel gives {0,
		// 0}.
		double[] ratio=new double[2];
		try
		{
			lastWidth=getWidth();
			lastHeight=getHeight();
			if(lastWidth!=0 && lastHeight!=0)
			{												
				Rectangle2D parea=getPage().getBBox();
				double pareax=parea.getWidth();
				double pareay=parea.getHeight();				
				ratio[0]=pareax/lastWidth;
				ratio[1]=pareay/lastHeight;
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
		return ratio;
	}
//-----------------------------------------------------------------------------//
	private double[] getLastRatio()
	{
		double[] ratio=new double[2];
		try
		{
			// Uses the size from the last getPrintRatio call instead of the current one, which
			// gives the ratio that held before a resize.
			if(lastWidth!=0 && lastHeight!=0)
			{											
				Rectangle2D parea=getPage().getBBox();
				double pareax=parea.getWidth();
				double pareay=parea.getHeight();				
				ratio[0]=pareax/lastWidth;
				ratio[1]=pareay/lastHeight;
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
		return ratio;
	}
//-----------------------------------------------------------------------------//	
	public void setColorActual(Color colorActual)
	{
		pintaTrazo.setColorActual(colorActual);
	}
//-----------------------------------------------------------------------------//
	public void setTraceColor(int tracenumber, Color newColor)
	{		
		// Index into trazos; an out-of-range index throws IndexOutOfBoundsException to the caller.
		trazos.get(tracenumber).setColor(newColor);
	}
//-----------------------------------------------------------------------------//
	public void setMaxTraceNumber(int number)
	{
		maxtracenumber=number;
	}
//-----------------------------------------------------------------------------//
	public int getMaxTraceNumber()
	{
		return maxtracenumber;
	}	
//-----------------------------------------------------------------------------//		
	public void setZoom(double zoom)
	{
		// No repaint is triggered; the new zoom takes effect on the next paint.
		this.zoom=zoom;
	}
//-----------------------------------------------------------------------------//	
	public LinkedList<Trazo> getTrazos() 
	{		
		// Returns the live list, so changes made by callers show up on the next paint.
		return trazos;
	}
//-----------------------------------------------------------------------------//	
	public void activeTrazo(int tracenumber, boolean active)
	{
		try
		{
			trazos.get(tracenumber).setActive(active);
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
//-----------------------------------------------------------------------------//	
	public void setPainterObjectPropertie(int number,String pname,Object value)
	{
		try
		{	
			// With no traces, the property goes straight to the current object. A value that is
			// not Boolean throws ClassCastException into the catch, and repaint is then skipped.
			if(trazos.size()==0)
			{
				getPobject().setVisibleProperties(pname,(Boolean)value);							
			}
			for(int i=0;i<trazos.size();i++)
			{
				// For the matching trace only the "image" property is applied. Every non-matching
				// trace applies the property to the current object once more.
				if(trazos.get(i).getPobject().getNumber()==number)
				{
					if (pname.equals("image"))
					{
						trazos.get(i).getPobject().setVisibleProperties(pname,(Boolean)value);	
					}
					else
					{
						if(pname.equals(value))
						{}
					}
				}
				else
				{
					getPobject().setVisibleProperties(pname,(Boolean)value);							
				}
			}	
			repaint();	
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
//-----------------------------------------------------------------------------//	
	public void setpage(int page, PainterObjectInt sobj)
	{
		try
		{
			for(int i=0;i<trazos.size();i++)
			{
				if(trazos.get(i).getPobject().getNumber()==sobj.getNumber())
				{
					trazos.get(i).getPobject().setPageNumber(page);
				}
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}	
//-----------------------------------------------------------------------------//	
	public void deleteTrazo(int i)
	{
		try
		{
			// An index at or past the end is ignored; a negative one throws and is printed.
			if(trazos.size()>i)
	    	{
				trazos.remove(i);
	    	}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}	
//-----------------------------------------------------------------------------//
	public PainterObjectInt getPobject() {
		return pobject;
	}	
//-----------------------------------------------------------------------------//	
	public Dimension getUnstretchedSize(int width,int height,Rectangle2D clip)
	{		 
		// Shrinks one side so width×height matches the clip's aspect ratio, rounding to the
		// nearest pixel. Clip 612x792 has ratio 1.294, so asking for 800x800 gives width
		// (int)(800/1.294+0.5) = 618, that is 618x800.
		double ratio=clip.getHeight()/clip.getWidth();
		double askratio=((double)height)/width;
		
		if (askratio>ratio)
			height=(int)((width*ratio)+.5);
		else
			width=(int)((height/ratio)+.5);
		
		return new Dimension(width,height);
	}
//-----------------------------------------------------------------------------//
	public ArrayList<SignatureObjectImpl> getPaintedSigns(String transformType)
	{
		ArrayList psobjects=null;
		PainterObjectInt psobject=null;
		try
		{					
			psobjects=new ArrayList<SignatureObjectImpl>();
			// Converts every trace that pintaTrazo holds into PDF units at zoom 1. If an exception
			// occurs partway, the objects converted so far are returned.
			List ptrazos=pintaTrazo.getTrazos();
			Trazo tr=null;
			for(int i=0;i<ptrazos.size();i++)
			{
				tr=(Trazo)ptrazos.get(i);				
				psobject=transformCoordinates(tr);
				psobjects.add(psobject);
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
		return psobjects;
	}	
//-----------------------------------------------------------------------------//
	public ArrayList<SignatureObjectImpl> getPaintedSigns(float zoom)
	{
		ArrayList psobjects=null;
		PainterObjectInt psobject=null;
		try
		{					
			psobjects=new ArrayList<SignatureObjectImpl>();
			List ptrazos=pintaTrazo.getTrazos();
			Trazo tr=null;
			for(int i=0;i<ptrazos.size();i++)
			{
				tr=(Trazo)ptrazos.get(i);				
				psobject=transformCoordinates(tr,zoom,PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF);
				psobjects.add(psobject);
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
		return psobjects;
	}
//-----------------------------------------------------------------------------//
	private PainterObjectInt transformCoordinates(Trazo tr)
	{
		return transformCoordinates(tr,1f,COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF);
	}
//-----------------------------------------------------------------------------//
	public PainterObjectInt transformCoordinates(Trazo tr,float zoom,String transformType)
	{
		PainterObjectInt plobject=null;
		double x=0,y=0,x2=0,y2=0;
		try
		{			
			// Also updates lastWidth and lastHeight, because the ratio is recomputed from the
			// current panel size.
			double[] ratio=getPrintRatio();
			if(transformType.equals(COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF))
			{
				plobject=tr.getPobject();				
				// Example: rectangle (100,50,200,88), ratio 0.75 and paintarea height 792 give
				// x=75, y=37.5, x2=225 and y2=103.5, so Y1=688.5 and Y2=754.5.
				x=tr.getRectangle(0).x*ratio[0];
				y=tr.getRectangle(0).y*ratio[1];
				x2=x+(tr.getRectangle(0).width*ratio[0]);
				y2=y+(tr.getRectangle(0).height*ratio[1]);				
				plobject.setX1((float)x);
				// The PDF origin is at the bottom left, so the lower PDF edge Y1 comes from the
				// panel's bottom edge y2.
				plobject.setY1((float)(paintarea.getHeight() - y2));
				plobject.setX2((float)x2);
				plobject.setY2((float)(paintarea.getHeight() - y));
			}
			else if(transformType.equals(COORDINATE_TRANSFORM_ITEX_PDF_TO_PANELPAINT))
			{
				plobject=tr.getPobject();
				// Reverse direction: x is divided by the ratio. Y is paintarea height minus the
				// rectangle's height, then divided, and the result is appended to the trace as a
				// point.
				x=tr.getRectangle(0).getX()/ratio[0];
				y=paintarea.getHeight()-tr.getRectangle(0).getHeight();
				y=y/ratio[1];								
				tr.addPunto((int)x,(int)y);
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Returns the trace's own object after changing it. Returns null when transformType
		// matches neither key or when an exception occurs before the assignment.
		return plobject;
	}
//-----------------------------------------------------------------------------//
	public void setSobject(PainterObjectInt pobject) 
	{					
		this.pobject = pobject;		
		activeSObject(pobject);
	}	
//-----------------------------------------------------------------------------//
	public void setSobject(PainterObjectInt pobject,String transformType,boolean addToCanvas)
	{					
		this.pobject = pobject;		
		if(addToCanvas)
		{
			// Builds a trace from the object's PDF corners, converts it with transformType, adds
			// it and refreshes the UI before highlighting it.
			Trazo ntrazo=new Trazo(pobject);
			ntrazo.addPunto(pobject.getX1(), pobject.getY1());
			ntrazo.addRectangle(pobject.getX1(), pobject.getY1(),pobject.getX2(), pobject.getY2());
			ntrazo.setActive(true);
			ntrazo.setColor(defaultColor);
			transformCoordinates(ntrazo,1,transformType);
			trazos.add(ntrazo);
			updateUI();
		}
		activeSObject(pobject);
	}	
//-----------------------------------------------------------------------------//
	private void activeSObject(PainterObjectInt sobj)
	{
		try
		{
			// A null object leaves every trace's state and colour unchanged.
			if(sobj!=null)
			{
				for(int i=0;i<trazos.size();i++)
				{
					// Only traces whose number matches become active and black; all others become
					// inactive and gray.
					if(trazos.get(i).getPobject().getNumber()==sobj.getNumber())
					{
						trazos.get(i).setActive(true);//pintar
						trazos.get(i).setColor(Color.BLACK);
					}
					else
					{
						trazos.get(i).setActive(false);//no pintar
						trazos.get(i).setColor(Color.GRAY);
					}
				}
			}		
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}	
//-----------------------------------------------------------------------------//
	public void deleteSObject(PainterObjectInt sobj)
	{
		try
		{
			for(int i=0;i<trazos.size();i++)
			{
				// Removes traces whose object number matches the given object.
				if(trazos.get(i).getPobject().getNumber()==sobj.getNumber())
				{
					trazos.remove(i);
				}
			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}	
//-----------------------------------------------------------------------------//	
	public void setArrastre(boolean x){listener.arrastrando=x;}


	@Override
	public void componentResized(ComponentEvent e)
	{					
		// Convertimos todas las cajas a sus nuevas coordenadas.
		
		double[] lastratio=getLastRatio();
		double[] ratio=getPrintRatio();
		
		for(int i=0;i<trazos.size();i++)
		{
			double x=trazos.get(i).getPunto(0).x;
			double y=trazos.get(i).getPunto(0).y;
			
			x*=lastratio[0];
			y*=lastratio[1];
			
			trazos.get(i).addPunto(new Point2D.Double(x/ratio[0],y/ratio[1]));
		}
		
		
		// Records the new size so that the next resize measures from it.
		lastWidth=getWidth();
		lastHeight=getHeight();
	}
//-----------------------------------------------------------------------------//	
	@Override
	public void componentMoved(ComponentEvent e) 
	{
		repaint();    					
	}
//-----------------------------------------------------------------------------//	
	@Override
	public void componentShown(ComponentEvent e) 
	{		
		// Validates the parent's layout, then records the panel size through getPrintRatio.
		getParent().validate();		
		getPrintRatio();
	}
//-----------------------------------------------------------------------------//		
	@Override
	public void componentHidden(ComponentEvent e) 
	{		
    				
	}
	/**
	 * Replaces the label defaults from the bundle; signatureContact is not reloaded and keeps its
	 * initial value.
	 */
	protected void loadI18NText() {
		registeredCompany=messages.getString("panelpaint.regbrand.label");
		registeredCompany2=messages.getString("panelpaint.regbrand2.label");
		certificateSubject=messages.getString("panelpaint.subject.label");
		certificateOrganization=messages.getString("panelpaint.organization.label");
		certificateSerialNumber=messages.getString("panelpaint.serialnumber.label");
		certificateIssuer=messages.getString("panelpaint.issuer.label");
		signatureDate=messages.getString("panelpaint.signaturedate.label");
		signatureReason=messages.getString("panelpaint.signaturereason.label");
		signatureLocation=messages.getString("panelpaint.signaturelocation.label");				
	}

}
