package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * The response body of a GET, or null when the request fails or the status is not 200. The
	 * caller closes the stream.
	 */
	public static InputStream getStream(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return con.getInputStream();
			}
			con.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The response body of a GET as UTF-8 text, or null when there is none.
	 */
	public static String getContent(String url) {
		InputStream in = getStream(url);
		return in == null ? null : FileUtils.readString(in);
	}
}
