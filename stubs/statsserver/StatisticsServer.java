package statsserver;

import com.obtezo.appStatistics.utils.DESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the statistics server at http://stats.example:2640 (stubs/hosts points that name
 * at 127.0.0.1), not the real server. "/" answers the strategy request of UpdateStrategyAsyncTask
 * with the strategy set here, DES-encrypted and, when set to, gzipped first; "/upload" keeps and
 * prints the records that HttpConnection uploads.
 */
public class StatisticsServer {
	/** the library's key, as UpdateStrategyAsyncTask holds it */
	private static final byte[] KEY = "CHANGE_ME".getBytes();
	private final HttpServer mServer;
	private final List<JSONObject> mStrategyRequests = new CopyOnWriteArrayList<>();
	private final List<JSONObject> mUploads = new CopyOnWriteArrayList<>();
	private volatile JSONObject mStrategy = new JSONObject();
	private volatile boolean mCompress;

	public StatisticsServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 2640), 0);
		mServer.createContext("/", this::answerStrategy);
		mServer.createContext("/upload", this::takeUpload);
		mServer.start();
	}

	/** Sets the strategy that this server hands out, and whether it gzips its answer. */
	public void setStrategy(int version, int status, long requestHz, long sendHz, int sendStrategy,
			boolean compress) throws JSONException {
		mStrategy = new JSONObject().put("result", 0).put("version", version).put("status", status)
				.put("requestHz", requestHz).put("sendHz", sendHz).put("sendStrategy", sendStrategy);
		mCompress = compress;
	}

	/** The bodies of the strategy requests: version, projectCode, bustypecode. */
	public List<JSONObject> getStrategyRequests() {
		return mStrategyRequests;
	}

	public List<JSONObject> getUploads() {
		return mUploads;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answerStrategy(HttpExchange exchange) throws IOException {
		try {
			byte[] request = DESUtil.decrypt(exchange.getRequestBody().readAllBytes(), KEY);
			JSONObject requestJo = new JSONObject(new String(request, "utf-8"));
			JSONObject body = new JSONObject(requestJo.getString("body"));
			mStrategyRequests.add(body);
			System.out.println("statistics server: strategy request " + body);
			String answer = new JSONObject().put("head", requestJo.getString("head"))
					.put("body", mStrategy.toString()).toString();
			byte[] data = answer.getBytes("utf-8");
			if (mCompress) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(data);
				}
				data = zipped.toByteArray();
				exchange.getResponseHeaders().set("isPress", "true");
			}
			send(exchange, 200, DESUtil.encrypt(data, KEY));
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
		}
	}

	private void takeUpload(HttpExchange exchange) throws IOException {
		try {
			JSONObject upload = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "utf-8"));
			mUploads.add(upload);
			System.out.println("statistics server: upload " + upload);
			send(exchange, 200, new byte[0]);
		} catch (JSONException e) {
			send(exchange, 400, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
