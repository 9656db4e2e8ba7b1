-- Schema of the 006 data access layer for MariaDB / MySQL.
-- Load it into an empty database:  mariadb -u esigna -p esigna < 006_esigna/sql/schema.sql
-- Table and column names are those the statement files (<TABLE_NAME>.xml beside each DAO) use;
-- columns are named as the lower-case constants of the records.

-- Settings kept in the database (005 PropertiesManager through PropertiesDAOGeneric)
create table properties (
  id int auto_increment primary key,
  fichero varchar(255) not null,
  idioma varchar(10),
  propiedad varchar(255) not null,
  valor text,
  comment varchar(1000),
  contador int,
  config_por_cliente int
);

-- Id generator of the DAOs that ask daoGeneric.getMAXRecord(beanName) (value = last id given)
create table secuences (
  idorg int,
  beanname varchar(255) not null,
  value int not null,
  primary key (beanname, idorg)
);

-- Users, organisations and accounts -------------------------------------------------------------

create table address (
  idaddress int primary key,
  addressname varchar(255),
  cp varchar(10),
  localidad varchar(255),
  idprovincia int,
  region varchar(255),
  idpais varchar(3),
  guid varchar(64),
  idaccion varchar(1)
);

create table auditoriaacceso (
  iduser int,
  cerx509b64 text,
  fec_solicitud datetime
);

create table clientaccounts (
  idclientaccounts int primary key,
  username varchar(255),
  pwd varchar(255),
  active int,
  fecbaja datetime,
  idusertype int,
  organization int,
  idpadron int,
  idtercero int,
  guid varchar(64),
  idaccion varchar(1)
);

create table contact (
  idcontact int primary key,
  name varchar(255),
  cargo varchar(255),
  departament varchar(255),
  phonenumber varchar(50),
  extension varchar(20),
  mobilephone varchar(50),
  mobileperson varchar(50),
  fax varchar(50),
  email varchar(255),
  web varchar(255),
  observation varchar(1000),
  nif varchar(20),
  fecha_baja datetime,
  invoice int,
  catalogo int,
  active int default 1,
  guid varchar(64),
  idaccion varchar(1)
);

create table directoryorganization (
  iddirectoryorganization int primary key,
  idorganization int,
  cif varchar(20),
  name varchar(255),
  idmainaddress int
);

create table directory (
  idcontacto int primary key,
  iddirectoryorganization int,
  idorganizationgroup int,
  idusertype int,
  idclientaccounts int,
  idcontact int,
  inline int,
  idstate int
);

create table invitadouser (
  idinvitado int primary key,
  idusertype int,
  iduser int,
  name varchar(255)
);

create table organizations (
  idorganization int primary key,
  name varchar(255),
  cif varchar(20),
  idpais varchar(3),
  idadmin int,
  active int default 1,
  fecbaja datetime,
  idsocialaddress int,
  idofficeaddress int,
  pathlogo varchar(255),
  pf int,
  fecprocessed datetime
);

create table users (
  iduser int primary key,
  idaddress int,
  idusertype int,
  idclientaccounts int,
  name varchar(255),
  surname varchar(255),
  cerx509b64 text,
  email varchar(255),
  pathphoto varchar(255),
  idorganization int,
  active int,
  idpais varchar(3),
  nif varchar(20),
  departamento varchar(255),
  revocado int,
  fecalta datetime,
  fecbaja datetime,
  telefono varchar(50),
  ref varchar(255),
  idpassword int,
  idca int,
  signdesatend int default 0,
  pathfirma varchar(255),
  idfirm int,
  codeusu varchar(50),
  codecon varchar(50)
);

create table activedirectory (
  iduser int primary key,
  aduo varchar(255),
  adcompany varchar(255),
  adjob varchar(255),
  admail varchar(255),
  addepartment varchar(255),
  adname varchar(255)
);

create table usersaccess (
  nif varchar(20),
  cert_ca varchar(255),
  idorg int,
  fecha_alta datetime,
  fecha_baja datetime
);

create table usersconfig (
  iduser int primary key,
  idservice int,
  idserviceview int,
  maxsize float,
  size float,
  inline int,
  init_estadillo datetime,
  maxshare float,
  sizeshare float,
  iddoc int,
  idshare int
);

create table users_organizationgroup (
  idorganizationgroup int,
  iduser int,
  primary key (idorganizationgroup, iduser)
);

create table admin (
  idadmin int primary key,
  idorg int,
  fecalta datetime
);

create table adminorg (
  idadmin int,
  idorg int,
  primary key (idadmin, idorg)
);

create table superadmin (
  idadmin int,
  idorg int,
  fecalta datetime
);

create table country (
  idcountry varchar(3) primary key,
  name varchar(255)
);

create table region (
  idregion int primary key,
  idcountry varchar(3),
  name varchar(255)
);

create table userguest (
  id int primary key,
  iduser int,
  fecini datetime,
  fecfin datetime,
  idorganization int
);

-- Access control: organisation groups, roles, services and views -------------------------------

