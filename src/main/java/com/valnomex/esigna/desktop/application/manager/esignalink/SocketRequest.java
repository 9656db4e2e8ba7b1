/*
 * Parses a raw HTTP/1.1 request from a string, any input stream or a socket using Apache HttpCore,
 * and exposes its method, headers and parameters. Each create overload wraps its source in a
 * session input buffer and hands it to doCreate. doCreate parses the request line and headers, and
 * reads the body from that same buffer when the request carries one. Parameters are parsed on the
 * first getParameter call and then cached: query pairs come first, and for POST the body pairs are
 * added after them, overwriting query keys of the same name.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.entity.EntityDeserializer;
import org.apache.http.impl.entity.LaxContentLengthStrategy;
import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.impl.io.DefaultHttpRequestParser;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;

public class SocketRequest {
	public static final String GET = "GET";
	public static final String POST = "POST";
	private HttpRequest request;
	private HashMap<String, String> parameters;

	private SocketRequest(HttpRequest request) {
		this.request = request;
	}

	public static SocketRequest create(final String request) throws IOException, HttpException {
		// The string is turned into bytes with the platform default charset.
		return create(new ByteArrayInputStream(request.getBytes()));
	}

	public static SocketRequest create(InputStream stream) throws IOException, HttpException {
		SessionInputBuffer inputBuffer = new AbstractSessionInputBuffer() {
			{
				// The instance initializer calls the protected init to bind this buffer to the
				// stream, with a 10-byte internal buffer.
				init(stream, 10, new BasicHttpParams());
			}

			public boolean isDataAvailable(int timeout) throws IOException {
				throw new RuntimeException("have to override but probably not even called");
			}
		};
		return doCreate(inputBuffer);
	}

	public static SocketRequest create(Socket socket) throws IOException, HttpException {
		// SocketInputBuffer requires a Socket parameter
		SessionInputBuffer inputBuffer = new SocketInputBuffer(socket, 1024, new BasicHttpParams());
		return doCreate(inputBuffer);
	}

	private static SocketRequest doCreate(SessionInputBuffer inputBuffer) throws IOException, HttpException {
		// The line parser falls back to HTTP/1.1 as its protocol version.
		HttpMessageParser parser =
			new DefaultHttpRequestParser(inputBuffer, new BasicLineParser(new ProtocolVersion("HTTP", 1, 1)),
				new DefaultHttpRequestFactory(), new BasicHttpParams());
		HttpMessage message = parser.parse();
		// Only requests the factory builds as entity-enclosing get a body. It is read from the
		// same buffer, straight after the headers, so bytes the parser already buffered are not
		// lost.
		if (message instanceof BasicHttpEntityEnclosingRequest) {
			BasicHttpEntityEnclosingRequest request = (BasicHttpEntityEnclosingRequest) message;
			EntityDeserializer entityDeserializer = new EntityDeserializer(new LaxContentLengthStrategy());
			HttpEntity entity = entityDeserializer.deserialize(inputBuffer, message);
			request.setEntity(entity);
		}
		return new SocketRequest((HttpRequest) message);
	}

	/**
	 * Strips one leading "/" and then one "?", splits on "&" and then on "=", with no
	 * percent-decoding; for a repeated key the last value wins. Example: "/?a=1&b&c=x=y" gives
	 * a→"1", b→null and c→"x". But "/p?x=1" keeps "p?x" as a key.
	 */
	private static HashMap<String, String> parseParams(String query) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (query.startsWith("/")) {
			query = query.substring(1);
		}
		if (query.startsWith("?")) {
			query = query.substring(1);
		}
		String[] pairs = query.split("&");
		for (String kv : pairs) {
			if (kv.isEmpty()) {
				continue;
			}
			String[] keyValue = kv.split("=");
			// A segment of just "=" splits into an empty array and is skipped; "=v" gives the key
			// "".
			if (keyValue.length == 0) {
				continue;
			}
			params.put(keyValue[0], (keyValue.length > 1 ? keyValue[1] : null));
		}
		return params;
	}

	public String getMethod() {
		return request.getRequestLine().getMethod();
	}

	public String getHeader(String key) {
		// Returns only the first matching header, or null if there is none.
		return request.getFirstHeader(key) != null ? request.getFirstHeader(key).getValue() : null;
	}

	/**
	 * Returns null both for an absent key and for a key written without "=". For POST the request
	 * is cast to an entity-enclosing request, and its body is read in full with the default
	 * charset.
	 */
	public String getParameter(String key) throws IOException {
		if (parameters == null) {
			parameters = parseParams(request.getRequestLine().getUri());
			if (getMethod().equalsIgnoreCase(POST)) {
				HttpEntity entity = ((BasicHttpEntityEnclosingRequest) request).getEntity();
				String content = IOUtils.toString(entity.getContent());
				parameters.putAll(parseParams(content));
			}
		}
		return parameters.get(key);
	}
}
