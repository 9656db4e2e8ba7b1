/*
 * Turns a UBL invoice XML stream into an Invoice2. It unmarshals the stream with JAXB through a
 * SAX reader that loads no external entities or DTDs. It then copies values from the buyer,
 * seller, order reference, payment, tax, allowance/charge and invoice line sections into Invoice2
 * fields, a Party, an AdminRecord, QueryUtils objects and InvoiceItem entries. Many optional
 * lookups sit in their own try blocks that log at debug level and leave the field unset. Elements
 * read without a guard raise unchecked exceptions that leave the method. Only JAXB, parser
 * configuration and SAX failures are logged as errors, and they make the method return null.
 */
package com.valnomex.esigna.invoice.ubl;

import com.valnomex.esigna.admin.data.AdminRecord;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.InvoiceItem;
import com.valnomex.esigna.invoice.party.Party;
import com.valnomex.esigna.mail.QueryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.oasis.ubl.commonaggregatecomponents.AllowanceCharge;
import org.oasis.ubl.commonaggregatecomponents.InvoiceLineType;
import org.oasis.ubl.commonaggregatecomponents.OrderLineReference;
import org.oasis.ubl.commonaggregatecomponents.OrderReferenceType;
import org.oasis.ubl.commonaggregatecomponents.PartyIdentificationType;
import org.oasis.ubl.commonaggregatecomponents.PaymentTermsType;
import org.oasis.ubl.commonaggregatecomponents.impl.PartyIdentificationImpl;
import org.oasis.ubl.commonbasiccomponents.AmountType;
import org.oasis.ubl.commonbasiccomponents.ChargeIndicatorType;
import org.oasis.ubl.commonbasiccomponents.MultiplierFactorNumericType;
import org.oasis.ubl.commonbasiccomponents.NameType;
import org.oasis.ubl.invoice.Invoice;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class UblInvoiceParser {

	/**
	 * Receives debug notes for skipped optional values and error reports for binding or parsing
	 * failures.
	 */
	private EsignaLogger		logger	= EsignaLogger.getCallerLogger();


	/**
	 * Reads the stream and returns a populated Invoice2, or null when binding, parser setup or SAX
	 * parsing fails.
	 */
	public final Invoice2 parseInvoice(InputStream stream) {
		Invoice2 inv = new Invoice2();
		Invoice ublInvoice = null;
		
		try {
			// A new JAXB context is built from the generated UBL invoice package on every call.
			final JAXBContext jaxbContext = JAXBContext.newInstance("org.oasis.ubl.invoice");
			final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			
			// parse without resolving external entities or DTDs
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is needed so that namespaced UBL elements match the JAXB
			// bindings.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
						
			// Passing a SAXSource makes JAXB read through the reader configured above instead of
			// its default parser.
			ublInvoice = (Invoice) unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(stream)));
			
			Party firstParty = null;
			// The first identification is read unconditionally, so an empty list raises
			// IndexOutOfBoundsException, which is not caught here.
			List<PartyIdentificationImpl> parties_right = ublInvoice.getBuyerParty().getParty().getPartyIdentification();
			
			inv.version = Invoice2.defaultVersion;
			inv.signature = parties_right.get(0).getID().getValue();
			// A second buyer identification creates a "receptor" party named after that second ID;
			// with a single ID no extra party is built.
			if (parties_right.size() > 1) firstParty = new Party("receptor");
			
			if (firstParty != null)
				firstParty.name = parties_right.get(1).getID().getValue();
			
			// Only the first order reference is used, and each of its three values is copied only
			// when present.
			List<OrderReferenceType> order_right = ublInvoice.getOrderReference();
			if (order_right != null && order_right.size() > 0) {
				OrderReferenceType ort = order_right.get(0);
				if (ort.getIssueDate() != null)
					inv.signedDate = ort.getIssueDate().getValue().getTime();
				if (ort.getBuyersID() != null)
					inv.sellerName = ort.getBuyersID().getValue();
				if (ort.getSellersID() != null)
					inv.sellerTaxId = ort.getSellersID().getValue();
			}
			
			inv.issueDate = ublInvoice.getIssueDate().getValue().getTime();
			// "AB-123" gives buyerName "AB" and reference "123"; "AB-12-3" or "123" do not split
			// into exactly two parts, so the whole ID becomes the reference.
			String[] parts = ublInvoice.getID().getValue().split("-");
			if (parts.length == 2) {
				inv.buyerName = parts[0];
				inv.reference = parts[1];
			} else 
				inv.reference =ublInvoice.getID().getValue();
			// Takes the first buyer party name; a missing name list or an empty one raises an
			// unchecked exception.
			inv.certificate = ublInvoice.getBuyerParty().getParty().getPartyName().getName().get(0).getValue();
			
			if (parties_right.size() > 1 && ublInvoice.getBuyerParty().getParty().getPartyName().getName().size() > 1)
				ublInvoice.getBuyerParty().getParty().getPartyName().getName().get(1).getValue();
			
			// The same AdminRecord instance is assigned to both the invoice and the receptor
			// party, so changes through one are seen through the other.
			if (ublInvoice.getBuyerParty().getParty().getContact() != null) {
				AdminRecord contact = new AdminRecord();
				
				if (ublInvoice.getBuyerParty().getParty().getContact().getName() != null)
					contact.file = ublInvoice.getBuyerParty().getParty().getContact().getName().getValue();
				if (ublInvoice.getBuyerParty().getParty().getContact().getElectronicMail() != null)
					contact.value = ublInvoice.getBuyerParty().getParty().getContact().getElectronicMail().getValue();
				if (ublInvoice.getBuyerParty().getParty().getContact().getTelephone() != null)
					contact.locale = ublInvoice.getBuyerParty().getParty().getContact().getTelephone().getValue();
				if (ublInvoice.getBuyerParty().getParty().getContact().getTelefax() != null)
					contact.property = ublInvoice.getBuyerParty().getParty().getContact().getTelefax().getValue();
				if (ublInvoice.getBuyerParty().getParty().getContact().getOtherCommunication() != null 
						&& ublInvoice.getBuyerParty().getParty().getContact().getOtherCommunication().size() > 0)
					contact.comment = ublInvoice.getBuyerParty().getParty().getContact().getOtherCommunication().get(0).getValue().getValue();
				
				inv.company = contact;
				if (firstParty != null) firstParty.company = contact;
			}
			
			// Buyer address parts go into a QueryUtils object, with the country code in
			// description.
			if (ublInvoice.getBuyerParty().getParty().getAddress() != null) {
				QueryUtils addr = new QueryUtils();
				if (ublInvoice.getBuyerParty().getParty().getAddress().getStreetName() != null)
					addr.name = ublInvoice.getBuyerParty().getParty().getAddress().getStreetName().getValue();
				if (ublInvoice.getBuyerParty().getParty().getAddress().getCityName() != null)
					addr.label = ublInvoice.getBuyerParty().getParty().getAddress().getCityName().getValue();
				if (ublInvoice.getBuyerParty().getParty().getAddress().getCountry().getIdentificationCode().getValue() != null)
					addr.description = ublInvoice.getBuyerParty().getParty().getAddress().getCountry().getIdentificationCode().getValue().getValue();
				if (ublInvoice.getBuyerParty().getParty().getAddress().getRegion() != null)
					addr.code = ublInvoice.getBuyerParty().getParty().getAddress().getRegion().getValue();
				if (ublInvoice.getBuyerParty().getParty().getAddress().getPostalZone() != null)
					addr.value = ublInvoice.getBuyerParty().getParty().getAddress().getPostalZone().getValue();
				inv.recipient = addr;
				if (firstParty != null) {
					// Code "ES" or "ESP" stores the address as the party's address, any other
					// non-null code stores it as the party's contact, and a null code stores
					// neither; inv.recipient holds the same instance in every case.
					if (addr.description != null && (addr.description.equals("ES") || addr.description.equals("ESP")))
						firstParty.address = addr;
					else if (addr.description != null && (!addr.description.equals("ES") && !addr.description.equals("ESP")))
						firstParty.contact = addr;
				}
			}
			
			// The party is added only after its contact and address have been attached.
			if (firstParty != null)
				inv.addParty(firstParty);
			
			// Street, city, country code and postal zone are read without null checks, so a seller
			// address lacking any of them raises an unchecked exception; only region is optional.
			if (ublInvoice.getSellerParty().getParty().getAddress() != null) {
				inv.issuer = new QueryUtils();
				inv.issuer.name = ublInvoice.getSellerParty().getParty().getAddress().getStreetName().getValue();
				inv.issuer.label = ublInvoice.getSellerParty().getParty().getAddress().getCityName().getValue();
				if (ublInvoice.getSellerParty().getParty().getAddress().getCountry().getIdentificationCode().getValue().getValue() != null)
					inv.issuer.description = ublInvoice.getSellerParty().getParty().getAddress().getCountry().getIdentificationCode().getValue().getValue();
				if (ublInvoice.getSellerParty().getParty().getAddress().getRegion() != null)
					inv.issuer.code = ublInvoice.getSellerParty().getParty().getAddress().getRegion().getValue();
				inv.issuer.value = ublInvoice.getSellerParty().getParty().getAddress().getPostalZone().getValue();
			}
		
			// Valid until. 
			try {
				if (ublInvoice.getPaymentMeans().getDuePaymentDate() != null)
					inv.validUntil = ublInvoice.getPaymentMeans().getDuePaymentDate().getValue().getTime();
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}

			try {
				if (ublInvoice.getNote() != null)
					inv.memo = ublInvoice.getNote().getValue();
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}
						
			// Each payment-means value is read in its own try, so a missing PaymentMeans element
			// skips just that field and parsing goes on.
			try {
				inv.paymentTerms = ublInvoice.getPaymentMeans().getPaymentMeansCode().getValue();
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}
			
			try {
				if (ublInvoice.getPaymentMeans().getPayeeFinancialAccount() != null)
					inv.series = ublInvoice.getPaymentMeans().getPayeeFinancialAccount().getID().getValue().toString();
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}
			
			// Only the first payment terms entry is used, and its note is read without a null
			// check.
			List<PaymentTermsType> ptt = ublInvoice.getPaymentTerms();
			
			if (ptt.size() > 0) {
				PaymentTermsType pt = ptt.get(0);
				
				if (pt != null)
					inv.lastModifiedBy = pt.getNote().getValue();
			}
			
			if (ublInvoice.getTaxTotal().size() > 0) {
				// Reads at most four subtotals of the first tax total; an index past the list end
				// throws and is caught per pass, so two subtotals give two rate bands and two
				// debug messages.
				for (int i = 0; i < 4; i++) {
					try {
						if (ublInvoice.getTaxTotal().get(0).getTaxSubTotal().get(i) != null) {
							double taxAmount =ublInvoice.getTaxTotal().get(0).getTaxSubTotal().get(i).getTaxAmount().getValue().doubleValue();
							double taxPercent =ublInvoice.getTaxTotal().get(0).getTaxSubTotal().get(i).getTaxCategory().getPercent().getValue().doubleValue();
							double taxableAmounts = ublInvoice.getTaxTotal().get(0).getTaxSubTotal().get(i).getTaxableAmount().getValue().doubleValue();
							inv.addRateBand(taxableAmounts,taxPercent,taxAmount);
							
						}
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
				}
			}
			
		
			// An IRPF entry sets surcharge from its multiplier and retention from its amount and
			// is not added as a tax entry. Every other entry is added with its charge indicator as
			// "true" or "false". A missing indicator, multiplier, amount or reason code raises an
			// uncaught exception.
			final List<AllowanceCharge> charges = new ArrayList<AllowanceCharge>(ublInvoice.getAllowanceCharge());
			
			for (AllowanceCharge ac : charges) {
				final ChargeIndicatorType cit = ac.getChargeIndicator();	
				final MultiplierFactorNumericType mfnt = ac.getMultiplierFactorNumeric();
				final AmountType amountType = ac.getAmount();
				
				final BigDecimal mnVal = mfnt.getValue();
				final BigDecimal amount = amountType.getValue();
				
				if (ac.getReasonCode().getValue().equals("IRPF")) {
					inv.surcharge = mnVal.doubleValue();
					inv.retention = amount.doubleValue();
					continue;
				}
				inv.addTaxEntry(amount.doubleValue(), String.valueOf(cit.isValue()), mnVal.doubleValue());
			}
			
			// Tax-inclusive and tax-exclusive totals are required; if either is missing the method
			// ends with an unchecked exception.
			inv.total = ublInvoice.getLegalTotal().getTaxInclusiveTotalAmount().getValue().doubleValue();
			inv.netBase = ublInvoice.getLegalTotal().getTaxExclusiveTotalAmount().getValue().doubleValue();
			
			final List<InvoiceLineType> items = new ArrayList<InvoiceLineType>(ublInvoice.getInvoiceLine());
			
			// build an item from each invoice line
			try {
				// An exception outside the inner try blocks ends the loop, keeps the items added
				// so far, and parsing continues with the seller status.
				for (int i = 0; i < items.size(); i++) {
					final org.oasis.ubl.commonaggregatecomponents.InvoiceLineType ilt = items.get(i);
					final InvoiceItem item = new InvoiceItem();
					
					// identification number for the item 
					ilt.getID().getValue();
					
					final List<OrderLineReference> lineReferences = ilt.getOrderLineReference();
					
					if (lineReferences != null && lineReferences.size() > 0) {
						final OrderLineReference lref = lineReferences.get(0);
						final OrderReferenceType ort = lref.getOrderReference();
						
						if (ort.getBuyersID() != null)
							ort.getBuyersID().getValue();
						if (ort.getSellersID() != null)
							ort.getSellersID().getValue();
					}
					
					try {
						// the quantity of item
						item.quantity = ilt.getInvoicedQuantity().getValue().doubleValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// the description of item
						item.description = ilt.getItem().getDescription().getValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					
					try {
						// code for item
						item.code = ilt.getItem().getCatalogueItemIdentification().getID().getValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// lineNote receives the unit code of the first measurement dimension, not
						// a note text.
						item.lineNote = ilt.getItem().getManufacturersItemIdentification().getMeasurementDimension().get(0).getMeasure().getMeasureUnitCode();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						ilt.getItem().getCommodityClassification().getCommodityCode().getValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// the net price of the item. Price per unit
						item.unitPrice = ilt.getBasePrice().getPriceAmount().getValue().doubleValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// the cost of the item (total)
						item.lineAmount = ilt.getLineExtensionAmount().getValue().doubleValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
				
					try {
						// netAmount receives the tax percent of the line's first tax subtotal, not
						// an amount.
						item.netAmount = ilt.getTaxTotal().get(0).getTaxSubTotal().get(0)
							.getTaxCategory().getPercent().getValue().doubleValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// Charges set total and adjustment = total / lineAmount, and allowances
						// set taxRate and taxAmount = taxRate / lineAmount. Later entries
						// overwrite earlier ones. Example: lineAmount 200 with a charge multiplier
						// of 10 gives adjustment 0.05. Double division by zero yields Infinity or
						// NaN rather than an exception.
						for (int idx = 0; idx < ilt.getAllowanceCharge().size(); idx++) {
							if ( ( (org.oasis.ubl.commonaggregatecomponents.AllowanceChargeType) ilt.getAllowanceCharge().get(idx)).getChargeIndicator().isValue() == true) {
								item.total = ( (org.oasis.ubl.commonaggregatecomponents.AllowanceChargeType)ilt.getAllowanceCharge().get(idx)).getMultiplierFactorNumeric().getValue().doubleValue();
								item.adjustment = item.total/item.lineAmount;
							}
							else {
								item.taxRate = ( (org.oasis.ubl.commonaggregatecomponents.AllowanceChargeType)ilt.getAllowanceCharge().get(idx)).getMultiplierFactorNumeric().getValue().doubleValue();
								item.taxAmount = item.taxRate/item.lineAmount;
							}
						}
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					try {
						// taxType comes from the document reference ID of the first despatch line
						// reference.
						item.taxType = ilt.getDespatchLineReference().get(0).getDocumentReference().getID().getValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					
					// unitCode is always set to the empty string.
					item.unitCode = "";
			
					try {
						// surcharge holds the line's total tax amount from its first tax total.
						item.surcharge = ((org.oasis.ubl.commonaggregatecomponents.TaxTotalType) ilt.getTaxTotal().get(0)).getTotalTaxAmount().getValue().doubleValue();
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					
					try{
						// Starts from lineAmount, subtracts taxRate when it is non-zero and adds
						// grossAmount when it is non-zero. Example: lineAmount 100, taxRate 10 and
						// grossAmount 0 give retention 90.
						if(new Double(item.taxRate).doubleValue()!=0 && new Double(item.grossAmount).doubleValue()!=0)
							{item.retention = item.lineAmount - item.taxRate + item.grossAmount;}
						else if(new Double(item.taxRate).doubleValue()!=0) {item.retention = item.lineAmount - item.taxRate;}
						else if(new Double(item.grossAmount).doubleValue()!=0) {item.retention = item.lineAmount + item.grossAmount;}
						else {item.retention = item.lineAmount;}
					}catch(Exception ex){
						logger.debug(ex.getMessage());
					}
					try {
						// Recomputed for every line from the final taxRate, including lines with
						// no allowance entries.
						item.taxAmount = item.taxRate/item.lineAmount;
					} catch (Exception ex) {
						logger.debug(ex.getMessage());
					}
					
					// The item is added even when some of its fields were skipped above.
					inv.addItem(item);
				}
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}
			
			// Status
			if (ublInvoice.getSellerParty().getParty().getPartyIdentification() != null
					&& ublInvoice.getSellerParty().getParty().getPartyIdentification().size() > 0)
				inv.status = ((PartyIdentificationType) ublInvoice.getSellerParty().getParty().getPartyIdentification().get(0)).getID().getValue();
			
			// Sequence
			if (ublInvoice.getSellerParty().getParty().getPartyName() != null
					&& ublInvoice.getSellerParty().getParty().getPartyName().getName().size() > 0)
				inv.sequence = ((NameType) ublInvoice.getSellerParty().getParty().getPartyName().getName().get(0)).getValue();
			
			// Delivery mode. 
			if (ublInvoice.getInvoiceTypeCode() != null && ublInvoice.getInvoiceTypeCode().getValue() != null 
					&& ublInvoice.getInvoiceTypeCode().getValue().equals("384")) {
				// deliveryType is set only for type code "384"; for any other code it keeps its
				// default.
				inv.deliveryType = ublInvoice.getInvoiceTypeCode().getValue();
			}
		} catch (JAXBException ex) {
			// The partly built Invoice2 is discarded, and the caller gets null instead.
			logger.error2("", ex);
			return null;
		} catch (ParserConfigurationException ex) {
			logger.error2("", ex);
			return null;
		} catch (SAXException ex) {
			logger.error2("", ex);
			return null;
		}
		
		return inv;
	}
	
}