create table aclintegration (
  id int primary key,
  descrip varchar(255),
  clase varchar(255),
  active int
);

create table grouptype (
  idgrouptype int primary key,
  idorganization int,
  name varchar(255),
  tipo varchar(50),
  parent int,
  description varchar(1000),
  fecalta datetime,
  ref varchar(255)
);

create table masterrol (
  idrol int,
  idgrouptype int,
  name varchar(255),
  descripcion varchar(1000),
  primary key (idrol, idgrouptype)
);

create table organizationgroup (
  idorganizationgroup int primary key,
  idorganization int,
  idgrouptype int,
  name varchar(255),
  folder int,
  parent int,
  description varchar(1000),
  fecalta datetime,
  dn varchar(255),
  ref varchar(255),
  codigo varchar(50),
  idbook int
);

create table rol (
  idorganizationgroup int,
  idrol int,
  name varchar(255),
  id int,
  primary key (idorganizationgroup, idrol)
);

create table rol_users (
  iduser int,
  rol_idrol int,
  idorganizationgroup int,
  primary key (iduser, rol_idrol, idorganizationgroup)
);

create table rol_contactprovider (
  idcontact int,
  idrol int,
  idprovider int,
  idorganizationgroup int
);

create table rolactorid (
  actorid varchar(255),
  actorname varchar(255),
  definition int,
  idrol int,
  idorganizationgroup int,
  actoridtype int,
  rolname varchar(255),
  iniciar_exp int,
  idswimlane int
);

create table service (
  idservice int primary key,
  name varchar(255),
  webapp varchar(255)
);

create table service_organizations (
  idservice int,
  idorganization int,
  primary key (idservice, idorganization)
);

create table serviceview (
  idserviceview int,
  idservice int,
  name varchar(255),
  url varchar(255),
  ord int,
  definition int,
  class varchar(255),
  urlgwt varchar(255),
  is_gwt int,
  parent int,
  primary key (idservice, idserviceview)
);

create table serviceview_rol (
  idservice int,
  idserviceview int,
  idrol int,
  idorganizationgroup int,
  primary key (idservice, idserviceview, idrol, idorganizationgroup)
);

create table serviceview_rol_action (
  idrol int,
  idorganizationgroup int,
  idservice int,
  idserviceview int,
  idbutton varchar(255),
  denied int
);

create table viewtext (
  idioma varchar(5),
  idservice int,
  idserviceview int,
  text varchar(255),
  primary key (idioma, idservice, idserviceview)
);

-- Logon tickets ---------------------------------------------------------------------------------

create table logonticket (
  idticket varchar(64) primary key,
  iduser int,
  fhalta datetime,
  fhclose datetime,
  fhlastaction datetime
);

create table logonticketlog (
  idticket varchar(64),
  fhalta datetime,
  caller_identifier varchar(255)
);

-- Documents, actions and document keys ----------------------------------------------------------

create table document (
  iddocument int primary key,
  iduser int,
  iddocumenttype varchar(10),
  idservicedocument int,
  originpath varchar(1000),
  creationdate datetime,
  idprocess int,
  fecbaja datetime
);

create table actiontype (
  idactiontype varchar(1) primary key,
  description varchar(255)
);

insert into actiontype (idactiontype, description) values
  ('A', 'Guardado en local'), ('B', 'Enviado por correo'), ('C', 'Enviado a usuario'),
  ('D', 'Guardado en servidor'), ('E', 'Guardado en servidor sin firmar'), ('F', 'Documento recibido'),
  ('G', 'Documento verificado'), ('H', 'Firma recibida'), ('I', 'Copia de factura'),
  ('J', 'Acceso de cliente'), ('K', 'Adjunto cifrado'), ('L', 'Reenviado por correo'),
  ('M', 'Guardado en servidor sin firmar (proveedor)'), ('N', 'Guardado en servidor (proveedor)'),
  ('O', 'Firma recibida (proveedor)'), ('Q', 'Factura correctiva'), ('R', 'Factura rechazada'),
  ('S', 'Factura correctiva (proveedor)'), ('T', 'Borrado (proveedor)'), ('U', 'Adjunto recibido (proveedor)');

create table action (
  idaction int primary key,
  iddocument int,
  idactiontype varchar(1),
  finalpath varchar(1000),
  readed int,
  iduser int,
  mailto varchar(1000),
  creationdate datetime,
  subject varchar(255),
  body text,
  iddestuser int,
  idsenduser int,
  sendcipher int
);

create table userdocument (
  iduserdocument int primary key,
  iddocument int,
  title varchar(255),
  description varchar(1000)
);

create table documentcip (
  iddocument int,
  iduser int,
  iduser_cipher int,
  dockey text,
  fecciphed datetime,
  guid varchar(64),
  orden int default 0
);

create table servicedocstore (
  idservice int,
  idserviceview int,
  path varchar(1000),
  windocstore int
);

-- Workflow: process bookkeeping on the jBPM 3 tables (only the columns the statements use) ------

create table jbpm_processdefinition (
  id_ bigint primary key,
  name_ varchar(255),
  version_ int
);

