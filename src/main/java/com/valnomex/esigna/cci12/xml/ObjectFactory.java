/*
 * Gives JAXB one no-argument factory method per type of the e-invoice, each returning a new empty
 * bean. Marked @XmlRegistry, so a JAXB context built for this package finds it and through it
 * reaches every class listed. Callers can also use it to build a tree by hand: create the root,
 * then create each part and attach it with the setters or by adding to the lists.
 */
package com.valnomex.esigna.cci12.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the AEAT-CCI 1.2 e-invoice, and names them for a JAXB context of this package.
 */
@XmlRegistry
public class ObjectFactory {

	public EFacturaAEATCCI createEFacturaAEATCCI() {
		return new EFacturaAEATCCI();
	}

	public CabeceraType createCabeceraType() {
		return new CabeceraType();
	}

	public LoteType createLoteType() {
		return new LoteType();
	}

	public ImporteType createImporteType() {
		return new ImporteType();
	}

	public SujetosType createSujetosType() {
		return new SujetosType();
	}

	public EmpresaType createEmpresaType() {
		return new EmpresaType();
	}

	public IdentificacionFiscalType createIdentificacionFiscalType() {
		return new IdentificacionFiscalType();
	}

	/**
	 * A person is either natural or legal, and EmpresaType holds one field for each kind.
	 */
	public PersonaFisicaType createPersonaFisicaType() {
		return new PersonaFisicaType();
	}

	public PersonaJuridicaType createPersonaJuridicaType() {
		return new PersonaJuridicaType();
	}

	public DireccionType createDireccionType() {
		return new DireccionType();
	}

	public DireccionExtranjeroType createDireccionExtranjeroType() {
		return new DireccionExtranjeroType();
	}

	public CentrosType createCentrosType() {
		return new CentrosType();
	}

	public CentroType createCentroType() {
		return new CentroType();
	}

	public DatosContactoType createDatosContactoType() {
		return new DatosContactoType();
	}

	public FacturasType createFacturasType() {
		return new FacturasType();
	}

	public FacturaType createFacturaType() {
		return new FacturaType();
	}

	public CabeceraFacturaType createCabeceraFacturaType() {
		return new CabeceraFacturaType();
	}

	public EmisionFacturaType createEmisionFacturaType() {
		return new EmisionFacturaType();
	}

	public ImpuestosType createImpuestosType() {
		return new ImpuestosType();
	}

	public ImpuestoType createImpuestoType() {
		return new ImpuestoType();
	}

	public TotalesFacturaType createTotalesFacturaType() {
		return new TotalesFacturaType();
	}

	public DescuentosType createDescuentosType() {
		return new DescuentosType();
	}

	public DescuentoType createDescuentoType() {
		return new DescuentoType();
	}

	public CargosType createCargosType() {
		return new CargosType();
	}

	public CargoType createCargoType() {
		return new CargoType();
	}

	public DetallesType createDetallesType() {
		return new DetallesType();
	}

	public DetalleType createDetalleType() {
		return new DetalleType();
	}

	/**
	 * One notes type serves both the invoice lines and the invoice-wide additional data.
	 */
	public ObservacionesType createObservacionesType() {
		return new ObservacionesType();
	}

	public VencimientosType createVencimientosType() {
		return new VencimientosType();
	}

	public VencimientoType createVencimientoType() {
		return new VencimientoType();
	}

	public CuentaType createCuentaType() {
		return new CuentaType();
	}

	public DatosAdicionalesType createDatosAdicionalesType() {
		return new DatosAdicionalesType();
	}
}
