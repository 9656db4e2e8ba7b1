/*
 * Builds one AEAT eFactura XML document (coding version 1.2) from a single Invoice2 and writes it
 * either to a file or to an in-memory byte array. render fills the JAXB tree from the JAXB object
 * factory in a fixed order: batch header, issuer and recipient subjects, recipient centres,
 * invoice header, tax summaries, totals, detail lines, payment schedule and free-text data. It
 * then marshals the tree. Call setFileName before render to get a file, and call getContent after
 * a render made with no output directory to read the bytes. Any exception inside render is printed
 * and swallowed, so failure only shows as an empty returned path or stale or missing content. The
 * private build helpers and toCalendar supply sub-elements and dates to render.
 */
package com.valnomex.esigna.efactura.aeat;

import com.valnomex.esigna.admin.data.AdminRecord;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.cci12.xml.CabeceraFacturaType;
import com.valnomex.esigna.cci12.xml.CabeceraType;
import com.valnomex.esigna.cci12.xml.CargoType;
import com.valnomex.esigna.cci12.xml.CargosType;
import com.valnomex.esigna.cci12.xml.CentroType;
import com.valnomex.esigna.cci12.xml.CentrosType;
import com.valnomex.esigna.cci12.xml.CuentaType;
import com.valnomex.esigna.cci12.xml.DatosAdicionalesType;
import com.valnomex.esigna.cci12.xml.DatosContactoType;
import com.valnomex.esigna.cci12.xml.DescuentoType;
import com.valnomex.esigna.cci12.xml.DescuentosType;
import com.valnomex.esigna.cci12.xml.DetalleType;
import com.valnomex.esigna.cci12.xml.DetallesType;
import com.valnomex.esigna.cci12.xml.DireccionExtranjeroType;
import com.valnomex.esigna.cci12.xml.DireccionType;
import com.valnomex.esigna.cci12.xml.EFacturaAEATCCI;
import com.valnomex.esigna.cci12.xml.EmisionFacturaType;
import com.valnomex.esigna.cci12.xml.EmpresaType;
import com.valnomex.esigna.cci12.xml.FacturaType;
import com.valnomex.esigna.cci12.xml.FacturasType;
import com.valnomex.esigna.cci12.xml.IdentificacionFiscalType;
import com.valnomex.esigna.cci12.xml.ImporteType;
import com.valnomex.esigna.cci12.xml.ImpuestoType;
import com.valnomex.esigna.cci12.xml.ImpuestosType;
import com.valnomex.esigna.cci12.xml.LoteType;
import com.valnomex.esigna.cci12.xml.ObjectFactory;
import com.valnomex.esigna.cci12.xml.ObservacionesType;
import com.valnomex.esigna.cci12.xml.PersonaFisicaType;
import com.valnomex.esigna.cci12.xml.PersonaJuridicaType;
import com.valnomex.esigna.cci12.xml.SujetosType;
import com.valnomex.esigna.cci12.xml.TotalesFacturaType;
import com.valnomex.esigna.cci12.xml.VencimientoType;
import com.valnomex.esigna.cci12.xml.VencimientosType;
import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.InvoiceItem;
import com.valnomex.esigna.invoice.party.Party;
import com.valnomex.esigna.mail.QueryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Exporter for Spanish AEAT (Agencia Estatal de Administracion Tributaria) eFactura.
 */
public final class AeatInvoiceExporter implements DocumentExporter
{

    /**
     * JAXB factory behind every schema element built here, including those made by the private
     * build helpers; it is created in the constructor, so the helpers never see it null.
     */
    private ObjectFactory factory = null;

    /**
     * Set only through setFileName; non-null makes render marshal to a file in this directory,
     * null makes it marshal into xmlBuffer and xmlBytes.
     */
    private String outputDir = null;

    /**
     * Target stream for buffered output; a new one is created for each buffered render, and its
     * bytes are copied into xmlBytes.
     */
    private ByteArrayOutputStream xmlBuffer = null;

    /**
     * filePath, outputFile, outputStream and xmlBytes are set by render. Only xmlBytes is not
     * cleared at the start of a later call.
     */
    private String filePath = null;

    /**
     * Decides what render returns: null gives an empty string, otherwise its absolute path.
     */
    private File outputFile = null;

    /**
     * Opened only in the file branch of render and closed in render's final try, after the main
     * try and its catch have run.
     */
    private FileOutputStream outputStream = null;

    /**
     * Because it survives later renders, a file render or a failed render following a buffered one
     * leaves getContent returning the earlier invoice's bytes.
     */
    private byte[] xmlBytes = null;

    /**
     * When non-empty, it replaces the generated file name, with ".xml" appended; the empty default
     * selects the generated year, series and reference name.
     */
    private String customFileName = "";

    /**
     * EU country codes for tax residence determination.
     */
    private static String[] euCountryCodes =
    { "DE", "AT", "BE", "BG", "CY", "DK", "SK", "SI", "EE", "FI", "FR", "EL", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
            "NL", "PL", "PT", "HR", "CZ", "RO", "SE" };

    /**
     * Fixed-size list view over euCountryCodes used for the residence test; contains is an exact,
     * case-sensitive match, so "fr" or "FRA" is treated as non-EU and yields "E". Spain is absent
     * because "ESP" and "ES" are handled first as resident.
     */
    private static List euCountryList = Arrays.asList(euCountryCodes);

    /**
     * Creates a new AeatInvoiceExporter.
     */
    public AeatInvoiceExporter()
    {
        // Created here as well as in render, so the build helpers can use the factory even before
        // the first render.
        this.factory = new ObjectFactory();
    }

