/*
 * Exercises module descriptors three ways: marshalling and unmarshalling them, reading modules.xml
 * back out of a module jar, and loading a class from that jar through ModuleURLClassLoader.
 * descriptor() and moduleJar() are public static, and other tests use them to build repositories
 * for the servers. moduleJar packs the nested Payload class, so a jar made here always has a
 * loadable class named in its descriptor.
 */
package com.valnomex.esigna.desktop.application.manager.modules.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.application.manager.modules.parser.ModuleParser;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.ModuleDependency;
import com.valnomex.esigna.desktop.service.modules.ModuleDescription;
import com.valnomex.esigna.desktop.service.modules.Modules;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Module descriptors: JAXB round trip, the descriptor inside a module jar, and loading a class from the jar. */
public class ModuleDescriptorUtilTest {

	/** A class that a module jar carries. */
	public static class Payload {
	}

	/**
	 * The descriptor holds exactly one module with group "com.example" and type "jar". It has one
	 * description whose class is Payload, and one dependency "lib/dep.jar" marked for the shared
	 * class loader. Only the artifact, version, action and module path vary between callers.
	 */
	public static Modules descriptor(String artifactId, String version, String action, String modulePath) {
		Module module = new Module();
		module.setGroupId("com.example");
		module.setArtifactId(artifactId);
		module.setVersion(version);
		module.setType("jar");
		module.setModulePath(modulePath);
		// A fixed checksum date lets descriptorRoundTrip check both how the date is written and
		// which day it comes back as.
		module.setCheckSumDate(new GregorianCalendar(2020, Calendar.MARCH, 5));
		ModuleDescription description = new ModuleDescription();
		description.setName(artifactId);
		description.setAction(action);
		description.setClassName(Payload.class.getName());
		module.getModuleDescription().add(description);
		ModuleDependency dependency = new ModuleDependency();
		dependency.setModuleDependencyPath("lib/dep.jar");
		dependency.setAddToSharedClassLoader(Boolean.TRUE);
		module.getModuleDependency().add(dependency);
		Modules modules = new Modules();
		modules.setVersion("1.0");
		modules.getModule().add(module);
		return modules;
	}

	/** Writes a module jar holding modules.xml and the Payload class. */
	public static File moduleJar(File jar, Modules descriptor) throws Exception {
		// The relative resource name resolves in Payload's package, and "$" names the nested
		// class's file.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream payload = Payload.class.getResourceAsStream("ModuleDescriptorUtilTest$Payload.class")) {
			// The entry path comes from the class name with dots replaced by slashes, so a class
			// loader over the jar finds Payload under its own name.
			out.putNextEntry(new JarEntry(Payload.class.getName().replace('.', '/') + ".class"));
			payload.transferTo(out);
			out.putNextEntry(new JarEntry(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME));
			out.write(ModuleDescriptorUtil.marshallModulesDescriptor(descriptor));
		}
		return jar;
	}

	@Test
	void descriptorRoundTrip() {
		byte[] xml = ModuleDescriptorUtil.marshallModulesDescriptor(descriptor("firma", "2.0", "sign", "firma.jar"));
		// The checksum date is written as a date starting year-month-day, not as a timestamp in
		// milliseconds.
		assertTrue(new String(xml).contains("<CheckSumDate>2020-03-05"));
		Module module = ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(xml)).getModule()
				.get(0);
		assertEquals("2.0", module.getVersion());
		assertEquals(5, module.getCheckSumDate().get(Calendar.DAY_OF_MONTH));
		assertEquals("sign", module.getModuleDescription().get(0).getAction());
		assertEquals("lib/dep.jar", module.getModuleDependency().get(0).getModuleDependencyPath());
		assertTrue(module.getModuleDependency().get(0).isAddToSharedClassLoader());
		// A Boolean that was never set comes back null, not false.
		assertNull(module.getModuleDependency().get(0).isAddToApplicationClassLoader());

		byte[] single = ModuleDescriptorUtil.marshallModuleDescriptor(module);
		assertEquals("firma",
				ModuleDescriptorUtil.unMarshallModuleDescriptor(new ByteArrayInputStream(single)).getArtifactId());
		// A document that declares an external entity is not unmarshalled; the method returns null
		// instead of throwing.
		assertNull(ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(
				"<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><x>&e;</x>".getBytes())));
	}

	@Test
	void moduleJarDescriptorAndClassLoading(@TempDir Path dir) throws Throwable {
		Modules descriptor = descriptor("firma", "2.0", "sign", "firma.jar");
		File jar = moduleJar(dir.resolve("firma.jar").toFile(), descriptor);
		try (InputStream in = new FileInputStream(jar)) {
			// checkResourceJar returns the named entry's bytes, which equal a fresh marshalling of
			// the same descriptor.
			assertArrayEquals(ModuleDescriptorUtil.marshallModulesDescriptor(descriptor),
					JarUtils.checkResourceJar(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME, in));
		}
		try (InputStream in = new FileInputStream(jar)) {
			// A name the jar does not contain gives null.
			assertNull(JarUtils.checkResourceJar("otro.xml", in));
		}

		File modulesXml = dir.resolve(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME).toFile();
		java.nio.file.Files.write(modulesXml.toPath(), ModuleDescriptorUtil.marshallModulesDescriptor(descriptor));
		assertEquals("firma", ModuleParser.getModules(modulesXml).get(0).getArtifactId());
		// A missing descriptor file also gives null rather than an exception.
		assertNull(ModuleParser.getModules(dir.resolve("falta.xml").toFile()));

		ClassLoader host = getClass().getClassLoader();
		// The host loader can also see Payload, yet the module loader defines it from the jar. A
		// class the jar lacks, such as Test, still comes from the host.
		try (ModuleURLClassLoader loader = new ModuleURLClassLoader(new URL[] { jar.toURI().toURL() }, host, "firma",
				true)) {
			Class<?> loaded = loader.loadClass(Payload.class.getName());
			assertSame(loader, loaded.getClassLoader());
			assertSame(host, loader.loadClass(Test.class.getName()).getClassLoader());
		}
	}

}