create table jbpm_processinstance (
  id_ bigint primary key,
  processdefinition_ bigint,
  roottoken_ bigint,
  start_ datetime,
  end_ datetime
);

create table jbpm_node (
  id_ bigint primary key,
  name_ varchar(255),
  description_ varchar(4000),
  processdefinition_ bigint
);

create table jbpm_token (
  id_ bigint primary key,
  processinstance_ bigint,
  node_ bigint,
  parent_ bigint,
  start_ datetime,
  end_ datetime
);

create table jbpm_taskinstance (
  id_ bigint primary key,
  name_ varchar(255),
  description_ varchar(4000),
  actorid_ varchar(255),
  create_ datetime,
  end_ datetime,
  token_ bigint,
  procinst_ bigint
);

create table jbpm_byteblock (
  processfile_ bigint,
  bytes_ blob,
  index_ int,
  primary key (processfile_, index_)
);

create table user_process (
  idprocess int primary key,
  iduser int,
  processinstance_ bigint,
  definition bigint,
  idorganizationgroup int,
  idorganization int,
  owner int,
  transitionlast varchar(255),
  data text,
  asunto varchar(1000),
  active int default 1
);

create table procedimiento (
  idproc int primary key,
  iduser int,
  idprocess int,
  fecha_solicitud datetime,
  titulo varchar(255),
  proveedor varchar(255),
  concurso int,
  precio decimal(15,2)
);

create table service_report (
  idreport int,
  idservice int,
  name varchar(255),
  class varchar(255),
  org int,
  sqlcollection int,
  primary key (idservice, idreport)
);

create table duedateconf (
  idconf int primary key,
  definitionid varchar(50),
  initstatenode int,
  endstatenode int,
  ndays int,
  ambarday int,
  habiles int
);

create table processduedate (
  idprocess int primary key,
  idconf int,
  duedate datetime,
  processduedate datetime
);

create table wfdefidmanager (
  definitionid int primary key,
  manager varchar(255),
  idservice int,
  isnewmodel int,
  idformtag int,
  codigo varchar(50),
  idexptype int,
  fecha_deploy datetime,
  version int,
  bloqueado int,
  tipo int,
  relacion int,
  duracion int,
  tipo_duracion int,
  genera_exp_auto int
);

create table wfdelegations (
  iddelegation int primary key,
  iduser int,
  definitionid int,
  actorid varchar(255),
  fecini datetime,
  fecfin datetime,
  active int,
  iduserdel int,
  creationdate datetime,
  idorgconcejalia int
);

create table wftaskdelegation (
  taskinstanceid bigint,
  swimlane varchar(255),
  iduserdelegated int,
  delegationdate datetime,
  iduseradmin int,
  primary key (taskinstanceid, swimlane)
);

-- E-invoicing -----------------------------------------------------------------------------------

create table invoicestate (
  idinvoicestate varchar(3) primary key,
  name varchar(255),
  icon varchar(255),
  description varchar(255),
  thirdstatusrange varchar(255),
  orden int
);

insert into invoicestate (idinvoicestate, name, orden) values
  ('DRF', 'Borrador', 1), ('NEW', 'Nueva', 2), ('SGN', 'Firmada', 3), ('SND', 'Enviada', 4),
  ('RSD', 'Reenviada', 5), ('RXD', 'Recibida', 6), ('REC', 'Rectificativa', 7), ('REJ', 'Rechazada', 8),
  ('DEL', 'Borrada', 9), ('FIN', 'Circuito finalizado', 10), ('CAN', 'Circuito cancelado', 11),
  ('CON', 'Contabilizada', 12);

create table invoice (
  idinvoice int primary key,
  iddocument int,
  client_idorganization int,
  client_cif varchar(20),
  invoiceyear int,
  invoicenum varchar(50),
  invoicedate datetime,
  idinvoicestate varchar(3),
  totalammount decimal(15,2),
  invoiceduedate datetime,
  invoicecenter varchar(255),
  idprovider int,
  provider_cif varchar(20),
  invoiceserial varchar(50),
  ocr varchar(255),
  client_centre_codcentro varchar(50),
  idrectificativa int,
  idannotation varchar(50),
  date_annotation datetime,
  idannotation_rec varchar(50),
  date_annotation_rec datetime,
  iddocversion varchar(50),
  idcircuito int,
  idorganizationgroup_circuito int,
  idinstancia_circuito int,
  motivo_circuito varchar(1000),
  fecbaja datetime
);

create table masterseries (
  serie varchar(50),
  descripcion varchar(255),
  idorganization int,
  fec_alta datetime,
  fec_baja datetime,
  idprovider int,
  rectificativa int default 0
);

create table masterinvoicetype (
  idtype int primary key,
  descripcion varchar(255)
);

create table masterstateaction (
  id int primary key,
  idinvoicestate varchar(3),
  idactiontype varchar(1)
);

create table invoicetypetaxexemption (
  id int,
  idioma varchar(5),
  descripcion varchar(255),
  primary key (id, idioma)
);

