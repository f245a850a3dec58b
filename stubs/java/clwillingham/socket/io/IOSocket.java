// Stand-in for the socket.io 0.9 client (clwillingham IOSocket); hands its work on to io.socket.client.
package clwillingham.socket.io;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IOSocket {

	private final Socket socket;
	private volatile String cookie;
	private volatile boolean connecting;

	public IOSocket(String url) throws URISyntaxException {
		socket = IO.socket(url);
		Emitter.Listener settled = new Emitter.Listener() {
			public void call(Object... args) {
				connecting = false;
			}
		};
		socket.on(Socket.EVENT_CONNECT, settled).on(Socket.EVENT_CONNECT_ERROR, settled)
				.on(Socket.EVENT_DISCONNECT, settled);
		socket.io().on("transport", new Emitter.Listener() {
			public void call(Object... args) {
				((Transport) args[0]).on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
					@SuppressWarnings("unchecked")
					public void call(Object... args) {
						if (cookie != null && cookie.length() > 0)
							((Map<String, List<String>>) args[0]).put("Cookie", Arrays.asList(cookie));
					}
				});
			}
		});
	}

	public void connect() {
		connecting = !socket.connected();
		socket.connect();
	}

	public void connect(String cookie) {
		this.cookie = cookie;
		connect();
	}

	public void disconnect() {
		connecting = false;
		socket.disconnect();
	}

	public void emit(String event, JSONObject params, final AckCallback cb) {
		if (cb == null) {
			socket.emit(event, params);
			return;
		}
		socket.emit(event, new Object[] { params }, new Ack() {
			public void call(Object... args) {
				JSONArray arr = new JSONArray();
				for (Object a : args)
					arr.put(a);
				try {
					cb.callback(arr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isConnected() {
		return socket.connected();
	}

	public boolean isConnecting() {
		return connecting && !socket.connected();
	}
}
