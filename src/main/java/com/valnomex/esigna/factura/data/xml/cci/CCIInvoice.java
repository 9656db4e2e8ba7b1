package com.valnomex.esigna.factura.data.xml.cci;

import com.valnomex.esigna.admin.data.AddressDefinition;
import com.valnomex.esigna.factura.data.InvoiceDefinition;
import com.valnomex.esigna.factura.data.InvoiceLineDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an invoice as a CCI (AEAT-CCI) electronic invoice: header and batch, issuer and receiver,
 * and the invoice with its taxes, totals, lines and due dates. Each subclass is one version of the
 * format. insertar builds the document; when a repository folder is set and exists, the invoice is
 * also stored there as &lt;series&gt;&lt;number&gt;.xml.
 */
public abstract class CCIInvoice {

	private String repositoryPath;

	private byte[] invoiceBytes;

	private Document doc;

	/** The version code written in the header, e.g. "3.1". */
	protected abstract String getVersion();

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public byte[] getByteArray() {
		return invoiceBytes;
	}

	public void insertar(InvoiceDefinition inv) throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS("http://www.asociacioncci.es/eFactura/v" + getVersion(), "EFacturaAEATCCI");
		doc.appendChild(root);

		Element cabecera = add(root, "Cabecera", null);
		add(cabecera, "VersionCodificacion", getVersion());
		add(cabecera, "Modalidad", "I");
		add(cabecera, "TipoEmisorFactura", "EM");
		Element lote = add(cabecera, "Lote", null);
		add(lote, "IdentificadorLote", value(inv.sellerIdentification) + value(inv.invoiceSerialNumber) + value(inv.invoiceNumber));
		add(lote, "NumeroTotalFacturas", "1");
		add(lote, "ImporteTotal", amount(inv.totalInvoiceAmount));
		add(lote, "MonedaFacturacion", "EUR");

		Element sujetos = add(root, "Sujetos", null);
		party(add(sujetos, "Emisor", null), inv.sellerIdentification, inv.sellerName, inv.sellerAddress);
		party(add(sujetos, "Receptor", null), inv.buyerIdentification, inv.buyerName, inv.buyerAddress);

		Element factura = add(add(root, "Facturas", null), "Factura", null);
		Element cabFactura = add(factura, "CabeceraFactura", null);
		add(cabFactura, "NumeroFactura", inv.invoiceNumber);
		add(cabFactura, "SerieFactura", inv.invoiceSerialNumber);
		add(cabFactura, "TipoDocumentoFactura", "FC");
		add(cabFactura, "Clase", inv.InvoiceCorrectedNumber != null ? "OR" : "OO");
		if (inv.InvoiceCorrectedNumber != null) {
			Element rect = add(cabFactura, "DatosRectificativa", null);
			add(rect, "NumeroFactura", inv.InvoiceCorrectedNumber);
			add(rect, "SerieFactura", inv.InvoiceCorrectedSeriesCode);
			add(rect, "CodigoRazon", inv.ReasonCode);
			add(rect, "CriterioRectificacion", inv.CorrectionMethod);
			add(rect, "FechaInicio", date(inv.TaxStartDate));
			add(rect, "FechaFin", date(inv.TaxEndDate));
		}
		Element emision = add(factura, "EmisionFactura", null);
		add(emision, "FechaExpedicion", date(inv.invoiceDate));
		add(emision, "MonedaOperacion", "EUR");
		add(emision, "Lengua", inv.invoiceLanguageName);

		Element impuestos = add(factura, "ImpuestosRepercutidos", null);
		for (double[] tax : inv.getTaxLines()) {
			Element impuesto = add(impuestos, "Impuesto", null);
			add(impuesto, "ClaseImpuesto", "IVA");
			add(impuesto, "PorcentajeImpuesto", amount(tax[0]));
			add(impuesto, "BaseImponible", amount(tax[1]));
			add(impuesto, "Cuota", amount(tax[2]));
		}

		Element totales = add(factura, "TotalesFactura", null);
		add(totales, "TotalImporteBruto", amount(inv.LineExtensionTotalAmount));
		add(totales, "TotalDescuentosGenerales", amount(inv.discount));
		add(totales, "TotalCargosGenerales", amount(inv.totalcharge));
		add(totales, "TotalImporteBrutoAntesImpuestos", amount(inv.taxableAmount));
		add(totales, "TotalImpuestosRepercutidos", amount(inv.taxAmount));
		add(totales, "TotalFactura", amount(inv.totalInvoiceAmount));

		Element detalles = add(factura, "Detalles", null);
		for (int i = 0; i < inv.getInvoiceLinesLength(); i++) {
			InvoiceLineDefinition line = inv.getInvoiceLine(i);
			Element detalle = add(detalles, "Detalle", null);
			add(detalle, "DescripcionDetalle", line.description);
			add(detalle, "Cantidad", amount(line.quantity));
			add(detalle, "PrecioUnitarioSinImpuestos", amount(line.unitPrice));
			add(detalle, "ImporteBruto", amount(line.grossAmount));
			add(detalle, "ImporteCargo", amount(line.charge));
			add(detalle, "ImporteDescuento", amount(line.discount));
			add(detalle, "BaseImponible", amount(line.taxable));
			add(detalle, "PorcentajeImpuesto", amount(line.percentTax));
			add(detalle, "Cuota", amount(line.totalTax));
			add(detalle, "CosteTotal", amount(line.totalPrice));
		}

		Element vencimientos = add(factura, "Vencimientos", null);
		for (Object[] term : inv.getPaymentTerms()) {
			Element vencimiento = add(vencimientos, "Vencimiento", null);
			add(vencimiento, "FechaVencimiento", date((Date) term[0]));
			add(vencimiento, "ImporteVencimiento", amount(((Double) term[1]).doubleValue()));
			add(vencimiento, "FormaPago", inv.paymentMeans);
			if (inv.sellerCCC != null) {
				add(vencimiento, "CuentaAbono", inv.sellerCCC);
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out);
		invoiceBytes = out.toByteArray();
		if (repositoryPath != null && new File(repositoryPath).isDirectory()) {
			File file = new File(repositoryPath, value(inv.invoiceSerialNumber) + value(inv.invoiceNumber) + ".xml");
			try (OutputStream fos = new FileOutputStream(file)) {
				fos.write(invoiceBytes);
			}
		}
	}

	private void party(Element subject, String id, String name, AddressDefinition address) {
		add(subject, "NumeroDocumento", id);
		add(subject, "RazonSocial", name);
		if (address != null) {
			Element dir = add(subject, "Direccion", null);
			add(dir, "Direccion", address.name);
			add(dir, "CP", address.postalCode);
			add(dir, "Poblacion", address.city);
			add(dir, "Provincia", address.region);
			add(dir, "Distrito", address.district);
			add(dir, "CodigoPais", address.country);
			add(dir, "Pais", address.countryName);
		}
	}

	private Element add(Element parent, String name, String text) {
		Element e = doc.createElementNS(parent.getNamespaceURI(), name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	private void write(OutputStream out) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(out));
	}

	private static String value(String s) {
		return s != null ? s : "";
	}

	private static String amount(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String date(Date d) {
		return d != null ? new SimpleDateFormat("yyyy-MM-dd").format(d) : null;
	}
}