create table invoicetypetaxnosubject (
  id int,
  idioma varchar(5),
  descripcion varchar(255),
  primary key (id, idioma)
);

create table paymentmethod (
  idpaymentmethod int primary key,
  name varchar(255)
);

create table efacformat (
  idformat varchar(20) primary key,
  description varchar(255),
  active int
);

create table senddatatype (
  idsenddatatype int primary key,
  name varchar(255),
  active int
);

create table senddata (
  idsenddata int primary key,
  idefacformat varchar(20),
  idesignauser int,
  idaddress int,
  idsenddatatype int,
  idclientaccount int,
  email varchar(255),
  monthday int,
  sendhour datetime,
  att varchar(255),
  guid varchar(64),
  idaccion varchar(1)
);

create table invoicemails (
  idcorreo int auto_increment primary key,
  idinvoice varchar(20),
  iddocument varchar(20),
  date_send datetime,
  destinatarios varchar(1000),
  asunto varchar(255),
  texto text
);

create table attachedtype (
  type varchar(20) primary key,
  name varchar(255)
);

create table attached (
  idattached int primary key,
  iddocument int,
  nombre_fichero varchar(255),
  finalpath varchar(1000),
  description varchar(1000),
  tamanyo double,
  fecha_alta datetime,
  iddocversion varchar(50),
  type varchar(20)
);

create table docattached (
  iddocinvoice int,
  iddocattached int,
  primary key (iddocinvoice, iddocattached)
);

create table cuenta (
  idcuenta int primary key,
  idorganization int,
  alias varchar(255),
  banco varchar(255),
  codentidad varchar(4),
  codsucursal varchar(4),
  digcontrol varchar(2),
  numcuenta varchar(20),
  fecalta datetime
);

create table cuentaaddress (
  codentidad varchar(4),
  idorganization int,
  codsucursal varchar(4),
  idaddress int,
  primary key (codentidad, idorganization, codsucursal)
);

create table cuentaprovider (
  id int primary key,
  idcuenta int,
  idprovider int
);

create table aspinvoicesecuence (
  serie varchar(50),
  year int,
  invoicenum int,
  primary key (serie, year)
);

-- order lines read from the SAP source (pool DB_pool, by default this same database)
create table zstrposfact (
  cif varchar(20),
  ebeln varchar(20),
  ebelp varchar(10),
  tax_code varchar(10),
  cantidad_linea decimal(15,3),
  importe_linea decimal(15,2),
  texto_linea varchar(1000)
);

-- Invoice clients and client centres ------------------------------------------------------------

create table client (
  organizations_idorganization int,
  cif varchar(20),
  idsendaddress int,
  idusertype int,
  idpaymentmethod int,
  idsenddata int,
  idclienttype int,
  idcontact int,
  idmainaddress int,
  name varchar(255),
  vencimiento int,
  paymentday int,
  videoconferencia int,
  ftcontractnumber varchar(50),
  ftdate datetime,
  ftactive int,
  fecha_baja datetime,
  language varchar(5),
  guid varchar(64),
  idaccion varchar(1),
  primary key (organizations_idorganization, cif)
);

create table clientcentres (
  idaddress int,
  idclient varchar(20),
  idorganization int,
  idcentro int,
  name varchar(255),
  codcentro varchar(50),
  idcontactresp int,
  fecha_baja datetime,
  descripcion varchar(1000),
  rolcentro varchar(50),
  primary key (idclient, idorganization, idcentro)
);

create table clientcentrescircuito (
  idclient varchar(20),
  idorganization int,
  idcentro int,
  idcircuito int,
  idorgcircuito int,
  namecircuito varchar(255),
  predeterminado int
);

create table clientcentrescontact (
  idcentro int,
  idclient varchar(20),
  idorganization int,
  idcontact int
);

create table contactclient (
  guid varchar(64),
  idcontact int
);

create table invoicetypeclient (
  guid varchar(64),
  idtype int,
  guid2 varchar(64),
  idaccion varchar(1)
);

create table mastercentreroltype (
  id varchar(20) primary key,
  name varchar(255)
);

-- client with its address, contact and sending data, as the client finders return it
create view client_view as
select c.*, a.cp, a.localidad, a.addressname, a.idpais, a.idprovincia, co.email, co.phonenumber phone,
  sd.idefacformat, sd.idefacformat facformat, sd.email emailaccount,
  case when c.fecha_baja is null then 1 else 0 end active
from client c
left join address a on a.idaddress = c.idmainaddress
left join contact co on co.idcontact = c.idcontact
left join senddata sd on sd.idsenddata = c.idsenddata;

-- invoice with its state, document, client and provider names, as the invoice finders return it
create view invoice_view as
select i.*, s.name invoicestatename, s.icon invoicestateicon, d.creationdate, d.originpath, d.iddocumenttype,
  c.name, p.name provname, p.cif provcif, cc.name client_centre_name
