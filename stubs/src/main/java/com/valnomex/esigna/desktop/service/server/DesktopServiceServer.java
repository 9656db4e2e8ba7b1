package com.valnomex.esigna.desktop.service.server;

import com.valnomex.esigna.desktop.application.manager.modules.util.JarUtils;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtil;
import com.valnomex.esigna.desktop.service.client.DesktopService;
import com.valnomex.esigna.desktop.service.client.Exception_Exception;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.Modules;

import com.valnomex.esigna.plataforma.tokenvalidation.server.TokenServiceServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.module.ModuleDescriptor.Version;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.apache.cxf.BusFactory;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngine;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Stand-in for the E-SIGNA platform's DesktopService (module and application update service of eSignaDesktop),
 * which cannot be had. It publishes the SOAP endpoint on localhost at {@code <serverURL>/DesktopService} (WSDL at
 * {@code ?wsdl}) and serves the module repository folder at {@code <serverURL>/eSignaDesktop/modules/} and the
 * installers folder at {@code <serverURL>/eSignaDesktop/installers/}.
 * <p>
 * checkUpdateModules answers from the descriptor it is sent: every jar of the repository whose own
 * {@code modules.xml} module (group, artifact, version) the client does not have yet, with its ModulePath (the jar
 * name unless the descriptor names one). checkUpdateApplication answers the path of the newest installer
 * {@code <appId>-<version>.<ext>} of the installers folder whose version is newer than the client's, else an empty
 * string.
 */
@WebService(serviceName = "DesktopServiceService", portName = "DesktopServicePort",
		targetNamespace = "http://service.desktop.esigna.valnomex.com/",
		endpointInterface = "com.valnomex.esigna.desktop.service.client.DesktopService")
public class DesktopServiceServer implements DesktopService {

	private static final String INSTALLERS_PATH = "eSignaDesktop/installers";

	private final File repository;
	private final File installers;
	private Endpoint endpoint;
	private int port;

	public DesktopServiceServer(File repository, File installers) {
		this.repository = repository;
		this.installers = installers;
	}

	/** Starts the service on localhost:port under the context path; returns the server URL. */
	public String start(int port, String contextPath) throws Exception {
		this.port = port;
		String serverURL = "http://localhost:" + port + contextPath;
		JettyHTTPServerEngine engine = BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class)
				.createJettyHTTPServerEngine("localhost", port, "http");
		engine.setHandlers(Arrays.asList(folder(contextPath + "/eSignaDesktop/modules", repository),
				folder(contextPath + "/" + INSTALLERS_PATH, installers)));
		endpoint = Endpoint.publish(serverURL + "/DesktopService", this);
		return serverURL;
	}

	private static Handler folder(String contextPath, File folder) {
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(folder.getAbsolutePath());
		files.setDirectoriesListed(false);
		ContextHandler context = new ContextHandler(contextPath);
		context.setHandler(files);
		return context;
	}

	/** Packs the stand-in module, {@link EchoModule} and its modules.xml, as echo-module.jar of the repository. */
	public static File packModule(File repository) throws IOException {
		File jar = new File(repository, "echo-module.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry(EchoModule.class.getName().replace('.', '/') + ".class"));
			out.write(EchoModule.class.getResourceAsStream("EchoModule.class").readAllBytes());
			out.putNextEntry(new JarEntry(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME));
			out.write(EchoModule.class.getResourceAsStream(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME).readAllBytes());
		}
		return jar;
	}

	/**
	 * Starts the platform on localhost: {@code DesktopServiceServer [port [installers]]} publishes this service, with
	 * the stand-in module in a new repository folder and the installers of the folder given (none by default), and the
	 * TokenService stand-in at {@code <serverURL>/TokenService}.
	 */
	public static void main(String[] args) throws Exception {
		File repository = Files.createTempDirectory("modules").toFile();
		packModule(repository);
		File installers = (args.length > 1) ? new File(args[1]) : Files.createTempDirectory("installers").toFile();
		String serverURL = new DesktopServiceServer(repository, installers)
				.start((args.length > 0) ? Integer.parseInt(args[0]) : 8080, "/esigna");
		TokenServiceServer tokens = TokenServiceServer.start(serverURL + "/TokenService");
		System.out.println("Plataforma en " + serverURL + ", token emitido para la accion echo: "
				+ tokens.issueToken("echo", serverURL));
	}

	public void stop() {
		endpoint.stop();
		JettyHTTPServerEngineFactory.destroyForPort(port);
	}

	@Override
	public byte[] checkUpdateModules(byte[] modules) throws Exception_Exception {
		Modules client = (modules != null)
				? ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(modules)) : null;
		if (client == null) {
			com.valnomex.esigna.desktop.service.client.Exception fault = new com.valnomex.esigna.desktop.service.client.Exception();
			fault.setMessage("Descriptor de modulos no valido");
			throw new Exception_Exception(fault.getMessage(), fault);
		}
		Modules answer = new Modules();
		answer.setVersion(client.getVersion());
		answer.setEnableUpdate(true);
		File[] jars = repository.listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			Module module = readModule(jar);
			if (module != null && !installed(client, module)) {
				if (module.getModulePath() == null) {
					module.setModulePath(jar.getName());
				}
				answer.getModule().add(module);
			}
		}
		return ModuleDescriptorUtil.marshallModulesDescriptor(answer);
	}

	@Override
	public String checkUpdateApplication(String appId, String version, String osName, String osDistribution,
			String osVersion) {
		String installer = "";
		Version newest = (version != null) ? Version.parse(version) : null;
		for (String name : installers.list()) {
			if (name.startsWith(appId + "-") && name.lastIndexOf('.') > appId.length() + 1) {
				Version held = Version.parse(name.substring(appId.length() + 1, name.lastIndexOf('.')));
				if (newest == null || held.compareTo(newest) > 0) {
					newest = held;
					installer = INSTALLERS_PATH + "/" + name;
				}
			}
		}
		return installer;
	}

	private static Module readModule(File jar) {
		try (InputStream in = new FileInputStream(jar)) {
			byte[] descriptor = JarUtils.checkResourceJar(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME, in);
			Modules modules = (descriptor != null)
					? ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(descriptor)) : null;
			return (modules != null && !modules.getModule().isEmpty()) ? modules.getModule().get(0) : null;
		} catch (Throwable th) {
			return null;
		}
	}

	private static boolean installed(Modules client, Module module) {
		for (Module m : client.getModule()) {
			if (module.getGroupId().equals(m.getGroupId()) && module.getArtifactId().equals(m.getArtifactId())
					&& module.getVersion().equals(m.getVersion())) {
				return true;
			}
		}
		return false;
	}

}
