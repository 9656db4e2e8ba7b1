package com.valnomex.esigna.api.xml;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MyResolver implements EntityResolver {
    private String basePath;
     
    public MyResolver(String basePath) {
      this.basePath = basePath;
    }
     
    public InputSource resolveEntity(String publicId, String systemId) {
		String myPath = null;
        // Eliminamos el prefijo "file://" y anteponemos la ruta base
		myPath = systemId.replaceAll( "file://", "" );
		//concatenamos el path a la ruta base
		myPath = this.basePath.concat( myPath );
        return new InputSource( myPath );
    }

}
