// Stand-in for the socket.io 0.9 client's (clwillingham) acknowledgement callback.
package clwillingham.socket.io;

import org.json.JSONArray;
import org.json.JSONException;

public interface AckCallback {
	void callback(JSONArray data) throws JSONException;
}