    /**
     * Generates the AEAT XML and stores it in the output file, or in a byte array if no output directory is set.
     *
     * @param invoice2 the invoice data
     * @return the full path name of the file, or empty string if no file
     */
    @Override
    public String render(Invoice2 invoice2)
    {
        // Clearing the file fields first keeps a failure in this render from returning the path or
        // closing the stream of a previous call.
        this.factory = new ObjectFactory();
        this.filePath = null;
        this.outputFile = null;
        this.outputStream = null;

        // All tree building and marshalling share this single try; a null field, empty tax number
        // or bad cast anywhere below ends the build and control goes to the catch and then to the
        // closing block.
        try
        {
            // create CCI root object
            EFacturaAEATCCI eFactura = this.factory.createEFacturaAEATCCI();

            /**********************************************************************/
            /***** Header *********************************************************/
            /**********************************************************************/
            CabeceraType cabeceraType = this.factory.createCabeceraType();
            // Must agree with the generated cci12 classes loaded by the JAXBContext further down.
            cabeceraType.setVersionCodificacion("1.2");
            // Single-invoice mode; the batch invoice count below is set only while this value is
            // "I".
            cabeceraType.setModalidad("I"); // factura individual 1 lote 1 factura
            cabeceraType.setTipoEmisorFactura("EM"); // emisor de la factura

            LoteType loteType = this.factory.createLoteType();
            // Batch id with a series: the tax number from status (with "ES" prepended unless it
            // already starts with "es" in any case), then reference, then buyerName. Example:
            // status "B12345678", reference "0042", buyerName "A" gives "ESB123456780042A". With
            // no series the id is just the reference.
            if (invoice2.buyerName != null && !invoice2.buyerName.equals(""))
            {
                if (!invoice2.status.toLowerCase().startsWith("es"))
                {
                    loteType.setIdentificadorLote("ES" + invoice2.status + invoice2.reference + invoice2.buyerName);
                }
                else
                {
                    loteType.setIdentificadorLote(invoice2.status + invoice2.reference + invoice2.buyerName);
                }
            }
            else
                loteType.setIdentificadorLote(invoice2.reference);

            // numero total de facturas
            if (cabeceraType.getModalidad().equals("I"))
            {
                // Always 1 here, because the mode was fixed to "I" three lines above.
                loteType.setNumeroTotalFacturas(new Integer(1).longValue());
            }

            // One ImporteType instance serves as all three batch totals, so each carries
            // invoice2.total.
            ImporteType importeType = this.factory.createImporteType();
            importeType.setImporteTotal(invoice2.total);
            loteType.setTotalFacturas(importeType);
            loteType.setTotalAPagar(importeType);
            loteType.setTotalAEjecutar(importeType);

            // moneda facturacion (tipo iso)
            loteType.setMonedaFacturacion(invoice2.currency);

            cabeceraType.setLote(loteType);

            eFactura.setCabecera(cabeceraType);

            /**********************************************************************/
            /*****  Sujetos *******************************************************/
            /**********************************************************************/

            SujetosType sujetos = this.factory.createSujetosType();
            EmpresaType emisorType = this.factory.createEmpresaType();
            IdentificacionFiscalType identificacionFiscal = this.factory.createIdentificacionFiscalType();

            // Issuer address fields come from this object: name is the street, value the postal
            // code, label the town, code the province and description the country code.
            QueryUtils emisorDatos = invoice2.issuer;

            // Person type comes from the first character of the issuer tax number in status: a
            // letter gives "J" (legal entity), anything else "F". Example: "B12345678" gives J,
            // "12345678Z" gives F. An empty status throws here and aborts the render.
            if (Character.isLetter(invoice2.status.charAt(0)))
            {
                identificacionFiscal.setTipoPersona("J");
            }
            else
            {
                identificacionFiscal.setTipoPersona("F");
            }

            // An empty country code defaults to "ESP"; the write goes into the caller's invoice
            // object, so the change outlives this call.
            if (invoice2.issuer.description.equals(""))
            {
                invoice2.issuer.description = "ESP";
            }

            // seteamos los datos fiscales de la empresa
            if (!invoice2.issuer.description.equals("ESP") && !invoice2.issuer.description.equals("ES"))
            {
                if (euCountryList.contains(invoice2.issuer.description))
                {
                    identificacionFiscal.setTipoResidencia("U");
                }
                else
                {
                    identificacionFiscal.setTipoResidencia("E");
                }
            }
            else
            {
                identificacionFiscal.setTipoResidencia("R");
            }

            // NIF o Tax Identifier
            if (!invoice2.status.toLowerCase().startsWith("es"))
            {
                identificacionFiscal.setNumeroDocumento("ES" + invoice2.status.trim());
            }
            else
            {
                identificacionFiscal.setNumeroDocumento(invoice2.status.trim());
            }

            // datos fiscales
            emisorType.setIdentificacionFiscal(identificacionFiscal);

            // dimensionamos los tipos de direccion que puede ser nacional o extranjero
            DireccionType direccionNacional = this.factory.createDireccionType();
            DireccionExtranjeroType direccionExtranjero = this.factory.createDireccionExtranjeroType();

            // The issuer name comes from sequence; for a natural person it all goes into Nombre
            // and the first surname is written empty.
            if (identificacionFiscal.getTipoPersona().equals("F"))
            {
                PersonaFisicaType pFisica = this.factory.createPersonaFisicaType();
                pFisica.setNombre(invoice2.sequence.trim());
                pFisica.setPrimerApellido("");

                // seteamos la direccion depende si es extranjero o nacional
                if (identificacionFiscal.getTipoResidencia().equals("U")
                        || identificacionFiscal.getTipoResidencia().equals("E"))
                {
                    direccionExtranjero.setDireccion(emisorDatos.name.trim());
                    direccionExtranjero.setPoblacionCP(emisorDatos.value);
                    direccionExtranjero.setProvincia(emisorDatos.code);
                    direccionExtranjero.setCodigoPais(emisorDatos.description);
                    pFisica.setDireccionExtranjero(direccionExtranjero);
                }
                else
                {
                    direccionNacional.setDireccion(emisorDatos.name.trim());
                    direccionNacional.setCP(emisorDatos.value);
                    direccionNacional.setPoblacion(emisorDatos.label);
                    direccionNacional.setProvincia(emisorDatos.code);
                    direccionNacional.setCodigoPais(emisorDatos.description);
                    pFisica.setDireccionNacional(direccionNacional);
                }

                emisorType.setPersonaFisica(pFisica);
            }
            else
            {
                PersonaJuridicaType pJuridica = this.factory.createPersonaJuridicaType();
                // Legal entities take sequence as their registered name, and the trade name is set
                // explicitly to null.
                pJuridica.setRazonSocial(invoice2.sequence.trim());
                pJuridica.setNombreComercial(null);

                // seteamos la direccion depende si es extranjero o nacional
                if (identificacionFiscal.getTipoResidencia().equals("U")
                        || identificacionFiscal.getTipoResidencia().equals("E"))
                {
                    direccionExtranjero.setDireccion(emisorDatos.name.trim());
                    direccionExtranjero.setPoblacionCP(emisorDatos.value);
                    direccionExtranjero.setProvincia(emisorDatos.code);
                    direccionExtranjero.setCodigoPais(emisorDatos.description);
                    pJuridica.setDireccionExtranjero(direccionExtranjero);
                }
                else
                {
                    direccionNacional.setDireccion(emisorDatos.name.trim());
                    direccionNacional.setCP(emisorDatos.value);
                    direccionNacional.setPoblacion(emisorDatos.label);
                    direccionNacional.setProvincia(emisorDatos.code);
                    direccionNacional.setCodigoPais(emisorDatos.description);
                    pJuridica.setDireccionNacional(direccionNacional);
                }

                emisorType.setPersonaJuridica(pJuridica);
            }

            sujetos.setEmisor(emisorType);

            /**********************************************************************/
            /*****  Datos Receptor ************************************************/
            /**********************************************************************/

            EmpresaType receptorType = this.factory.createEmpresaType();
            IdentificacionFiscalType identificacionFiscal1 = this.factory.createIdentificacionFiscalType();

            // The recipient mirrors the issuer: signature supplies the tax number and person type,
            // certificate the name, and recipient the address fields.
            QueryUtils receptorDatos = invoice2.recipient;

            if (Character.isLetter(invoice2.signature.charAt(0)))
            {
                identificacionFiscal1.setTipoPersona("J");
            }
            else
            {
                identificacionFiscal1.setTipoPersona("F");
            }

            // Unlike the issuer side, a null country is also replaced by "ESP" here, again
            // modifying the caller's invoice.
            if (invoice2.recipient.description == null || invoice2.recipient.description.equals(""))
            {
                invoice2.recipient.description = "ESP";
            }

            // seteamos los datos fiscales de la empresa
            if (!invoice2.recipient.description.equals("ESP") && !invoice2.recipient.description.equals("ES"))
            {
                if (euCountryList.contains(invoice2.recipient.description))
                {
                    identificacionFiscal1.setTipoResidencia("U");
                }
                else
                {
                    identificacionFiscal1.setTipoResidencia("E");
                }
            }
            else
            {
                identificacionFiscal1.setTipoResidencia("R");
            }

            // NIF o Tax Identifier
            if (!invoice2.signature.toLowerCase().startsWith("es"))
            {
                identificacionFiscal1.setNumeroDocumento("ES" + invoice2.signature.trim());
            }
            else
            {
                identificacionFiscal1.setNumeroDocumento(invoice2.signature.trim());
            }

            // datos fiscales
            receptorType.setIdentificacionFiscal(identificacionFiscal1);

            // dimensionamos los tipos de direccion que puede ser nacional o extranjero
            DireccionType direccionNacional1 = this.factory.createDireccionType();
            DireccionExtranjeroType direccionExtranjero1 = this.factory.createDireccionExtranjeroType();

            if (identificacionFiscal1.getTipoPersona().equals("F"))
            {
                PersonaFisicaType pFisica1 = this.factory.createPersonaFisicaType();
                pFisica1.setNombre(invoice2.certificate.trim());
                pFisica1.setPrimerApellido("");

                // seteamos la direccion depende si es extranjero o nacional
                if (identificacionFiscal1.getTipoResidencia().equals("U")
                        || identificacionFiscal1.getTipoResidencia().equals("E"))
                {
                    direccionExtranjero1.setDireccion(receptorDatos.name.trim());
                    direccionExtranjero1.setPoblacionCP(receptorDatos.value);
                    direccionExtranjero1.setProvincia(receptorDatos.code);
                    direccionExtranjero1.setCodigoPais(receptorDatos.description);
                    pFisica1.setDireccionExtranjero(direccionExtranjero1);
                }
                else
                {
                    direccionNacional1.setDireccion(receptorDatos.name.trim());
                    direccionNacional1.setCP(receptorDatos.value);
                    direccionNacional1.setPoblacion(receptorDatos.label);
                    direccionNacional1.setProvincia(receptorDatos.code);
                    direccionNacional1.setCodigoPais(receptorDatos.description);
                    pFisica1.setDireccionNacional(direccionNacional1);
                }

                receptorType.setPersonaFisica(pFisica1);
            }
            else
            {
                PersonaJuridicaType pJuridica1 = this.factory.createPersonaJuridicaType();
                // The recipient legal entity sets only its registered name; no trade name is
                // touched.
                pJuridica1.setRazonSocial(invoice2.certificate.trim());

                // seteamos la direccion depende si es extranjero o nacional
                if (identificacionFiscal1.getTipoResidencia().equals("U")
                        || identificacionFiscal1.getTipoResidencia().equals("E"))
                {
                    direccionExtranjero1.setDireccion(receptorDatos.name.trim());
                    direccionExtranjero1.setPoblacionCP(receptorDatos.value);
                    direccionExtranjero1.setProvincia(receptorDatos.code);
                    direccionExtranjero1.setCodigoPais(receptorDatos.description);
                    pJuridica1.setDireccionExtranjero(direccionExtranjero1);
                }
                else
                {
                    direccionNacional1.setDireccion(receptorDatos.name.trim());
                    direccionNacional1.setCP(receptorDatos.value);
                    direccionNacional1.setPoblacion(receptorDatos.label);
                    direccionNacional1.setProvincia(receptorDatos.code);
                    direccionNacional1.setCodigoPais(receptorDatos.description);
                    pJuridica1.setDireccionNacional(direccionNacional1);
                }

                receptorType.setPersonaJuridica(pJuridica1);
            }

            sujetos.setReceptor(receptorType);

            eFactura.setSujetos(sujetos);

            // centros del receptor
            int centres = invoice2.getPartyCount();
            CentrosType centros = this.factory.createCentrosType();
            if (centres > 0)
            {
                for (int i = 0; i < centres; i++)
                {
                    Party party = invoice2.getParty(i);
                    CentroType centro = this.factory.createCentroType();
                    if (party.company != null)
                    {
                        centro.setDatosContacto(buildContact(party.company));
                    }
                    if (party.name != null)
                    {
                        centro.setNumero(party.name);
                    }
                    if (party.contact != null)
                    {
                        centro.setDireccionExtranjero(buildForeignAddress(party.contact));
                    }
                    if (party.address != null)
                    {
                        centro.setDireccionNacional(buildAddress(party.address));
                    }
                    centros.getCentro().add(centro);
                }
                // Centros is attached only when at least one party exists, so invoices without
                // parties carry no centres element.
                receptorType.setCentros(centros);
            }

            /********************************************************************************************/
            /******* Facturas ***************************************************************************/
            /********************************************************************************************/

            FacturasType facturas = this.factory.createFacturasType();
            FacturaType factura = this.factory.createFacturaType();

            // cabecera factura (id y clase documento)
            CabeceraFacturaType cabeceraFactura = this.factory.createCabeceraFacturaType();
            // reference is the invoice number and buyerName the series; the same two values also
            // form the batch id and the file name.
            cabeceraFactura.setNumeroFactura(invoice2.reference);

            if (!"".equals(invoice2.buyerName))
            {
                cabeceraFactura.setSerieFactura(invoice2.buyerName);
            }

            // paymentMethod supplies the document type and deliveryType the invoice class, both
            // passed through without checks.
            cabeceraFactura.setTipoDocumentoFactura(invoice2.paymentMethod);
            cabeceraFactura.setClase(invoice2.deliveryType);
            factura.setCabeceraFactura(cabeceraFactura);

            // emision factura (fecha expedicion, moneda operacion, moneda impuestos e idioma)
            EmisionFacturaType emisionFactura = this.factory.createEmisionFacturaType();
            // A null issueDate makes toCalendar return null, leaving the issue date unset in the
            // XML; the file name code later calls get on the same conversion.
            emisionFactura.setFechaExpedicion(toCalendar(invoice2.issueDate));
            emisionFactura.setMonedaOperacion(invoice2.currency);
            // moneda del importe,(se deja opcional)
            emisionFactura.setMonedaImpuesto(invoice2.baseCurrency);
            // idioma en que el emisor propone se redacte la factura (se deja opcional)
            if (invoice2.language != null)
            {
                emisionFactura.setLengua(invoice2.language);
            }
            factura.setEmisionFactura(emisionFactura);

            // impuestos repercutidos
            ImpuestosType impuestosRepercutidos = this.factory.createImpuestosType();
            // Each rate band is read as base at index 0, rate as a fraction at 1 and tax amount at
            // 2; the fraction is scaled to a percentage. Example: {100.0, 0.21, 21.0} gives 21.0
            // percent, base 100.0 and cuota 21.0. Null bands are skipped.
            for (int i = 0; i < invoice2.getRateBandCount(); i++)
            {
                double[] rate = invoice2.getRateBand(i);
                // array with 0 for the taxable base, 1 for the tax rate and 2 for the tax amount
                if (rate != null)
                {
                    ImpuestoType impuesto = this.factory.createImpuestoType();
                    impuesto.setClaseImpuesto(invoice2.taxType);
                    impuesto.setPorcentajeImpuesto(rate[1] * 100);

                    ImporteType baseImponible = this.factory.createImporteType();
                    baseImponible.setImporteTotal(rate[0]);
                    impuesto.setBaseImponible(baseImponible);

                    ImporteType importe = this.factory.createImporteType();
                    importe.setImporteTotal(rate[2]);
                    impuesto.setCuota(importe);

                    impuestosRepercutidos.getImpuesto().add(impuesto);
                }
            }

            factura.setImpuestosRepercutidos(impuestosRepercutidos);

            // impuestos retenidos
            Double surcharge = new Double(invoice2.retention);

            // Exactly one IRPF withholding entry is always written: percentage from
            // invoice2.surcharge, base from netBase and cuota fixed at 0.00, matching the 0.00
            // withheld total set further down.
            ImpuestosType impuestosRetenidos = this.factory.createImpuestosType();

            ImpuestoType impuestoRetenidos = this.factory.createImpuestoType();
            impuestoRetenidos.setClaseImpuesto("IRPF");
            impuestoRetenidos.setPorcentajeImpuesto(invoice2.surcharge);

            ImporteType baseImponibleRetenidos = this.factory.createImporteType();

            baseImponibleRetenidos.setImporteTotal(invoice2.netBase);
            impuestoRetenidos.setBaseImponible(baseImponibleRetenidos);

            ImporteType importeRetenidos = this.factory.createImporteType();
            importeRetenidos.setImporteTotal(0.00); // (* calcular importe retencion *)
            impuestoRetenidos.setCuota(importeRetenidos);

            impuestosRetenidos.getImpuesto().add(impuestoRetenidos);
            factura.setImpuestosRetenidos(impuestosRetenidos);

            // Totales factura
            TotalesFacturaType totales = this.factory.createTotalesFacturaType();
            // The gross total comes straight from grossBase and is not summed from the detail
            // lines.
            totales.setTotalImporteBruto(invoice2.grossBase);

            // descuentos y cargos
            int tax_rows = invoice2.getTaxEntryCount();

            DescuentosType descuentos = this.factory.createDescuentosType();
            CargosType cargos = this.factory.createCargosType();
            DescuentoType descuento = null;
            CargoType cargo = null;
            if (tax_rows > 0)
            {

                Object[] taxrow = null;
                // These flags let each list be attached only when it got at least one entry.
                // Example: rows (10.0, false, 5.0) and (3.0, true, 1.0) give one discount of 10.0
                // at 5 percent, one charge of 3.0 at 1 percent, and totals 10.0 and 3.0.
                boolean cargo1 = false;
                boolean descuento1 = false;
                double totalDescuentos = 0.00;
                double totalCargos = 0.00;
                for (int i = 0; i < tax_rows; i++)
                {
                    taxrow = invoice2.getTaxEntryRow(i);
                    if (!((Boolean) taxrow[1]).booleanValue())
                    {
                        descuento1 = true;
                        totalDescuentos += ((Double) taxrow[0]).doubleValue();
                        // A new element per row keeps every row a separate discount entry; the
                        // charge branch does the same with CargoType.
                        descuento = this.factory.createDescuentoType();
                        descuento.getImporteDescuento();
                        descuento.setImporteDescuento(((Double) taxrow[0]).doubleValue()
                                + descuento.getImporteDescuento());
                        descuento.setDescripcionDescuento("Descuento");
                        descuento.setPorcentajeDescuento(((Double) taxrow[2]).doubleValue());
                        descuentos.getDescuento().add(descuento);
                    }
                    else
                    {
                        cargo1 = true;
                        totalCargos += ((Double) taxrow[0]).doubleValue();
                        cargo = this.factory.createCargoType();
                        cargo.getImporteCargo();
                        cargo.setImporteCargo(((Double) taxrow[0]).doubleValue() + cargo.getImporteCargo());
                        cargo.setDescripcionCargo("Cargo");
                        cargo.setPorcentajeCargo(((Double) taxrow[2]).doubleValue());
                        cargos.getCargo().add(cargo);
                    }
                }

                // When rows exist, the discount and charge lists are set and the two general
                // totals hold the row sums. They are set to 0.00 when there are no rows.
                if (descuento1)
                    totales.setDescuentosGenerales(descuentos);

                if (cargo1)
                    totales.setRecargosGenerales(cargos);

                totales.setTotalDescuentosGenerales(totalDescuentos);
                totales.setTotalCargosGenerales(totalCargos);
            }
            else
            {
                totales.setTotalDescuentosGenerales(0.00);
                totales.setTotalCargosGenerales(0.00);
            }

            // The net base is reused here for the pre-tax gross total, the same value used as the
            // IRPF base above.
            totales.setTotalImporteBrutoAntesImpuestos(invoice2.netBase);

            totales.setTotalImpuestosRetenidos(0.00); // directamente 0.00 *
            // The total of passed-on taxes comes from computeBalance, not from summing the rate
            // bands written above.
            totales.setTotalImpuestosRepercutidos(invoice2.computeBalance());
            totales.setTotalFactura(invoice2.total);

            // Amount to pay and amount to execute both equal the invoice total, as in the batch
            // header.
            totales.setTotalAPagar(invoice2.total); // o directamente el total factura *
            totales.setTotalAEjecutar(invoice2.total); // o directamente el total factura *
            factura.setTotalesFactura(totales);

            // items
            invoice2.reverseItems("true");
            InvoiceItem[] items = invoice2.getItems();
            DetallesType detalles = this.factory.createDetallesType();
            for (int j = 0; j < items.length; j++)
            {
                DetalleType detalle = this.factory.createDetalleType();
                detalle.setDescripcionDetalle(items[j].description);

                // unitCode fills the first observation text. Non-empty: observations are unitCode
                // followed by every extra value. Empty: only the extra values, if any flags exist.
                // Otherwise no observations. Example: unitCode "X" with two flags gives three
                // observations. Every line repeats the same extra values.
                String countryCode = items[j].unitCode;

                if (countryCode != null && !countryCode.equals(""))
                {
                    // Observacion
                    ObservacionesType observaciones = this.factory.createObservacionesType();
                    observaciones.getObservacion().add(countryCode);

                    // extradata lines, to extra string
                    int extra_rows = invoice2.getFlagCount();
                    if (extra_rows > 0)
                    {
                        for (int k = 0; k < extra_rows; k++)
                        {
                            observaciones.getObservacion().add(invoice2.getExtraValue(k));
                        }
                    }

                    detalle.setObservaciones(observaciones);

                }
                else if (invoice2.getFlagCount() > 0)
                {

                    ObservacionesType observaciones = this.factory.createObservacionesType();
                    for (int k = 0; k < invoice2.getFlagCount(); k++)
                    {
                        observaciones.getObservacion().add(invoice2.getExtraValue(k));
                    }

                    detalle.setObservaciones(observaciones);
                }

                // The quantity is otherwise copied as is, so a zero quantity with a zero or
                // negative discountAmount stays 0.
                if (items[j].discountAmount > 0.0 && items[j].quantity == 0.0)
                    /**
                     * * suele ser el caso de valores positivos en discount amount * y quantity 0. en el xml de aeat se genera la cantidad
                     * a 1 *
                     */
                    detalle.setCantidad(Double.valueOf(1.0));
                else
                    detalle.setCantidad(items[j].quantity);

                // A null or empty lineNote falls back to the fixed unit "Unidades".
                if (items[j].lineNote != null && !items[j].lineNote.equals(""))
                {
                    detalle.setUnidadMedida(items[j].lineNote);
                }
                else
                {
                    detalle.setUnidadMedida("Unidades");
                }

                detalle.setPrecioUnitarioSinImpuestos(items[j].unitPrice);

                // Total cost is unitPrice when quantity is 0 and the item's retention field
                // otherwise. Example: quantity 0, unitPrice 50.0 gives 50.0.
                if (items[j].quantity == 0.0)
                    detalle.setCosteTotal(items[j].unitPrice);
                else
                    detalle.setCosteTotal(items[j].retention);

                /**** descuentos por linea de detalle ***********************/
                DescuentosType dLineaDetalle = this.factory.createDescuentosType();
                DescuentoType descuento2 = this.factory.createDescuentoType();
                descuento2.setDescripcionDescuento("Descuento");
                descuento2.setPorcentajeDescuento(items[j].taxAmount);
                descuento2.setImporteDescuento(items[j].taxRate);
                dLineaDetalle.getDescuento().add(descuento2);
                detalle.setDescuentos(dLineaDetalle);

                // Gross amount is the total cost chosen above minus the line discount amount.
                // Example: quantity 2, retention 100.0, taxRate 10.0 gives 90.0.
                if (items[j].quantity == 0.0)
                    detalle.setImporteBruto(items[j].unitPrice - items[j].taxRate);
                else
                    detalle.setImporteBruto(items[j].retention - items[j].taxRate);

                // ret.
                ImpuestosType impuestosRetenidos1 = this.factory.createImpuestosType();
                ImpuestoType impuesto1 = this.factory.createImpuestoType();
                impuesto1.setClaseImpuesto("IRPF"); // tipo de impuesto
                impuesto1.setPorcentajeImpuesto(0.00); // porcentaje sin decimal que es el unico dato (X%)
                ImporteType bImponible1 = this.factory.createImporteType();
                bImponible1.setContravalorEuros(items[j].retention);
                bImponible1.setImporteTotal(items[j].retention);

                impuesto1.setBaseImponible(bImponible1);
                ImporteType cuota1 = this.factory.createImporteType();
                cuota1.setImporteTotal(0.00);
                impuesto1.setCuota(cuota1);

                impuestosRetenidos1.getImpuesto().add(impuesto1);
                detalle.setImpuestosRetenidos(impuestosRetenidos1);

                // rep
                ImpuestosType impuestosRepercutidos1 = this.factory.createImpuestosType();
                ImpuestoType impuesto2 = this.factory.createImpuestoType();
                impuesto2.setClaseImpuesto("IVA"); // tipo de impuesto
                impuesto2.setPorcentajeImpuesto(items[j].netAmount); // porcentaje sin decimal que es el unico dato (X%)
                ImporteType bImponible2 = this.factory.createImporteType();
                bImponible2.setContravalorEuros(items[j].retention);
                bImponible2.setImporteTotal(items[j].retention);
                impuesto2.setBaseImponible(bImponible2);
                // Math.rint of the value times 100, divided by 100, rounds to two decimals, with
                // exact halves going to the even neighbour. Example: discountAmount 121.004,
                // retention 100.0 gives 2100.4, rounded to 2100, so cuota 21.0.
                ImporteType cuota2 = this.factory.createImporteType();
                // rounded to two decimals
                cuota2.setImporteTotal(Math.rint((items[j].discountAmount - items[j].retention) * 100) / 100);
                impuesto2.setCuota(cuota2);

                impuestosRepercutidos1.getImpuesto().add(impuesto2);
                detalle.setImpuestosRepercutidos(impuestosRepercutidos1);

                detalles.getDetalle().add(detalle);
            }

            factura.setDetalles(detalles);

            // Datos cobros
            int dates = invoice2.getDatedEntryCount();
            boolean bien = false;
            VencimientosType vencimientos = this.factory.createVencimientosType();
            VencimientoType vencimiento = null;
            for (int m = 0; m < dates; m++)
            {

                // Only the exact text "0" is skipped; "0,00" passes this check and is written with
                // amount 0.0.
                if (invoice2.getDatedEntry(m).text.equals("0"))
                {
                    continue;
                }
                bien = true;
                vencimiento = this.factory.createVencimientoType();
                vencimiento.setFechaVencimiento(toCalendar(invoice2.getDatedEntry(m).date));
                // parseAmount accepts comma decimals. Example: "150,75" gives 150.75; text that
                // cannot be parsed gives 0.0.
                vencimiento.setImporteVencimiento(parseAmount(invoice2.getDatedEntry(m).text));

                // Payment form: terms starting with "Transferencia" give a transfer, and a
                // non-empty series becomes the IBAN credit account; terms starting with "Recibo"
                // give a direct debit, with the series as the charged account. Other terms are
                // copied verbatim, and null terms set no form.
                if (invoice2.paymentTerms != null)
                {
                    if (invoice2.paymentTerms.startsWith("Transferencia"))
                    {
                        vencimiento.setFormaPago("Transferencia");

                        if (invoice2.series != null && !invoice2.series.equals(""))
                        { // cuenta abono -> string IBAN
                          // cuenta de abono de la factura
                            CuentaType cuentaAbono = this.factory.createCuentaType();
                            cuentaAbono.setNumeroCuentaIBAN(invoice2.series);
                            vencimiento.setCuentaAbono(cuentaAbono);
                        }

                    }
                    else if (invoice2.paymentTerms.startsWith("Recibo"))
                    {
                        vencimiento.setFormaPago("Recibo");

                        if (invoice2.series != null && !invoice2.series.equals(""))
                        { // cuenta cargo -> string IBAN
                          // cuenta de cargo de la factura
                            CuentaType cuentaCargo = this.factory.createCuentaType();
                            cuentaCargo.setNumeroCuentaIBAN(invoice2.series);
                            vencimiento.setCuentaCargo(cuentaCargo);
                        }
                    }
                    else
                    {
                        vencimiento.setFormaPago(invoice2.paymentTerms);
                    }
                }

                vencimiento.setObservaciones("");
                vencimientos.getVencimiento().add(vencimiento);

            }

            // With no usable dated entry, a single due date at validUntil for the full invoice
            // total is built, using the same payment form rules as the loop above.
            if (!bien)
            {
                vencimiento = this.factory.createVencimientoType();
                vencimiento.setFechaVencimiento(toCalendar(invoice2.validUntil));
                vencimiento.setImporteVencimiento(invoice2.total);

                if (invoice2.paymentTerms != null)
                {
                    if (invoice2.paymentTerms.startsWith("Transferencia"))
                    {
                        vencimiento.setFormaPago("Transferencia");

                        if (invoice2.series != null && !invoice2.series.equals(""))
                        { // cuenta abono -> string IBAN
                          // cuenta de abono de la factura
                            CuentaType cuentaAbono = this.factory.createCuentaType();
                            cuentaAbono.setNumeroCuentaIBAN(invoice2.series);
                            vencimiento.setCuentaAbono(cuentaAbono);
                        }

                    }
                    else if (invoice2.paymentTerms.startsWith("Recibo"))
                    {
                        vencimiento.setFormaPago("Recibo");

                        if (invoice2.series != null && !invoice2.series.equals(""))
                        { // cuenta cargo -> string IBAN
                          // cuenta de cargo de la factura
                            CuentaType cuentaCargo = this.factory.createCuentaType();
                            cuentaCargo.setNumeroCuentaIBAN(invoice2.series);
                            vencimiento.setCuentaCargo(cuentaCargo);
                        }
                    }
                    else
                    {
                        vencimiento.setFormaPago(invoice2.paymentTerms);
                    }

                    // Here the fallback entry is added to the list only inside the paymentTerms
                    // check, so it is written only when paymentTerms is non-null.
                    vencimiento.setObservaciones("");
                    vencimientos.getVencimiento().add(vencimiento);
                }
            }

            factura.setDatosCobro(vencimientos);

            // The memo becomes the only invoice-level observation; a null memo leaves out
            // DatosAdicionales entirely.
            if (invoice2.memo != null)
            {
                // datos adicionales
                DatosAdicionalesType datosAdicionales = this.factory.createDatosAdicionalesType();
                // string libre
                ObservacionesType obs = this.factory.createObservacionesType();
                obs.getObservacion().add(invoice2.memo);
                datosAdicionales.setObservacionesFactura(obs);
                factura.setDatosAdicionales(datosAdicionales);
            }

            facturas.getFactura().add(factura);

            eFactura.setFacturas(facturas);

            /********************************************************************************************/
            /******* Generar archivo o array bytes ****************************************************/
            /********************************************************************************************/

            JAXBContext context = JAXBContext.newInstance("com.valnomex.esigna.cci12.xml");
            Marshaller marshalObj = context.createMarshaller();

            if (this.outputDir != null)
            {
                String nombrefich;
                // Generated name: YEAR of the issue date (Calendar field 1), "_", buyerName and
                // "-" if non-null, the reference, then ".xml". Example: year Y, series "A",
                // reference "0042" gives "Y_A-0042.xml". A null issueDate throws here and no file
                // is written.
                if (this.customFileName.equals(""))
                {
                    nombrefich = String.valueOf(toCalendar(invoice2.issueDate).get(1)) + "_";
                    if (invoice2.buyerName != null)
                        nombrefich += invoice2.buyerName + "-";
                    nombrefich += invoice2.reference;
                    nombrefich = nombrefich + ".xml";
                }
                else
                {
                    nombrefich = this.customFileName + ".xml";
                }

                // outputFile is set before the stream opens, so a failure after this point still
                // leaves a path to be returned by the closing block.
                this.filePath = FileUtils.buildPath(this.outputDir, nombrefich);
                this.outputFile = new File(this.filePath);

                // Runs before the FileOutputStream is opened so the target location is prepared
                // first.
                FileUtils.ensureDirectory(this.outputFile.getAbsolutePath());

                this.outputStream = new FileOutputStream(this.outputFile.getAbsolutePath());
                // Encoding and schema location are set only for file output; the buffer branch
                // marshals with the JAXB default encoding, UTF-8, and no schema location.
                marshalObj.setProperty("jaxb.encoding", "ISO-8859-1");
                marshalObj.setProperty("jaxb.schemaLocation",
                        "http://www.asociacioncci.es/docs/AEAT/2005/v1.2/20060417%20-%20eFactura_AEAT-CCI.xsd");
                marshalObj.marshal(eFactura, this.outputStream);
            }
            else
            {
                // Buffer mode leaves outputFile null, so render returns an empty string and the
                // caller must read the XML through getContent.
                this.xmlBuffer = new ByteArrayOutputStream();
                marshalObj.marshal(eFactura, this.xmlBuffer);
                this.xmlBytes = this.xmlBuffer.toByteArray();
            }
        }
        catch (Exception ex)
        {
            // The exception is printed and not rethrown, so render still reaches the closing block
            // and returns normally.
            ex.printStackTrace();
        }

        // Runs after the catch so the file stream is closed whether or not marshalling succeeded.
        // The path returned is whatever outputFile holds for this render.
        try
        {
            if (this.outputStream != null)
            {
                this.outputStream.close();
            }
            // In buffer mode, or when building failed before the file was set, outputFile is null
            // and an empty string is returned.
            if (this.outputFile == null)
            {
                return "";
            }
            return this.outputFile.getAbsolutePath();
        }
        catch (IOException exe)
        {
            exe.printStackTrace();
        }
        // Reached only when closing the stream throws.
        return "";
    }

