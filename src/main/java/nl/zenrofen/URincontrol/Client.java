package nl.zenrofen.URincontrol;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the research server with form-encoded POSTs. Every request runs on one background
 * thread, in the order given; login and dumpData wait for their answer, the others don't.
 */
public class Client {

	/**
	 * Base address of the research server, ending in a slash.
	 */
	public static String server = System.getProperty("urincontrol.server", "http://localhost:8080/");

	/**
	 * One thread keeps requests in the order they were submitted, so a login or dump waits behind
	 * any queued logs.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static void sendLog(String type, String message) {
		send("log", AppData.getInstance().getToken(), "type", type, "message", message);
	}

	/**
	 * Gives the token that the server answers, or null when it refuses or can't be reached.
	 */
	public static String login(Context context, String email, String password) {
		try {
			// get() blocks the calling thread until the request ends. Login also sends the token
			// already stored.
			String[] answer = worker.submit(post("login", AppData.getInstance().getToken(), "email", email, "password", password)).get();
			// Any other status, including -1 when there is no connection, gives null.
			return "200".equals(answer[0]) ? answer[1] : null;
		} catch (Exception e) {
			Log.e("urc", "login failed", e);
			return null;
		}
	}

	public static void uploadFirst(String q1, String q2, String q3, String q4, String token) {
		send("first", token, "q1", q1, "q2", q2, "q3", q3, "q4", q4);
	}

	public static void uploadQuestion(int p1, int p2, String p3, String token) {
		send("question", token, "p1", "" + p1, "p2", "" + p2, "p3", p3);
	}

	/**
	 * Gives the HTTP status of the upload, or -1 when the server can't be reached.
	 */
	public static long dumpData(String dump) {
		try {
			// A failed connection answers "-1", which parses to the same -1 as an exception here.
			return Long.parseLong(worker.submit(post("dump", AppData.getInstance().getToken(), "data", dump)).get()[0]);
		} catch (Exception e) {
			Log.e("urc", "dump failed", e);
			return -1;
		}
	}

	/**
	 * The Future is dropped, so a failure shows only in the log.
	 */
	private static void send(String path, String token, String... fields) {
		worker.submit(post(path, token, fields));
	}

	/**
	 * Reads token, userid and deviceId on the calling thread; the request itself gives
	 * {status, body}, with status -1 when the connection fails.
	 */
	private static Callable<String[]> post(final String path, String token, String... fields) {
		AppData data = AppData.getInstance();
		final StringBuilder form = new StringBuilder();
		try {
			// A null token or deviceId becomes an empty value, so all three keys are always sent.
			// userid has no such guard.
			form.append("token=").append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
			form.append("&userid=").append(URLEncoder.encode(data.userid(), "UTF-8"));
			String deviceId = data.deviceId();
			form.append("&deviceId=").append(URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8"));
			// fields alternate name and value. An odd count throws on the caller's thread. Names
			// go in unencoded.
			for (int i = 0; i < fields.length; i += 2) {
				String value = fields[i + 1] == null ? "" : fields[i + 1];
				form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
		return new Callable<String[]>() {
			public String[] call() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					// Bodies of 4xx and 5xx answers only come from the error stream. That stream
					// can be null, which leaves the body empty.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;
					while (in != null && (count = in.read(buffer)) != -1) {
						body.write(buffer, 0, count);
					}
					connection.disconnect();
					// The body is trimmed, so a token answered with a trailing newline comes back
					// bare.
					return new String[] { "" + status, body.toString("UTF-8").trim() };
				} catch (Exception e) {
					Log.e("urc", "request to " + path + " failed: " + e);
					// Callers get status "-1" and a null body.
					return new String[] { "-1", null };
				}
			}
		};
	}
}
