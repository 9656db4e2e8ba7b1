/*
 * Checks that ExtensionFileFilter accepts files by the listed extensions, whether or not they are
 * given with a leading dot, matching case-insensitively, and builds its description from them.
 */
package com.valnomex.esigna.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionFileFilterTest {

    @Test
    void acceptsListedExtensionsWithOrWithoutDotIgnoringCase(@TempDir Path dir) {
        // The viewer's open dialog passes its default extension followed by extra ones.
        ExtensionFileFilter filter = new ExtensionFileFilter(".esig,xml,pdf,xsig,zsig");
        assertTrue(filter.accept(new File("contrato.ESIG")));
        assertTrue(filter.accept(new File("factura.xml")));
        assertFalse(filter.accept(new File("notas.txt")));
        // The extension must match whole: pdfx is not pdf, and a name without a dot is rejected
        // even when it equals an extension.
        assertFalse(filter.accept(new File("informe.pdfx")));
        assertFalse(filter.accept(new File("esig")));
        assertTrue(filter.accept(dir.toFile()), "folders stay visible to navigate");
        // The description lists each extension as *.ext, in the given order, joined by a comma and
        // a space.
        assertEquals("*.p12, *.pfx", new ExtensionFileFilter("p12,pfx").getDescription());
    }
}