    /**
     * If rendered to a buffer returns a byte array with the XML content.
     * 
     * @return the XML content as bytes
     */
    @Override
    public byte[] getContent()
    {
        // Null until the first successful buffered render; afterwards it holds the bytes of the
        // latest buffered render.
        return this.xmlBytes;
    }

    /**
     * Builds a DatosContactoType from the admin record.
     */
    private DatosContactoType buildContact(AdminRecord adminRecord)
    {
        // Each non-null record field is copied: file becomes contact persons, property the fax,
        // value the email, locale the phone and comment the web. With all fields null an empty
        // contact element is returned; on an exception the partly filled object is returned.
        DatosContactoType datosContacto = null;
        try
        {
            datosContacto = this.factory.createDatosContactoType();
            if (adminRecord.file != null)
            {
                datosContacto.setPersonasContacto(adminRecord.file);
            }
            if (adminRecord.property != null)
            {
                datosContacto.setFax(adminRecord.property);
            }
            if (adminRecord.value != null)
            {
                datosContacto.setEmail(adminRecord.value);
            }
            if (adminRecord.locale != null)
            {
                datosContacto.setTelefono(adminRecord.locale);
            }
            if (adminRecord.comment != null)
            {
                datosContacto.setWeb(adminRecord.comment);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return datosContacto;
    }

    /**
     * Builds a DireccionType from a QueryUtils object.
     */
    private DireccionType buildAddress(QueryUtils datosEmpresa)
    {
        // National address mapping: label is the town, code the province, name the street, value
        // the postal code and description the country code. Unlike the subject addresses, name is
        // not trimmed and null fields are skipped.
        DireccionType direccion = null;

        try
        {
            direccion = this.factory.createDireccionType();
            if (datosEmpresa.label != null)
            {
                direccion.setPoblacion(datosEmpresa.label);
            }
            if (datosEmpresa.code != null)
            {
                direccion.setProvincia(datosEmpresa.code);
            }
            if (datosEmpresa.name != null)
            {
                direccion.setDireccion(datosEmpresa.name);
            }
            if (datosEmpresa.value != null)
            {
                direccion.setCP(datosEmpresa.value);
            }
            if (datosEmpresa.description != null)
            {
                direccion.setCodigoPais(datosEmpresa.description);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return direccion;
    }

    /**
     * Builds a DireccionExtranjeroType from a QueryUtils object.
     */
    private DireccionExtranjeroType buildForeignAddress(QueryUtils datosEmpresa)
    {
        // Foreign address mapping: code is the province, name the street and description the
        // country code. PoblacionCP is filled from label and then from value, so a non-null value
        // takes precedence.
        DireccionExtranjeroType direccion = null;
        try
        {
            direccion = this.factory.createDireccionExtranjeroType();
            if (datosEmpresa.label != null)
            {
                direccion.setPoblacionCP(datosEmpresa.label);
            }
            if (datosEmpresa.code != null)
            {
                direccion.setProvincia(datosEmpresa.code);
            }
            if (datosEmpresa.name != null)
            {
                direccion.setDireccion(datosEmpresa.name);
            }
            if (datosEmpresa.value != null)
            {
                direccion.setPoblacionCP(datosEmpresa.value);
            }
            if (datosEmpresa.description != null)
            {
                direccion.setCodigoPais(datosEmpresa.description);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return direccion;
    }

    /**
     * Converts a Java Date to a Calendar.
     */
    public static Calendar toCalendar(Date date)
    {
        // A null date yields a null Calendar rather than the current time, so callers that set
        // schema fields leave them unset.
        Calendar cal = Calendar.getInstance();
        if (date != null)
        {
            cal.setTime(date);
        }
        else
            cal = null;

        return cal;
    }

    /**
     * Sets the output directory for the XML file.
     */
    public final void setFileName(String s)
    {
        // The value becomes outputDir: the directory under which render writes. The file name
        // itself is built in render, and null selects in-memory output.
        this.outputDir = s;
    }

    /**
     * Parses a string amount with European format (comma as decimal separator).
     */
    private static double parseAmount(String s)
    {
        // Every comma becomes a dot before parsing. Example: "150,75" becomes "150.75", then
        // 150.75. Text with both dots and commas, such as "1.234,56", becomes "1.234.56" and
        // fails. Failed or null input returns 0 after printing the stack trace.
        double d = 0;
        try
        {
            if (s.indexOf(",") != -1)
            {
                s = s.replace(',', '.');
            }
            d = new Double(s).doubleValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return d;
    }
}