from invoice i
left join invoicestate s on s.idinvoicestate = i.idinvoicestate
left join document d on d.iddocument = i.iddocument
left join client c on c.organizations_idorganization = i.client_idorganization and c.cif = i.client_cif
left join organizations p on p.idorganization = i.idprovider
left join clientcentres cc on cc.idorganization = i.client_idorganization and cc.idclient = i.client_cif
  and cc.codcentro = i.client_centre_codcentro;

-- Video conferencing contacts -------------------------------------------------------------------

create table contactosvideo (
  idcontacto int,
  iduser int,
  active int
);

-- Project permissions of CRM contacts ------------------------------------------------------------

create table brp_permission (
  idproject int,
  idcrmcontact int
);

-- Organisation groups of a type, for the organisation-group screens (GAASS)
create procedure GAASS_GET_ORGGROUPS_BY_TYPE(in p_idgrouptype int, in p_fecha varchar(20), in p_iduser int, in p_idioma varchar(5))
  select og.*, coalesce(v.text, g.name) nametype, p.name parentname
  from organizationgroup og
  inner join grouptype g on g.idgrouptype = og.idgrouptype
  left join organizationgroup p on p.idorganizationgroup = og.parent
  left join viewtext v on v.idservice = 0 and v.idserviceview = g.idgrouptype and v.idioma = p_idioma
  where og.idgrouptype = p_idgrouptype
  and (p_fecha is null or og.fecalta is null or og.fecalta <= str_to_date(p_fecha, '%d/%m/%Y'))
  and (p_iduser is null or og.idorganizationgroup in (select idorganizationgroup from users_organizationgroup where iduser = p_iduser))
  order by og.name;

-- SaaS tariffs, offers, contracts, usage counters and sign-up requests --------------------------

create table aspdiagnostic (
  iddiag int primary key,
  idadmin int,
  idorg int,
  iduser int,
  estado int,
  checklist varchar(1000),
  fecalta datetime,
  fecmod datetime,
  fecprocessed datetime,
  fecactivation datetime,
  fecrejectind datetime,
  fecrejectchamber datetime,
  complete int,
  active int,
  orgname varchar(255),
  orgcif varchar(20),
  orgmail varchar(255),
  idaddress int,
  idsocialaddress int,
  logo varchar(255),
  username varchar(255),
  usersurname varchar(255),
  usernif varchar(20),
  usercargo varchar(255),
  usermail varchar(255),
  usertel varchar(50),
  userfax varchar(50),
  idcontrato int,
  ccc varchar(30),
  motivos varchar(1000),
  certemitido varchar(50),
  pago int,
  contrato int,
  atencion datetime,
  pyme int,
  feccgestion datetime,
  exportado int,
  fecexportado datetime,
  facturado int,
  fecfacturado datetime,
  numfactura int
);

create table aspdiagnosticaudit (
  idaudit int primary key,
  iddiag int,
  iduser int,
  fecha datetime,
  idstate int
);

create table contratoservicios (
  idcontrato int primary key,
  idcontratotype int,
  iduser int,
  iddocument int,
  fecalta datetime,
  fecbaja datetime,
  fecmod datetime,
  fecini datetime,
  fecfin datetime
);

create table tarifas (
  idtarifa int primary key,
  tarifa int
);

create table tarifascontrato (
  idtarifa int,
  idcontrato int,
  descuento int,
  recargo int,
  primary key (idtarifa, idcontrato)
);

create table products (
  idproduct int primary key,
  name varchar(255),
  sign int,
  dirdemo varchar(255)
);

create table mvservicios (
  tipo int primary key,
  nombre varchar(255),
  descripcion varchar(1000),
  activo int
);

create table asptipotarifa (
  idtipo int primary key,
  descripcion varchar(255)
);

create table asptarifa (
  idtarifa int primary key,
  tarifa decimal(15,2),
  tipo int,
  descripcion varchar(255),
  cantidad decimal(15,2),
  unidad varchar(50),
  condiciones varchar(1000),
  fecha_alta datetime,
  fecha_baja datetime,
  publicacion int
);

create table asppaquete (
  idpaquete int,
  tarifa int,
  descripcion varchar(255),
  condiciones varchar(1000),
  primary key (idpaquete, tarifa)
);

create table asptarifapaquete (
  idpaquete int,
  idtarifa int,
  primary key (idpaquete, idtarifa)
);

create table aspoferta (
  idoferta int,
  idtarifa int,
  descripcion varchar(255),
  descuento decimal(15,2),
  idcamara int,
  fec_inicio datetime,
  fec_fin datetime,
  fec_alta datetime,
  fec_baja datetime,
  condiciones varchar(1000),
  primary key (idoferta, idtarifa, idcamara)
);

create table aspcontrato (
  idcontrato int,
  idcontratopadre int,
  idorganization int,
  idcontratotype int,
  numeracion varchar(50),
  fec_inicio datetime,
  fec_fin datetime,
  fec_alta datetime,
  fec_baja datetime,
  descuento decimal(15,2),
  fec_ini_desc datetime,
  fec_fin_desc datetime,
  solicitud varchar(255),
  contrato varchar(255),
  primary key (idcontrato, idorganization)
);

