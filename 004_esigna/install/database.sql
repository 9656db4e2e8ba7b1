-- DocSecure's configuration database (embedded Derby), the "database" folder of the install
-- folder; the first start copies it to <user.home>/.esigna/docsecure/database_new.
-- Created from this folder with Derby's ij, as user nbuser (the tables go to schema NBUSER):
--   java -Dij.database="jdbc:derby:database;create=true" -Dij.user=nbuser -Dij.password=nbuser org.apache.derby.tools.ij database.sql
CREATE TABLE EdsConfig (
  id INTEGER NOT NULL PRIMARY KEY,
  buffer INTEGER,
  max_byteblock INTEGER,
  url_webservice VARCHAR(1024),
  idrepository VARCHAR(64),
  iduser VARCHAR(64),
  noticetime INTEGER,
  opendoc VARCHAR(5)
);
CREATE TABLE OpenDocs (
  guid VARCHAR(255) NOT NULL PRIMARY KEY,
  ruta VARCHAR(1024)
);
-- Record 1 is the configuration the program reads and updates; the address comes at first start.
INSERT INTO EdsConfig VALUES (1, 1024, 1024, NULL, NULL, NULL, 0, 'false');
