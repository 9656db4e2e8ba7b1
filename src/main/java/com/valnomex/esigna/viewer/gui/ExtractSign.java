/*
 * Unwraps a chain of nested signature envelopes around a document and stamps a summary of every
 * signer onto the last page of the innermost PDF. The data constructors call getSign, which loops:
 * it gets a formatter for the current bytes, verifies that layer, swaps in the decoded (or
 * detached) content and stops when the factory yields null or something throws. Each layer appends
 * to eight parallel lists, index 0 being the outermost layer, and the first layer's signature is
 * kept in docSignature. The no-arg constructor plus addSignatureVerificaction and
 * setOriginalUnsignedFileData fill the same state by hand. processSign then reads extracted,
 * docSignature and the lists to build the output PDF, while getHash and the getters expose the
 * same state.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.barcode.PDF417;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExtractSign
{
    /**
     * Logger para las clases enteras.
     */
    protected LogToolbox log = LogToolbox.createLogInstance();

    /**
     * Result of processSign; stays null until a stamping run succeeds, and a failed run leaves the
     * previous value in place.
     */
    private byte[] output = null; // pdf final que se visualizara

    /**
     * Current payload: the signed input at first, the innermost content after getSign, or whatever
     * the setters supply; processSign always stamps these bytes.
     */
    private byte[] extracted = null; // pdf que se anexa a lista destino

    private PdfReader pdfReader = null;

    private ByteArrayOutputStream fileOut = null;

    /**
     * Reopened by every processSign call, so the stamper opened by a constructor is replaced
     * before anything is drawn.
     */
    private PdfStamper ps = null; // pdf final con todas las firmas

    /**
     * This and the seven lists below are parallel: entry i of each belongs to the same signature,
     * in the order the signatures were added.
     */
    private ArrayList<Image> firmaPDF417 = null;

    private ArrayList<String> firmaCA = null;

    private ArrayList<String> firmaDepartment = null;

    private ArrayList<String> firmaCertSerial = null;

    private ArrayList<String> firmaNameSigner = null;

    private ArrayList<String> firmaOrganization = null;

    private ArrayList<String> firmaDate = null;

    private ArrayList<String> firmaCommitment = null;

    /**
     * Base64 signature of the first layer added (sindex 0); its SHA-1 hash becomes the document
     * identifier.
     */
    private String docSignature = "";

    /**
     * Count of signatures added; while below 2 the barcodes get 8 columns, afterwards 10. getSign
     * does not reset it, and processSign overwrites it with the list size.
     */
    private int sindex = 0;

    private String filepath;

    /**
     * Static, so every instance shares the last bundle loaded; only the data constructors load it,
     * and the getSign dialogs depend on it.
     */
    private static ResourceBundle messages = null;

    /**
     * Kept in a field so the listener callback can read the selection; cleared after each chooser
     * action.
     */
    private JFileChooser shpFileChooserd;

    /**
     * Path of the detached content: filepath with ".esig" cut off, or the chooser's pick; an empty
     * value means no file was chosen.
     */
    String detPath = "";

    /**
     * Non-empty only when the detached file was found next to the signature, which tells getSign
     * to check that automatic match before trusting it.
     */
    private String initialMessage = "";

    /**
     * Only creates empty lists; no reader, stamper or message bundle, so the caller must add
     * signatures and content before processSign.
     */
    public ExtractSign()
    {
        try
        {
            this.firmaPDF417 = new ArrayList<Image>();
            this.firmaCA = new ArrayList<String>();
            this.firmaDepartment = new ArrayList<String>();
            this.firmaCertSerial = new ArrayList<String>();
            this.firmaNameSigner = new ArrayList<String>();
            this.firmaOrganization = new ArrayList<String>();
            this.firmaDate = new ArrayList<String>();
            this.firmaCommitment = new ArrayList<String>();
        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Unwraps and verifies input at once and opens a stamper on the result; failures are printed,
     * not rethrown, leaving reader and stamper null.
     */
    public ExtractSign(byte[] input, String filepath) throws Exception
    {
        this.extracted = input;
        this.filepath = filepath;
        this.detPath = filepath;
        // cargar idioma
        messages = LanguageFactory.getRsBundle("MessagesGUI");

        // The bundle has to be loaded before getSign runs because its dialogs read messages from
        // it.
        try
        {
            this.extracted = getSign(this.extracted);
            this.pdfReader = new PdfReader(this.extracted);
            this.fileOut = new ByteArrayOutputStream();
            this.ps = new PdfStamper(this.pdfReader, this.fileOut);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same unwrapping as the other constructor, but the reader and stamper are opened only when
     * openStamper is true.
     */
    public ExtractSign(byte[] input, boolean openStamper, String filepath) throws Exception
    {
        this.extracted = input;
        this.filepath = filepath;
        this.detPath = filepath;
        // cargar idioma
        messages = LanguageFactory.getRsBundle("MessagesGUI");

        try
        {
            this.extracted = getSign(this.extracted);
            if(openStamper)
            {
                this.pdfReader = new PdfReader(this.extracted);
                this.fileOut = new ByteArrayOutputStream();
                this.ps = new PdfStamper(this.pdfReader, this.fileOut);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hashes docSignature with SHA-1, encodes the Base64 hash as a PDF417 image and draws it on
     * the last page with one text block per signature; returns the new PDF bytes.
     */
    public byte[] processSign(boolean firmas)
    {
        boolean grande = false;
        String digestAlg = "SHA-1";
        byte[] p417bytes = null;
        PDF417 cbar3 = null;
        String hashDoc = null;
        Image jpgLastSign = null;
        BaseFont bf = null;

        try
        {
            this.pdfReader = new PdfReader(this.extracted);

            this.fileOut = new ByteArrayOutputStream();
            this.ps = new PdfStamper(this.pdfReader, this.fileOut);

            // generar codigo de barras
            cbar3 = new PDF417();
            cbar3.setCompressed(false);
            cbar3.setColumns(10);

            // Hash del documento original
            hashDoc = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(this.docSignature),
                    digestAlg));

            // Line breaks are removed so the identifier and barcode data form one line.
            hashDoc = hashDoc.replaceAll("\r", "");
            hashDoc = hashDoc.replaceAll("\n", "");

            p417bytes = cbar3.getMacroPDFtoBytes(hashDoc.getBytes());

            jpgLastSign = Image.getInstance(p417bytes);
            int n = pdfReader.getNumberOfPages();
            Float anchura = pdfReader.getPageSize(n).getWidth();
            Float altura = pdfReader.getPageSize(n).getHeight();

            int rot = pdfReader.getPageRotation(n);

            // Oversized pages are clamped so the layout stays in a fixed area: a height of 1224
            // gives an excess of 381 and a working height of 843, and grande shifts the first
            // drawing 35 points right.
            if(altura > 850)
            {
                Float heightExcess = altura - 843;
                altura = altura - heightExcess;
                grande = true;
            }

            // On a page rotated 90 degrees the working height shrinks to two thirds, e.g. 843
            // becomes 562.
            if(rot == 90)
                altura = altura / Float.valueOf("1.5");

            if(anchura > 600)
            {
                Float widthExcess = anchura - 595;
                anchura = anchura - widthExcess;
                grande = true;
            }

            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            ps.getOverContent(n).setFontAndSize(bf, 8);

            int j = 0;
            int x = 0;
            int y = 10;
            if(grande)
                x = 35;
            // Syncs sindex with the list size so the first-iteration test below matches the newest
            // signature.
            this.sindex = this.firmaNameSigner.size();

            // Walks from the last signature to the first. With three: j=2 draws at x=60,y=10; j=1
            // at x=310,y=75; j=0 at x=60,y=75, giving two blocks per row and a new row 65 points
            // up on each odd index.
            for(j = this.sindex - 1; j >= 0; j--)
            {

                // Every block is wrapped in its own beginText/endText pair.
                ps.getOverContent(n).beginText();

                // escribe id del documento solo una vez
                if(j + 1 == this.sindex)
                {
                    ps.getOverContent(n).setFontAndSize(bf, 7);

                    // The identifier is written vertically (90 degrees) in groups of four
                    // characters, placed from the x of the first iteration: 37, or 72 when the
                    // page was clamped.
                    ps.getOverContent(n).showTextAlignedKerned(
                            PdfContentByte.ALIGN_LEFT,
                            "Identificador: " + StringToolbox.getInGroups(hashDoc, 4, " "), x + 37, altura - 225,
                            new Float("90"));
                }

                // Coordenadas
                if(j % 2 == 0)
                    x = 60;
                else
                {
                    x = 310;
                    y += 65;
                }

                ps.getOverContent(n).setFontAndSize(bf, 7);
                // Escritura de datos correspondientes
                ps.getOverContent(n).moveText(x, y);
                // Each moveText(0,10) raises the cursor, so later lines are drawn above earlier
                // ones, building a framed block from the bottom rule up.
                ps.getOverContent(n).moveText(-1, 15);
                ps.getOverContent(n).newlineShowText(0, 1,
                        new StringBuilder().append("________________________________").toString());
                ps.getOverContent(n).moveText(0, 10);
                ps.getOverContent(n).newlineShowText(1, 1, "Fecha firma: " + firmaDate.get(j));
                ps.getOverContent(n).moveText(0, 10);
                ps.getOverContent(n).setFontAndSize(bf, 7);
                // Names longer than 60 characters drop to size 5 to fit the block width; the size
                // is restored to 7 straight after.
                if(firmaNameSigner.get(j).length() > 60)
                    ps.getOverContent(n).setFontAndSize(bf, 5);
                ps.getOverContent(n).newlineShowText(1, 1, firmaNameSigner.get(j));
                ps.getOverContent(n).setFontAndSize(bf, 7);
                ps.getOverContent(n).moveText(0, 10);
                ps.getOverContent(n).newlineShowText(1, 1, new StringBuilder().append("Firmado por: ").toString());
                ps.getOverContent(n).moveText(-1, 15);
                ps.getOverContent(n).newlineShowText(1, 1,
                        new StringBuilder().append("________________________________").toString());

                // Two short vertical rules at x-5 and x+155 form the sides of the block frame.
                ps.getOverContent(n).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT,
                        new StringBuilder().append("_________").toString(), x - 5, y + 15, new Float("90"));
                ps.getOverContent(n).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT,
                        new StringBuilder().append("_________").toString(), x + 155, y + 15, new Float("90"));

                ps.getOverContent(n).endText();

                // Codigo de barras
                if(grande)
                {

                    // Only the first placement uses the 35-point shift; resetting grande sends the
                    // later iterations to x=5.
                    jpgLastSign.setAbsolutePosition(35, altura - 250);
                    grande = false;
                }
                else
                    jpgLastSign.setAbsolutePosition(5, altura - 250);

                // Image rotation is given in radians, so 1.57 turns the barcode about a quarter
                // turn.
                jpgLastSign.setRotation(new Float("1.57"));

                ps.getOverContent(n).addImage(jpgLastSign);

            }

            // escritura
            ps.close();
            // The stamper writes its document only on close, so the buffer is read after ps.close.
            this.output = this.fileOut.toByteArray();
            this.fileOut.close();

            cbar3 = null;
            hashDoc = null;
            p417bytes = null;
            jpgLastSign = null;
            bf = null;
            digestAlg = null;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.errorWithTrace("Error generando pdf con firmas.", e);

            cbar3 = null;
            hashDoc = null;
            p417bytes = null;
            jpgLastSign = null;
            bf = null;
            digestAlg = null;
        }

        // On failure this returns the previous output, which is null if no run has succeeded.
        return this.output;
    }

    /**
     * Adds one verified signature by hand, with the same steps as a getSign iteration, and makes
     * extracted the content to stamp. Add the outermost layer first, since only the first call
     * sets docSignature.
     */
    public void addSignatureVerificaction(EVerify ever, byte[] extracted)
    {
        byte[] p417bytes = null;

        try
        {
            this.extracted = extracted;

            PDF417 cbar = null;
            cbar = new PDF417();
            cbar.setCompressed(false);
            if(this.sindex == 0 || this.sindex == 1)
                cbar.setColumns(8);
            else
                cbar.setColumns(10);
            p417bytes = cbar.getMacroPDFtoBytes(ever.getSignature().getBytes());
            this.firmaPDF417.add(Image.getInstance(p417bytes));
            this.firmaCA.add(ever.getCA());
            this.firmaDepartment.add(ever.getSignerDepartment());
            this.firmaCertSerial.add(ever.getCertSerial());
            this.firmaNameSigner.add(ever.getNameSigner());
            this.firmaDate.add(AppFormatter.formatDate(ever.getSigningTime()));
            this.firmaOrganization.add(ever.getSignerOrganization());
            this.firmaCommitment.add(ever.getCommitment());

            if(this.sindex == 0)
                this.docSignature = ever.getSignatureIDObject().getSignature();
            this.sindex++;
        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Reads the file fully into memory and delegates; read errors are printed and nothing is
     * added.
     */
    public void addSignatureVerificaction(EVerify ever, String pathToVerify)
    {
        File ftoverify = null;
        try
        {
            // Obtenemos bytes
            ftoverify = new File(pathToVerify);
            this.extracted = Conversions.getBytesFromFile(ftoverify, Conversions.DEFAULT_BUFFER_SIZE);

            addSignatureVerificaction(ever, this.extracted);

            ftoverify = null;

        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
            ftoverify = null;
        }
    }

    /**
     * Replaces the content processSign will stamp, without touching the collected signatures.
     */
    public void setOriginalUnsignedFileData(byte[] originalFileData)
    {
        this.extracted = originalFileData;
    }

    public void setOriginalUnsignedFileData(String originalFilePath)
    {
        File originalFile = null;

        try
        {
            // Obtenemos bytes
            originalFile = new File(originalFilePath);
            this.extracted = Conversions.getBytesFromFile(originalFile, Conversions.DEFAULT_BUFFER_SIZE);

            originalFile = null;
        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
            originalFile = null;
        }
    }

    /**
     * Gives the same identifier processSign prints: SHA-1 of the decoded docSignature, Base64
     * without CR/LF; null if any step throws.
     */
    public String getHash()
    {
        String hashDoc = null;
        try
        {
            String digestAlg = "SHA-1";

            hashDoc = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(this.docSignature),
                    digestAlg));

            hashDoc = hashDoc.replaceAll("\r", "");
            hashDoc = hashDoc.replaceAll("\n", "");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return hashDoc;
    }

    /**
     * Reverses the collection order, so [A, B, C] is returned as [C, B, A], innermost signer
     * first.
     */
    public String[] getNameFirmante()
    {
        String[] firmas = new String[this.firmaNameSigner.size()];
        for(int i = 0; i < firmas.length; i++)
            firmas[i] = this.firmaNameSigner.get(this.firmaNameSigner.size() - (i + 1));
        return firmas;
    }

    public String[] getFecFirma()
    {
        String[] fechas = new String[this.firmaDate.size()];
        for(int i = 0; i < fechas.length; i++)
            fechas[i] = this.firmaDate.get(this.firmaDate.size() - (i + 1));
        return fechas;
    }

    /**
     * Newest date only; an empty list raises IndexOutOfBoundsException.
     */
    public String getFecFirma2()
    {
        return this.firmaDate.get(this.firmaDate.size() - 1).toString();
    }

    public String getNameFirmante2()
    {
        return this.firmaNameSigner.get(this.firmaNameSigner.size() - 1);
    }

    /**
     * After getSign this is the innermost unwrapped content, not the bytes first passed in.
     */
    public byte[] getOriginalFile()
    {
        return this.extracted;
    }

    /**
     * Clears the lists, then peels one envelope per pass. Each layer is verified and its data
     * stored; the payload becomes either its decoded content or the detached file's bytes. Returns
     * the deepest payload reached, including when an error stops the loop.
     */
    private byte[] getSign(byte[] extracted) throws ESignFormatterException
    {
        EVerify Ever = null;
        EVerify Ever2 = null;

        this.firmaPDF417 = new ArrayList<Image>();
        this.firmaCA = new ArrayList<String>();
        this.firmaDepartment = new ArrayList<String>();
        this.firmaCertSerial = new ArrayList<String>();
        this.firmaNameSigner = new ArrayList<String>();
        this.firmaOrganization = new ArrayList<String>();
        this.firmaDate = new ArrayList<String>();
        this.firmaCommitment = new ArrayList<String>();
        byte[] p417bytes = null;

        try
        {
            // A null formatter means the bytes are not a recognised envelope, so the loop never
            // runs and the input comes back unchanged.
            Ever = EVerifyFormatterFactory.getFormatter(extracted);

            Ever2 = Ever;
            File detFile = null;
            byte[] detBytes = null;

            // se obtienen los nombres de las firmas y fechas del pdf al
            // que se le añadira las firmas verificadas
            // [<nombre>; <fecha>]
            while(Ever2 != null)
            {
                Ever = Ever2;

                // Revocation-list checking is switched off for every layer.
                Ever.setVerifyCRL(false);

                if(Ever.getDettached())
                {
                    // "/d/contract.pdf.esig" becomes "/d/contract.pdf", the expected place of the
                    // detached content; the result is kept in detPath for later layers.
                    int indx = this.detPath.lastIndexOf(".esig");

                    if(indx > -1)
                    {
                        this.detPath = this.detPath.substring(0, indx);

                        if(this.detPath != null)
                            detFile = new File(this.detPath);
                    }

                    if(detFile != null && detFile.exists())
                        this.initialMessage = messages.getString("warn.autdetached").concat(
                                "\"".concat(FileToolbox.getFileName(this.detPath)).concat("\""));
                    else
                    {
                        // The file is missing, so the user is told and must pick it; detPath is
                        // cleared first so a cancelled chooser leaves it empty.
                        JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"),
                                messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
                        this.detPath = "";
                        showFileChooser();
                        detFile = new File(this.detPath);
                    }

                    if(!this.detPath.equals(""))
                    {
                        detBytes = Conversions.getBytesFromFile(detFile, Conversions.DEFAULT_BUFFER_SIZE);

                        // A file found automatically is checked against the signature; on mismatch
                        // the user picks another, which is read without a second check.
                        if(!this.initialMessage.equals("") && !Ever.verificarDocumento(detBytes, extracted))
                        {
                            JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"),
                                    messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
                            showFileChooser();
                            this.initialMessage = "";
                            detFile = new File(this.detPath);
                            detBytes = Conversions.getBytesFromFile(detFile, Conversions.DEFAULT_BUFFER_SIZE);
                        }

                        // The detached bytes become the payload for the next pass.
                        Ever.verify(detBytes, extracted);
                        extracted = detBytes;
                    }
                    else
                    {
                        // With no detached file chosen, extracted is not replaced and no verify is
                        // done for this layer.
                        JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error2"),
                                messages.getString("extract.verify.errorTit"), JOptionPane.OK_OPTION);
                    }

                }
                else
                {
                    Ever.verify(extracted);
                    extracted = Ever.decodeSignedFiletoBytes();
                }

                PDF417 cbar = null;
                cbar = new PDF417();
                cbar.setCompressed(false);
                // Same column rule as addSignatureVerificaction, decided by how many signatures
                // came before.
                if(this.sindex == 0 || this.sindex == 1)
                    cbar.setColumns(8);
                else
                    cbar.setColumns(10);
                p417bytes = cbar.getMacroPDFtoBytes(Ever.getSignature().getBytes());
                this.firmaPDF417.add(Image.getInstance(p417bytes));
                this.firmaCA.add(Ever.getCA());
                this.firmaDepartment.add(Ever.getSignerDepartment());
                this.firmaCertSerial.add(Ever.getCertSerial());
                this.firmaNameSigner.add(Ever.getNameSigner());
                this.firmaDate.add(AppFormatter.formatDate(Ever.getSigningTime()));
                this.firmaOrganization.add(Ever.getSignerOrganization());
                this.firmaCommitment.add(Ever.getCommitment());

                if(this.sindex == 0)
                    this.docSignature = Ever.getSignatureIDObject().getSignature();

                // The next layer is read from the newly unwrapped bytes; null ends the loop.
                Ever2 = EVerifyFormatterFactory.getFormatter(extracted);

                this.sindex++;
            }

        }
        catch(Exception ex)
        {
            // Errors are logged and the bytes unwrapped so far are returned, so later layers are
            // simply not collected.
            ex.printStackTrace();
            log.warnWithTrace("Error obteniendo las firmas", ex);
            // Se devuelve el arreglo que viene en bytes
            return extracted;
        }
        finally
        {
            if(Ever != null)
                Ever = null;
            if(Ever2 != null)
                Ever2 = null;
            p417bytes = null;
        }
        return extracted;
    }

    /**
     * Opens a modal chooser at the absolute form of filepath; showSaveDialog blocks until it
     * closes, so detPath is already updated when this returns.
     */
    private void showFileChooser()
    {
        try
        {
            String title = messages.getString("extract.selFile");
            String approveButton = messages.getString("extract.verify");

            // Componente File Chooser
            shpFileChooserd = new JFileChooser(new File(this.filepath).getAbsolutePath());
            shpFileChooserd.setDialogTitle(title);
            shpFileChooserd.setApproveButtonText(approveButton);
            shpFileChooserd.setMinimumSize(new Dimension(300, 200));

            shpFileChooserd.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    FolderActionPerformed(evt);
                }
            });

            shpFileChooserd.showSaveDialog(null);
        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Only an approve action sets detPath; cancelling leaves its previous value.
     */
    private void FolderActionPerformed(ActionEvent evt)
    {
        try
        {
            if(evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION))
                this.detPath = shpFileChooserd.getSelectedFile().getAbsolutePath();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            this.shpFileChooserd = null;
        }
    }

    /**
     * Drops the byte buffers, reader and stamper but keeps the lists and docSignature, so the
     * name, date and hash getters still work afterwards.
     */
    public void free()
    {
        this.extracted = null;
        this.output = null;
        this.fileOut = null;
        this.pdfReader = null;
        this.ps = null;
    }
}