create table aspservicioscontratados (
  id int primary key,
  idcontrato int,
  iddiag int,
  idtarifa int,
  idoferta int,
  idpaquete int,
  cantidad int
);

create table aspsolicitud (
  idsolicitud int,
  idcontrato int,
  idorganization int,
  idtarifa int,
  idoferta int,
  fecha_solicitud datetime,
  fecha_activacion datetime,
  fecha_rechazada datetime,
  estado int,
  primary key (idsolicitud, idcontrato, idorganization)
);

create table aspcontadores (
  id int primary key,
  idtipotarifa int,
  idorganization int,
  idcamara int,
  contador decimal(15,2),
  total decimal(15,2),
  fec_inicio datetime,
  fec_fin datetime
);

-- OCSP responders: services, CAs, configuration, client certificates, contracts and tariffs -----

create table ocspservice (
  idservice int primary key,
  alias varchar(255),
  dbserver varchar(255),
  dbname varchar(255),
  dbpuerto int,
  dbuser varchar(255),
  dbpass varchar(255),
  tomcaturl varchar(255)
);

create table ocspca (
  idca int primary key,
  cn varchar(255),
  certificate text,
  uso int,
  conexion varchar(255),
  `table` varchar(255),
  namecolumnstatus varchar(255),
  namecolumnserial varchar(255),
  revocationstates varchar(255),
  validationstates varchar(255),
  crl1 varchar(1000),
  crl2 varchar(1000),
  data1 int,
  data2 int
);

create table ocspcaservice (
  idca int,
  idservice int,
  primary key (idca, idservice)
);

-- also the table a responder keeps in its own database (DataBaseManager reads it by position)
create table ocsp_configuration (
  idservice int primary key,
  checkaccess int,
  digestalg varchar(50),
  signingalg varchar(50),
  mastercert text,
  keystore varchar(1000),
  hsmslot int,
  hsmtype varchar(50),
  hsmlabel varchar(255),
  passhsm varchar(255),
  p12cert varchar(1000),
  passp12 varchar(255)
);

create table clientcert (
  idclientcert int primary key,
  idorganization int,
  cif varchar(20),
  idclienttype int,
  tipo int,
  ca varchar(255),
  serial varchar(100),
  fecalta datetime,
  fecbaja datetime,
  motivobaja varchar(255)
);

create table tarifa (
  idtarifa int primary key,
  code varchar(50),
  alta_price double,
  unit_price double,
  request_numberof int,
  bono_price double,
  vigencia_periode int,
  exceeded_price double,
  descuento int,
  descuento_hasta int,
  paymentmethod int,
  baja_date datetime
);

create table ocspcontrato (
  idcontrato int primary key,
  organizations_idorganization int,
  cif varchar(20),
  idtarifa int,
  contratotype int,
  automatic_renovation int,
  inicio_date datetime,
  expires_date datetime,
  baja_date datetime,
  descuento double,
  recargo double
);

create table usertype (
  idusertype int primary key,
  description varchar(255),
  tablename varchar(255)
);

-- OCSP requests and responses (times in milliseconds)
create table auditoria (
  idrequest int auto_increment primary key,
  protocolo varchar(20),
  ip varchar(50),
  timerequest bigint,
  timeresponse bigint,
  request text,
  response text,
  responsetype int,
  cif varchar(20),
  idorg varchar(20),
  idclienttype varchar(20),
  certificado text,
  cliente varchar(255)
);

create table auditoriacertificado (
  idcert int auto_increment primary key,
  idrequest int,
  serial varchar(100),
  estado varchar(20),
  requestdate datetime
);

-- EJBCA tables (only the columns the records use)
create table cadata (
  caid int primary key,
  name varchar(255),
  subjectdn varchar(255),
  status int,
  expiretime decimal(20,0),
  data text,
  idorganizationgroup int
);

create table certificateprofiledata (
  certificateprofileid int primary key,
  caid int,
  raid int,
  certificateprofilename varchar(255),
  data text,
  markedasrecoverable int,
  markedasauth int
);

create table keyrecoverydata (
  certsn varchar(100),
  issuerdn varchar(255),
  username varchar(255),
  markedasrecoverable int,
  keydata text,
  primary key (certsn, issuerdn)
);

-- Audit, logging, error reports, backups and application versions -------------------------------

create table autypeevent (
  idtypeevent int primary key,
  descripcion varchar(255),
  mostrar int
);

create table aulogevent (
  idlogevent int primary key,
  name varchar(255),
  typeevent int,
  idservice int
);

create table auprocess (
  idproceso int primary key,
  iduser int,
  idorg int,
  idservice int,
  idlogevent int,
  creationdate datetime,
  comment varchar(4000),
  identificador varchar(255)
);

create table auprocesslog (
  idprocesslog int primary key,
  idproceso int,
  idlogevent int,
  creationdate datetime,
  comment varchar(4000)
);

create table copiaseguridad (
  idbackup int,
  iduser int,
  idorg int,
  fecha_creaccion datetime,
  fichero varchar(1000),
  primary key (idbackup, iduser, idorg)
);

