/*
 * Reads one Java-serialized ServerRequest from each HTTP request body, dispatches it to the
 * service configured for its id, and serializes the result into the response body. A
 * CollectionRequest is unpacked and each request inside it is dispatched in turn, with the results
 * gathered into one CollectionResponse. Deserialization resolves only classes under java. and
 * offset.nodes., plus primitive array types. Any exception is converted into an ExceptionResponse
 * with a localized title, message and severity.
 */
package offset.nodes.server.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.model.CollectionRequest;
import offset.nodes.client.model.CollectionResponse;
import offset.nodes.client.model.ExceptionResponse;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.client.model.ServerResponse;
import offset.nodes.server.config.NodesConfig;
import offset.nodes.server.error.model.ErrorHandler;
import offset.nodes.server.error.model.LoggedException;

public class MessageServlet extends HttpServlet {

	public MessageServlet() {

	}

	public void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {
		Serializable response = null;
		try {
			// Overriding resolveClass rejects a class by name before it is loaded or instantiated.
			// The InvalidClassException this raises ends up in the catch below, like any other
			// failure.
			ObjectInputStream in = new ObjectInputStream(servletRequest.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isAcceptedClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Class not accepted in request");
					return super.resolveClass(desc);
				}
			};
			ServerRequest request = (ServerRequest) in.readObject();
			if (request instanceof CollectionRequest) {
				response = getCollectionResponse((CollectionRequest) request, servletRequest, servletResponse);
			} else {
				response = getResponse(request, servletRequest, servletResponse);
			}
			sendResponse(servletResponse, (Serializable) response);
		} catch (Exception e) {
			LoggedException enodes = ErrorHandler.processException(servletRequest, e);

			StringBuffer title = new StringBuffer();
			// The title is returned through the StringBuffer argument, while the message is the
			// return value.
			String message = ErrorHandler.getMessage(enodes.getMessage(servletRequest.getLocale()), title);

			ExceptionResponse exceptionResponse = new ExceptionResponse(title.toString(), message, enodes.getExceptionId().getSeverity());
			sendResponse(servletResponse, exceptionResponse);
		}
	}

	/**
	 * Strips array markers and the L...; wrapper of a class descriptor name. For example,
	 * "[[Ljava.lang.String;" becomes "java.lang.String" and is accepted. "[I" reduces to the
	 * one-character "I", a primitive component type, which is always accepted.
	 */
	private static boolean isAcceptedClass(String name) {
		while (name.startsWith("["))
			name = name.substring(1);
		if (name.length() == 1)
			return true;
		if (name.startsWith("L") && name.endsWith(";"))
			name = name.substring(1, name.length() - 1);
		return name.startsWith("java.") || name.startsWith("offset.nodes.");
	}

	protected Serializable getResponse(ServerRequest request, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
		ServiceMapping serviceMapping = NodesConfig.getInstance().getServiceConfig().getService(request.getId());
		if (serviceMapping == null) {
			throw new Exception("Service not implemented: " + request.getId());
		}
		// The container is shared by its mappings, so its request, response and servlet are
		// overwritten before every call, and the service reads them during service().
		serviceMapping.getContainer().setRequest(servletRequest);
		serviceMapping.getContainer().setResponse(servletResponse);
		serviceMapping.getContainer().setServlet(this);
		return serviceMapping.getService().service(request);
	}

	protected Serializable getCollectionResponse(CollectionRequest request, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
		Iterator<ServerRequest> requests = request.getServerRequests();
		CollectionResponse response = new CollectionResponse(1);
		while (requests.hasNext()) {
			// Each dispatched result must be a ServerResponse, or this cast throws and the whole
			// collection becomes one ExceptionResponse.
			response.addResponse((ServerResponse) getResponse(requests.next(), servletRequest, servletResponse));
		}
		return response;
	}

	/**
	 * Serializes into a memory buffer first, so a serialization error occurs before any byte
	 * reaches the servlet output. The output stream is closed afterwards.
	 */
	protected void sendResponse(HttpServletResponse servletResponse, Serializable response) throws IOException {
		ByteArrayOutputStream responseStream = new ByteArrayOutputStream(512);
		ObjectOutputStream responseObjectStream = new ObjectOutputStream(responseStream);
		responseObjectStream.writeObject(response);
		responseObjectStream.flush();
		OutputStream out = servletResponse.getOutputStream();
		responseStream.writeTo(out);
		out.close();
	}
}
