/*
 * Builds PDF files from images using the com.lowagie PDF classes. start resolves an output path
 * and calls pdfTopdfA, which writes every page of the TIFF named by files onto A4 pages with an
 * sRGB output intent, structure markers and XMP metadata. When compress is set, start then
 * recompresses that file in place. startScale splits files by separator and puts each image on its
 * own page. addTenplate works on a PDF given as bytes: it draws that PDF's first page in a
 * "Nomina" layer and overlays a template image in a "Plantilla" layer. The setters must be called
 * before start or startScale.
 */
package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfICCBased;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfLayer;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;
import com.lowagie.text.xml.xmp.DublinCoreSchema;
import com.lowagie.text.xml.xmp.PdfSchema;
import com.lowagie.text.xml.xmp.XmpArray;
import com.lowagie.text.xml.xmp.XmpSchema;
import com.lowagie.text.xml.xmp.XmpWriter;

import java.awt.Graphics2D;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class imageToPDF
{
	/**
	 * Output location. When empty, the file goes to java.io.tmpdir. When it does not end in
	 * ".pdf", it is treated as a folder and a generated name is appended after a backslash.
	 */
	String pdfPath = "";
	String pdfPath2 = "";
	/**
	 * For start and pdfTopdfA this is one TIFF path. For startScale it is a list of image paths
	 * joined by separator.
	 */
	String files = "";
	/**
	 * Used with String.split, so it is read as a regular expression: characters such as "|" or "."
	 * must be escaped to split literally.
	 */
	String separator = ",";
	private static final LogToolbox log = LogToolbox.createLogInstance(imageToPDF.class.getName());


	boolean compress = false;


	public void setPDF(String value)
	{pdfPath = value;}

	public void setSeparator(String value)
	{separator = value;}

	public void setFiles(String value)
	{files = value;}

	/**
	 * Closes each non-null argument and ignores any exception, so it can run from catch and
	 * finally blocks even after a normal close.
	 */
	private static void closeQuietly(Document document, RandomAccessFileOrArray raf)
	{
		if(document!=null)
		{try{document.close();}catch(Exception e){}}
		if(raf!=null)
		{try{raf.close();}catch(Exception e){}}
	}
	
	/**
	 * Writes the input bytes to "documentTmp.pdf" and builds "document.pdf", both named by
	 * appending directly to the java.io.tmpdir property. It returns the bytes of the new file, or
	 * null if any step throws. Only page 1 of the input is imported.
	 */
	public byte[] addTenplate(byte[] pdf,String template)
	{
		String pdfPath = "";
		String pdfPathTmp = "";
		Document document = null;
		PdfWriter writer = null;
		PdfContentByte cb = null;

		PdfLayer layerNomina = null;
		PdfReader reader = null;
		Document document2 = null;
		
		PdfLayer layerPlantilla = null;
		Image img = null;
		ArrayList ocgState = null;
		byte[] rtn = null;
		Conversions convers = null;
		try
		{
			pdfPath = System.getProperty("java.io.tmpdir");
			pdfPathTmp = pdfPath.concat("documentTmp.pdf");
			pdfPath = pdfPath.concat("document.pdf");
			FileToolbox.saveToFile(pdfPathTmp,pdf);
			document = new Document();
			writer = PdfWriter.getInstance(document,new FileOutputStream(pdfPath));
			writer.setPdfVersion(PdfWriter.VERSION_1_5);
			writer.setViewerPreferences(1024);
			
		    document.open();
		    
		    //NOMINA
	        cb = writer.getDirectContent();
	        // Everything drawn between beginLayer and endLayer belongs to the "Nomina"
	        // optional-content layer.
	        layerNomina = new PdfLayer("Nomina", writer);
	        cb.beginLayer(layerNomina);
	        
	        int pagenumber = 1;
			reader = new PdfReader(pdfPathTmp);

	        document2 = new Document(reader.getPageSizeWithRotation(pagenumber));
	        document2.open();
	        document2.setPageSize(reader.getPageSizeWithRotation(pagenumber));
	        document2.newPage();
            PdfImportedPage page = writer.getImportedPage(reader, pagenumber);
            int rotation = reader
                    .getPageRotation(pagenumber);
            // For a 90 rotation, the matrix (0,-1,1,0) maps (x,y) to (y, offset-x). Example: a
            // 612x792 page with /Rotate 90 has rotated size 792x612, so the offset is 612 and the
            // page lands inside 0..792 by 0..612. For 270, (0,1,-1,0) maps (x,y) to (offset-y, x).
            if (rotation == 90) {
                cb.addTemplate(page, 0, -1f, 1f, 0,
                        0, reader.getPageSizeWithRotation(1)
                                .getHeight());
            } else if (rotation == 270) {
                cb.addTemplate(page, 0, 1f, -1f, 0,
                        reader.getPageSizeWithRotation(1).getWidth(), 0);
            } else { // process normally
                // Unrotated pages use the identity matrix, so they are copied as they are at the
                // origin.
                cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
            }
	        cb.endLayer();
			
				
		    //PLANTILLA
		    layerPlantilla = new PdfLayer("Plantilla", writer);
	        //Create instance to image
	        img = Image.getInstance(template);
		    
			//Redimensionar plantilla si es necesario y ajustar a la hoja
			float rectWidth = document.getPageSize().getWidth();
			float rectHeight = document.getPageSize().getHeight();
			float width = img.getWidth();
			float height = img.getHeight();

			// Shrinks the image only, keeping its aspect ratio, by the axis with the smaller fit
			// ratio. Example: the default A4 page is 595x842. A 1190x1000 image has ratios 0.5 and
			// about 0.84, so it is scaled to 50 percent, which gives 595x500. An image that
			// already fits is left unscaled.
			if (width > rectWidth || height > rectHeight){
				if(width > rectWidth && height <= rectHeight){
					img.scalePercent(rectWidth * 100 / width);
				}
				if(width <= rectWidth && height > rectHeight){
					img.scalePercent(rectHeight * 100 / height);
				}
				if(width > rectWidth && height > rectHeight){
					if((rectWidth / width) < (rectHeight / height)){
						img.scalePercent(rectWidth * 100 / width);
					}else{
						img.scalePercent(rectHeight * 100 / height);
					}
				}
			}

	        // Ties the template image to the "Plantilla" layer and anchors it at the lower-left
	        // corner, so it lies over the imported page.
	        img.setLayer(layerPlantilla);
		    img.setAbsolutePosition(0f, 0f);
		    cb.addImage(img);
	        
	        
		    PdfTemplate tp = cb.createTemplate(0, 0);
	        tp.setLayer(layerPlantilla);
	        tp.setBoundingBox(new Rectangle(0f, 0f, 0f, 0f));
	        cb.addTemplate(tp, 0f, 0f);
	        
	        ocgState = new ArrayList();
	        ocgState.add("toggle");
	        ocgState.add(layerNomina);
	        ocgState.add(layerPlantilla);
	        
	        // Closing the document flushes the writer to pdfPath, which must happen before the
	        // bytes are read back.
	        document.close();
	        document2.close();
	        rtn = Conversions.getBytesFromFile(new File(pdfPath));
	        pdfPath = null;
			pdfPathTmp = null;
			document = null;
			writer = null;
			cb = null;

			layerNomina = null;
			reader = null;
			document2 = null;
			
			layerPlantilla = null;
			img = null;
			ocgState = null;
			        
		}catch (Exception de){
			log.errorWithTrace("", de);
			// On failure rtn is still null, and the document is closed so its file stream is
			// released.
			closeQuietly(document, null);
			
			pdfPath = null;
			pdfPathTmp = null;
			document = null;
			writer = null;
			cb = null;

			layerNomina = null;
			reader = null;
			document2 = null;
			
			layerPlantilla = null;
			img = null;
			ocgState = null;
	        
		}finally
		{
			pdfPath = null;
			pdfPathTmp = null;
			document = null;
			writer = null;
			cb = null;

			layerNomina = null;
			reader = null;
			document2 = null;
			
			layerPlantilla = null;
			img = null;
			ocgState = null;
		}
		return rtn;
	}
	
	/**
	 * Returns the path that was written, or "ERROR" if pdfTopdfA throws. Example: pdfPath "C:\out"
	 * becomes "C:\out\<uid>.pdf". The field itself is overwritten, so a second call on the same
	 * instance reuses that file.
	 */
	public String start() throws DocumentException
	{

		String rtn = "";
		String rtnAux = "";

		if(pdfPath!=null && !pdfPath.equals(""))
		{
			if(!pdfPath.endsWith(".pdf"))
			{
				pdfPath = pdfPath.concat("\\" + StringToolbox.GetUID() + ".pdf");
			}
		}else
		{
			pdfPath = System.getProperty("java.io.tmpdir");
		    pdfPath = pdfPath.concat("\\" + StringToolbox.GetUID() + ".pdf");
		}
		rtn = pdfPath;



		
		try
		{
			
			pdfTopdfA(rtn);
			
			try
			{
				rtnAux = rtn;
				// A failure during compression is logged on its own, and the uncompressed path is
				// still returned.
				if(compress)
				{
					rtnAux = this.compress(rtnAux);
				}
				// compress always returns its argument, so this only guards against a null or
				// empty result.
				if(rtnAux!=null && !rtnAux.equals(""))
				{rtn = rtnAux;}
			}catch(Exception e)
			{
				log.errorWithTrace("", e);
			}
			
			
			

			
			
		} catch(Throwable e) {
			log.errorWithTrace("", e);
			rtn = "ERROR";
		}

		return rtn;
	}
	
	/**
	 * Rewrites the PDF at path in place with full compression as PDF 1.7, and returns path even if
	 * this fails.
	 */
	public String compress(String path){

		PdfReader reader = null;
		PdfStamper stamper = null;

		try
		{

            // The whole file is read into memory first, because opening the FileOutputStream on
            // the same path truncates it.
            reader = new PdfReader(Conversions.getBytesFromFile(new File(path)));
            stamper = new PdfStamper(reader, new FileOutputStream(path), PdfWriter.VERSION_1_7);

            //some options for compression
            stamper.setFullCompression();
            stamper.close();
            reader = null;
		}catch (Exception e) {
			log.errorWithTrace("", e);
		}
		finally
		{
			reader = null;
            if(stamper!=null)
            {
            	try
            	{stamper.close();}catch(Exception e)
            	{}
            	stamper = null;
            }
		}
		return path;
	}
	
	/**
	 * Writes pdfFile as an A4 document with one page per TIFF page. Errors while reading the TIFF
	 * or adding a page are logged, and that part is skipped instead of ending the method.
	 */
	public void pdfTopdfA(String pdfFile)
	{
		String filesValue = this.files;
		int pages = 0;
		Document document = null;
	    String curDir = null;
	    ICC_Profile icc = null;

	    PdfDictionary markInfo = null;
	    PdfICCBased iccBased = null;

	    String tiffFile = null;
	    RandomAccessFileOrArray raf = null;
	    Image img = null;
	    FileInputStream iccStream = null;
		
	    File icmFile = null;
	    ByteArrayOutputStream os = null;
	    XmpWriter xmp = null;

	    XmpSchema dublinCore =null;
	    XmpArray subject = null;
	    PdfSchema pdf = null;
		
        try 
        {
		    int pageIndex = 0;
            document = new Document(PageSize.A4);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            writer.setPDFXConformance(3);

            document.open();

            // Declares an sRGB output intent with the PDF/A-1 subtype and adds it to the catalog
            // as OutputIntents.
            PdfDictionary outputIntent = new PdfDictionary(PdfName.OUTPUTINTENT);
            outputIntent.put(PdfName.OUTPUTCONDITIONIDENTIFIER, new PdfString("sRGB IEC61966-2.1"));
            outputIntent.put(PdfName.INFO, new PdfString("sRGB IEC61966-2.1"));
            outputIntent.put(PdfName.S, PdfName.GTS_PDFA1);

    		//Ruta al perfil ICC dentro del directorio de trabajo
            curDir = System.getProperty("user.dir").concat(File.separator).concat("icm").concat(File.separator).concat("sRGB Color Space Profile.icm");
		    icmFile = new File(curDir);
	        if (icmFile  .exists()) 
	        {
	        	iccStream = new FileInputStream(curDir);
	        	icc = ICC_Profile.getInstance(iccStream);
	        	iccStream.close();

	            iccBased = new PdfICCBased(icc);
	            iccBased.remove(PdfName.ALTERNATE);

	            outputIntent.put(PdfName.DESTOUTPUTPROFILE, writer.addToBody(iccBased).getIndirectReference());
	        }
            
            writer.getExtraCatalog().put(PdfName.OUTPUTINTENTS, new PdfArray(outputIntent));

            // An empty StructTreeRoot plus MarkInfo with Marked set to true flags the document as
            // tagged.
            PdfDictionary structureTreeRoot = new PdfDictionary();
            structureTreeRoot.put(PdfName.TYPE, PdfName.STRUCTTREEROOT);
            writer.getExtraCatalog().put(PdfName.STRUCTTREEROOT, structureTreeRoot);

            markInfo = new PdfDictionary();
            markInfo.put(PdfName.MARKED, new PdfBoolean(true));
            writer.getExtraCatalog().put(PdfName.MARKINFO, markInfo);

            writer.getDirectContent();


            int numPages = 0;

            raf = null;


            tiffFile = filesValue;
            try
            {
                // If the TIFF cannot be opened or counted, numPages stays 0 and no image pages are
                // added.
                raf = new RandomAccessFileOrArray(tiffFile);
                numPages = TiffImage.getNumberOfPages(raf);
            }catch(Throwable e)
            {
            	log.errorWithTrace(null, e);
            }
            for (pageIndex = 0; pageIndex < numPages; ++pageIndex)
            {
            	try
            	{
                    // TIFF page numbers start at 1, hence pageIndex+1.
                    img = TiffImage.getTiffImage(raf, pageIndex+1);
                    if(img!=null)
                    {
	                    // Pages larger than A4 are shrunk with scaleToFit, which keeps the aspect
	                    // ratio. Example: a 1240x1754 scan becomes about 595x842. Smaller images
	                    // keep their size and sit at the lower-left corner.
	                    if(img .getScaledWidth()  > PageSize.A4.getWidth()
	                    	|| img.getScaledHeight() > PageSize.A4.getHeight())
	                    {
	                    	img.scaleToFit(PageSize.A4.getWidth(),PageSize.A4.getHeight());
	                    }
	            		
	                    img.setAbsolutePosition(0, 0);
	                    document.add(img);
	                    document.newPage();
	                    ++ pages;
                    }
            	}catch(Throwable e)
            	{
            		// A page that fails is logged at debug level and skipped, and the loop goes on
            		// to the next page.
            		log.debugWithTrace(null, e);
            	}
            }

            // Builds XMP metadata with a Dublin Core schema holding an empty unordered dc:subject
            // array and a PDF schema, then hands it to the writer.
            os = new ByteArrayOutputStream();
            xmp = new XmpWriter(os);

            dublinCore = new DublinCoreSchema();
            subject = new XmpArray(XmpArray.UNORDERED);
            dublinCore.setProperty("dc:subject", subject);

            xmp.addRdfDescription(dublinCore);

            pdf = new PdfSchema();
            xmp.addRdfDescription(pdf);

            xmp.close();
            writer.setXmpMetadata(os.toByteArray());
            writer.createXmpMetadata();

            // raf is closed before the document. The finally block calls closeQuietly again, which
            // ignores a second close.
            if (raf != null) raf.close();
            document.close();
            filesValue = null;
            document = null;
		    curDir = null;
		    icc = null;
		    markInfo = null;
		    iccBased = null;
            tiffFile = null;
		    raf = null;
		    img = null;
		    iccStream = null;

		    icmFile = null;
		    os = null;
		    xmp = null;

			dublinCore =null;
			subject = null;
			pdf = null;
        } catch (IOException ex) {
            Logger.getLogger(imageToPDF.class.getName()).log(Level.SEVERE, null, ex);
            closeQuietly(document, raf);
            filesValue = null;
            document = null;
		    curDir = null;
		    icc = null;
		    markInfo = null;
		    iccBased = null;
            tiffFile = null;
		    raf = null;
		    img = null;
		    iccStream = null;

		    icmFile = null;
		    os = null;
		    xmp = null;

		    dublinCore =null;
			subject = null;
			pdf = null;
        } catch (DocumentException excw) {
            Logger.getLogger(imageToPDF.class.getName()).log(Level.SEVERE, null, excw);
            closeQuietly(document, raf);
            filesValue = null;
            document = null;
		    curDir = null;
		    icc = null;
		    markInfo = null;
		    iccBased = null;
            tiffFile = null;
		    raf = null;
		    img = null;
		    iccStream = null;

		    icmFile = null;
		    os = null;
		    xmp = null;

		    dublinCore =null;
			subject = null;
			pdf = null;
        }
        finally
        {
            closeQuietly(document, raf);
            filesValue = null;
            document = null;
		    curDir = null;
		    icc = null;
		    markInfo = null;
		    iccBased = null;
            tiffFile = null;
		    raf = null;
		    img = null;
		    iccStream = null;

		    icmFile = null;
		    os = null;
		    xmp = null;

		    dublinCore =null;
			subject = null;
			pdf = null;
        }
        
	}

	/**
	 * Cuts the image into cols*rows tiles in row-major order, so tile (x,y) is at index y*cols+x.
	 * Tile size uses integer division, which drops leftover pixels. Example: 1001x600 with 2 cols
	 * and 3 rows gives 500x200 tiles and loses the last column of pixels. cols or rows of 0 throws
	 * ArithmeticException.
	 */
	public static BufferedImage[] splitImage(BufferedImage img, int cols, int rows) {
        int w = img.getWidth()/cols;
        int h = img.getHeight()/rows;
        int num = 0;
        BufferedImage imgs[] = new BufferedImage[cols*rows];
        for (int y=0; y<rows; y++) {
            for (int x=0; x<cols; x++) {
                imgs[num] = new BufferedImage(w, h, img.getType());
                // Tell the graphics to draw only one block of the image
                Graphics2D g = imgs[num].createGraphics();  
                // Copies the source rectangle from (w*x, h*y) to (w*x+w, h*y+h) onto the whole
                // tile, at 1:1 scale.
                g.drawImage(img, 0, 0, w, h, w*x, h*y, w*x+w, h*y+h, null);
                g.dispose();
                num++;
            }
        }
        return imgs;
	}
	
	/**
	 * Uses the same path rule as start, on a default-size page. Every image in files goes on its
	 * own page.
	 */
	public String startScale()
	{
		String rtn = "";
		Document document = new Document();
		String[] imatges = null;
		String x = files;
		
		try
		{
			//We have a Path
			if(pdfPath!=null && !pdfPath.equals(""))
			{
				//This is a file
				if(!pdfPath.endsWith(".pdf"))
				{
					pdfPath = pdfPath.concat("\\" + StringToolbox.GetUID() + ".pdf");
				}
			}else
			//No path and we assign TempDirectory
			{
				pdfPath = System.getProperty("java.io.tmpdir");
				pdfPath = pdfPath.concat("\\" + StringToolbox.GetUID() + ".pdf");
			}
			// rtn is set before anything is written, so the path is returned even when a later
			// image fails.
			rtn = pdfPath;
			
			
			//Create Pdf instance
                PdfWriter.getInstance(document,new FileOutputStream(pdfPath));
			// Open Document
			document.open();
			
			float rectWidth = document.getPageSize().getWidth();
			// The page size used for fitting is the document's default, and each image is scaled
			// with the same rule as in addTenplate.
			float rectHeight = document.getPageSize().getHeight();
			//Get a list of the images
			imatges = x.split(separator);
			
				for (int i = 0; i < imatges.length; i++) {
					

					//Create instance to image
					Image img = Image.getInstance(imatges[i]);
					
					//Redimensionar imagen si es necesario y ajustar a la hoja
					float width = img.getWidth();
					float height = img.getHeight();
					// Same rule as addTenplate: shrink only, by the axis with the smaller fit
					// ratio.
					if (width > rectWidth || height > rectHeight){
						if(width > rectWidth && height <= rectHeight){
							img.scalePercent(rectWidth * 100 / width);
						}
						if(width <= rectWidth && height > rectHeight){
							img.scalePercent(rectHeight * 100 / height);
						}
						if(width > rectWidth && height > rectHeight){
							if((rectWidth / width) < (rectHeight / height)){
								img.scalePercent(rectWidth * 100 / width);
							}else{
								img.scalePercent(rectHeight * 100 / height);
							}
						}
					}

					//Add image
					if(!document.add(img))
					{}
					// A new page follows every image, so the next image starts on a fresh page.
					document.newPage();
					
					img = null;
					
				}
			
		} catch(DocumentException de) {
			log.errorWithTrace("", de);
		} catch(IOException ioe) {
			log.errorWithTrace("", ioe);
		}

		//Close Document
		document.close();
		return rtn;
	}
}