create table errorreport (
  id int primary key,
  idorg int,
  iduser int,
  os varchar(255),
  jre_version varchar(50),
  creationdate datetime,
  trace text
);

create table logevent (
  idlogevent int primary key,
  name varchar(255),
  isuserevent int
);

create table procesos (
  idproceso int primary key,
  iduser int,
  idservice int
);

create table processlog (
  idprocesslog int primary key,
  idproceso int,
  idlogevent int,
  creationdate datetime,
  comment varchar(4000)
);

create table version (
  aplicacion varchar(100),
  version varchar(50),
  actualizacion varchar(1000),
  archivo varchar(1000),
  cerrada int,
  fecha datetime,
  primary key (aplicacion, version)
);

-- Batch signer and consumer platform: configuration, signed-file audit and events ---------------

create table batch_configuracion (
  nombrecola varchar(255),
  rutaficherosfirmados varchar(1000),
  directoriosmonitorizados varchar(4000),
  maxthreadsfirma int,
  intervalofirma int,
  extensionficherofirma varchar(20),
  sobreescribirfirma int,
  timeoutaccesodenegadofirma int,
  monitorizarficherosocultos int,
  intervaloreplicacion int,
  urlws varchar(1000),
  extexcluidas varchar(1000),
  saveauditoria int,
  watcherhistoric int
);

insert into batch_configuracion (nombrecola, maxthreadsfirma, intervalofirma, extensionficherofirma, sobreescribirfirma,
  timeoutaccesodenegadofirma, monitorizarficherosocultos, intervaloreplicacion, saveauditoria, watcherhistoric)
  values ('firma', 2, 60, '.p7s', 0, 30, 0, 300, 1, 0);

create table batch_auditoria (
  guid varchar(64) primary key,
  fecha datetime,
  fichero varchar(1000),
  estado varchar(20),
  descripcion varchar(1000),
  `blob` longblob
);

create table batch_eventos (
  guid varchar(64) primary key,
  servicio varchar(255),
  fecha datetime,
  tipoevento varchar(20),
  descripcion varchar(4000)
);

create table platform_configuration (
  directoriomaestros varchar(1000),
  directorioaplicacion varchar(1000),
  directoriousuario varchar(1000),
  carpetaentrada varchar(1000),
  carpetasalida varchar(1000),
  dominio varchar(255),
  urlws varchar(1000)
);

insert into platform_configuration (dominio) values ('localhost');

create table aplicacion (
  idaplicacion varchar(50) primary key,
  descripcion varchar(255)
);

create table aplicacion_permiso (
  idaplicacion varchar(50),
  username varchar(255)
);

-- Employment contracts and time clock -----------------------------------------------------------

create table contratotype (
  idcontratotype int primary key,
  idorganization int,
  name varchar(255),
  duracion int,
  idcategoria int,
  diasmes decimal(5,2),
  laborable int
);

create table contrato (
  idcontrato int primary key,
  idcontratotype int,
  iduser int,
  fecalta datetime,
  fecbaja datetime,
  fecmod datetime,
  fecini datetime,
  fecfin datetime,
  idcategoriaprof int,
  diasdisp int,
  lunes decimal(5,2),
  martes decimal(5,2),
  miercoles decimal(5,2),
  jueves decimal(5,2),
  viernes decimal(5,2),
  sabado decimal(5,2),
  domingo decimal(5,2),
  horas_semana decimal(5,2),
  remuneracion decimal(15,2)
);

create table ches (
  ides int primary key,
  tipo varchar(1),
  motivo varchar(255),
  fechaes datetime
);

create table chesuser (
  idusuario int,
  motivo varchar(255),
  fechareg datetime,
  data varchar(1000),
  tipomotivo varchar(50)
);

-- Video conferencing, meetings and SMS ----------------------------------------------------------

create table activevideo (
  idmasteruser int,
  idusertype int,
  iduser int,
  idsession int,
  auth int,
  alive datetime,
  notified datetime,
  init int,
  inicio_peticion datetime,
  idstate int,
  name varchar(255),
  masteralert int,
  master_alive datetime,
  primary key (idmasteruser, idusertype, iduser)
);

create table videosession (
  idsession int primary key,
  startdate datetime,
  enddate datetime,
  idusermaestro int,
  idusermaestrotype int,
  usernamemaestro varchar(255),
  idusercliente int,
  iduserclientetype int,
  usernamecliente varchar(255),
  alive datetime,
  time int
);

create table videouser (
  idusuariosactivos int primary key,
  iduser int,
  idusertype int,
  iduseractive int,
  iduseractivetype int,
  certx509b64 text,
  autorizado int,
  timestamp datetime
);

create table esignareunion (
  id int primary key,
  fecha datetime,
  hora varchar(10),
  lugar varchar(255),
  idlugar int,
  estado varchar(50),
  idestado varchar(10),
  iduserconv int,
  fecalta datetime,
  acta text
);

create table esignaasistentes (
  idpleno int,
  iduser int,
  idmovil varchar(50),
  response int,
  firma text,
  acta text,
  primary key (idpleno, iduser)
);

create table smstype (
  id int primary key,
  description varchar(255)
);

create table smsstatus (
  id int primary key,
  description varchar(255)
);

create table sms (
  id int primary key,
  smsfrom varchar(50),
  smsto varchar(50),
  smsbody varchar(1000),
  smsreceiveddate varchar(50),
  smstype int,
  fecalta datetime,
  status int,
  fecsend datetime,
  response int,
  signedresponse text
);

-- Scheduler: automatic services and the Quartz 1.x trigger table (only the columns used) --------

create table autservices (
  id int primary key,
  idservice int,
  trigger_group varchar(200),
  jobclass varchar(255),
  intervalo varchar(50)
);

create table qrtz_triggers (
  trigger_name varchar(200),
  trigger_group varchar(200),
  job_name varchar(200),
  job_group varchar(200),
  is_volatile varchar(1),
  description varchar(250),
  next_fire_time decimal(13,0),
  prev_fire_time decimal(13,0),
  priority int,
  trigger_state varchar(16),
  trigger_type varchar(8),
  start_time decimal(13,0),
  end_time decimal(13,0),
  calendar_name varchar(200),
  misfire_instr int,
  job_data blob,
  primary key (trigger_name, trigger_group)
);

-- Catalogues: IVC catalogue, administrative procedures, legacy TAO tables (pool DB_bwt, by default
-- this same database) --------------------------------------------------------------------------

create table ivccatalog (
  id_user varchar(50),
  id_catalog varchar(50),
  esigna_iduser int,
  esigna_idorg int,
  description varchar(255),
  catalogblob longtext,
  active int,
  catalogimagerepository varchar(1000),
  primary key (id_user, id_catalog)
);

create table ivccataloglevel (
  levelguid varchar(64),
  parentlevelguid varchar(64),
  id_catalog varchar(50),
  campo01 varchar(255), campo01t varchar(50), campo02 varchar(255), campo02t varchar(50),
  campo03 varchar(255), campo03t varchar(50), campo04 varchar(255), campo04t varchar(50),
  campo05 varchar(255), campo05t varchar(50), campo06 varchar(255), campo06t varchar(50),
  campo07 varchar(255), campo07t varchar(50), campo08 varchar(255), campo08t varchar(50),
  campo09 varchar(255), campo09t varchar(50), campo10 varchar(255), campo10t varchar(50),
  campo11 varchar(255), campo11t varchar(50), campo12 varchar(255), campo12t varchar(50),
  campo13 varchar(255), campo13t varchar(50), campo14 varchar(255), campo14t varchar(50),
  campo15 varchar(255), campo15t varchar(50), campo16 varchar(255), campo16t varchar(50),
  campo17 varchar(255), campo17t varchar(50), campo18 varchar(255), campo18t varchar(50),
  campo19 varchar(255), campo19t varchar(50), campo20 varchar(255), campo20t varchar(50),
  primary key (levelguid, id_catalog)
);

create table ivcusers (
  id_user varchar(50) primary key,
  clave varchar(255),
  esigna_iduser int,
  esigna_idorg int,
  dbserver varchar(255),
  dbuser varchar(255),
  dbpwd varchar(255),
  dbname varchar(255),
  dbtype varchar(50),
  activo int,
  bytes int,
  fecalta datetime,
  fecfincontrato datetime,
  obs varchar(1000),
  maxcatalogs int
);

create table gtra_institucion (
  idinstitucion int primary key,
  nombre varchar(255),
  descripcion varchar(1000),
  idaddress int,
  pathlogo varchar(255),
  url varchar(255),
  telefono varchar(50),
  fax varchar(50),
  email varchar(255),
  fecha_alta datetime,
  fecha_publicacion datetime,
  fecha_baja datetime
);

create table gtra_tramite (
  idtramite int,
  idinstitucion int,
  orden int,
  nombre varchar(255),
  descripcion varchar(1000),
  url varchar(255),
  fecha_alta datetime,
  fecha_publicacion datetime,
  fecha_baja datetime,
  primary key (idtramite, idinstitucion)
);

create table gtra_certificados (
  idcert int,
  idtramite int,
  idinstitucion int,
  primary key (idcert, idtramite, idinstitucion)
);

create table gtra_action (
  idaction int,
  idtramite int,
  idinstitucion int,
  idtipoaccion int,
  fecha datetime,
  iduser int,
  primary key (idaction, idtramite, idinstitucion)
);

-- object ids of the TAO database, given by TAO_NEXT_OID
create table tao_oid (
  id int auto_increment primary key,
  stamp datetime
);

create procedure TAO_NEXT_OID()
  insert into tao_oid (stamp) values (current_timestamp) returning id;

create table inssys (
  dboid varchar(50),
  secactive varchar(1),
  syscod int
);

create table persseq (
  connectid int,
  keeped int,
  lastused datetime,
  machine varchar(255),
  persseq int primary key
);
