/*
 * Sends HTTP requests for the app and returns response bodies as strings or bitmaps. Plain GETs
 * and form POSTs go through an Apache HttpClient that getHttpClient builds afresh on every call,
 * with a connect timeout chosen from NetWorkHelper's Wi-Fi check. The bitmap GET and the form POST
 * attach the same static cookie store through the static httpContext, so cookies set by one
 * response are sent with later requests. Multipart uploads use HttpURLConnection instead: image
 * and text parts are buffered in memory with the shared boundary, closed with a final boundary
 * line, sent in one write, and the reply is returned URL-decoded.
 */
package com.zm.bgssf.https;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;

import com.zm.bgssf.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static String JSESSIONID = null;
	/**
	 * Set by postByHttpClient to the last cookie found in cookieStore just before each POST.
	 */
	public static Cookie cookie = null;
	/**
	 * Shared by getHttpGetBitmap and postByHttpClient. Because each request gets a new client,
	 * cookies only carry over between requests through this store.
	 */
	public static CookieStore cookieStore = new BasicCookieStore();
	/**
	 * Passed to execute. The callers put cookieStore into it just before each request, so the
	 * client reads cookies from this store and saves new ones back into it.
	 */
	public static HttpContext httpContext = new BasicHttpContext();

	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String CHARSET_GB2312 = "GB2312";
	/**
	 * Set by getHttpClient to the client it just built, and set to null after a failed GET in
	 * getFromWebByHttpClient.
	 */
	private static HttpClient customerHttpClient;

	/**
	 * Private so the class is used only through its static members.
	 */
	private HttpUtils() {

	}

	/**
	 * Reads the WebView CookieManager entry stored under the key "cookie". On first use it seeds a
	 * fixed value there, so later calls return the same string. The context argument is not used.
	 */
	String getCookie(Context context) {
		CookieManager mCookieManager = CookieManager.getInstance();
		String cookie = mCookieManager.getCookie("cookie");
		if (cookie == null) {
			cookie = "XXX";
			mCookieManager.setCookie("cookie", cookie);
		}
		return cookie;
	}

	/**
	 * Downloads an image with the shared cookie store attached. It returns null when the status is
	 * not 200, and also when BitmapFactory cannot decode the stream. Errors from execute propagate
	 * to the caller.
	 */
	public static Bitmap getHttpGetBitmap(Context context, String url)
			throws ClientProtocolException, IOException {
		InputStream instream = null;
		Bitmap bmp = null;
		HttpClient s = getHttpClient(context);

		HttpGet hg = new HttpGet(url);

		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpResponse hr = s.execute(hg, httpContext);

		try {
			if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				instream = hr.getEntity().getContent();
				bmp = BitmapFactory.decodeStream(instream);
				instream.close();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Posts arrayparams as a UTF-8 url-encoded form with the shared cookie store and returns the
	 * body as a string. It returns null when the status is not 200, or when a protocol, parse or
	 * I/O error is caught and printed.
	 */
	public static String postByHttpClient(Context context, String url,
			ArrayList<NameValuePair> arrayparams) {
		HttpClient httpClient = getHttpClient(context);

		List<Cookie> lc = cookieStore.getCookies();
		// With an empty store the static cookie field keeps whatever value it held before.
		if (!lc.isEmpty()) {
			for (int i = 0; i < lc.size(); i++) {

				cookie = lc.get(i);
			}

		}

		String strResult = null;
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("User-Agent", "android");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// With null params the POST is sent with no body.
		if (arrayparams != null) {
			try {
				params.addAll(arrayparams);
				HttpEntity httpEntity = new UrlEncodedFormEntity(params,
						CHARSET_UTF8);
				httpRequest.setEntity(httpEntity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}

		try {

			HttpResponse httpResponse = httpClient.execute(httpRequest,
					httpContext);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strResult;
	}

	/**
	 * Appends the params to the URL as a query string, asks for gzip and returns the decoded body.
	 * Unlike the other two requests, it calls execute without httpContext, so the shared cookie
	 * store is not used. A non-200 status, an empty body, or a parse or I/O error becomes a
	 * RuntimeException carrying the httpError string resource.
	 */
	public static String getFromWebByHttpClient(Context context, String url,
			ArrayList<NameValuePair> arrayparams) throws Exception {
		String backString = "";
		try {
			StringBuilder url_httppost = new StringBuilder();
			url_httppost.append(url);
			// For params a=1 and b="x y" the URL becomes url?a=1&b=x+y, because URLEncoder encodes
			// spaces as plus signs. Each value passes through String.valueOf, so a null value is
			// sent as the text null.
			if (arrayparams != null && arrayparams.size() > 0) {
				url_httppost.append("?");
				for (int i = 0; i < arrayparams.size(); i++) {
					if (i > 0) {
						url_httppost.append("&");
					}
					url_httppost.append(String.format("%s=%s",
							URLEncoder.encode(arrayparams.get(i).getName(), CHARSET_UTF8),
							URLEncoder.encode(String.valueOf(arrayparams.get(i)
									.getValue()), CHARSET_UTF8)));
				}

			}

			HttpGet httpRequest = new HttpGet(url_httppost.toString());
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpclient = getHttpClient(context);
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RuntimeException(context.getResources().getString(
						R.string.httpError));
			} else {

				HttpEntity httpEntity = httpResponse.getEntity();

				// The body is decompressed only when the entity's Content-Encoding contains gzip.
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line. Otherwise EntityUtils decodes the body, taking the charset from the
				// response's content type.
				if (httpEntity.getContentEncoding() != null
						&& httpEntity.getContentEncoding().getValue() != null
						&& httpEntity.getContentEncoding().getValue()
								.contains("gzip")) {
					InputStream in = httpEntity.getContent();
					GZIPInputStream ginput = new GZIPInputStream(in);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(ginput, Charset
									.forName("utf-8")));
					String line;
					StringBuffer sb = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					backString = sb.toString();
				} else {
					backString = EntityUtils.toString(httpEntity);
				}

			}

			// A 200 response with an empty body is treated as a failure too.
			if (backString.equals("")) {
				throw new RuntimeException(context.getResources().getString(
						R.string.httpError));
			}
		} catch (ParseException e) {
			customerHttpClient = null;
			throw new RuntimeException(context.getResources().getString(
					R.string.httpError), e);
		} catch (IOException e) {
			customerHttpClient = null;
			e.printStackTrace();
			throw new RuntimeException(context.getResources().getString(
					R.string.httpError), e);
		}

		return backString;
	}

	/**
	 * Builds a new client each time it is called rather than reusing customerHttpClient. Because
	 * the method is synchronized, concurrent callers build their clients one at a time. The
	 * connect timeout is 10 s when NetWorkHelper's Wi-Fi check passes and 30 s otherwise, while
	 * the pool wait and socket read timeouts stay at 10 s.
	 */
	private synchronized static HttpClient getHttpClient(Context context) {
		HttpParams httpParams = new BasicHttpParams();
		// 设置http client版本
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// 设置是否使用Expect:100-Continue握手
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		// 设置连接超时
		ConnManagerParams.setTimeout(httpParams, 10000);
		int connectionout = 10000;
		if (!NetWorkHelper.isWifiDataEnableOut(context)) {
			connectionout = 30000;
		}
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 设置字符集
		HttpProtocolParams.setContentCharset(httpParams, CHARSET_UTF8);
		// 设置数据超时
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		// Maps http to port 80 and https to port 443 using the library's default socket factories.
		// The thread-safe manager lets one client serve several threads.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParams, schReg);
		customerHttpClient = new DefaultHttpClient(conMgr, httpParams);

		return customerHttpClient;

	}

	/**
	 * Uploads up to three bitmaps plus the form fields in one multipart POST. Null images are
	 * skipped, and the parts are written in the order file3, file2, file1, then the fields. Every
	 * bitmap passed in is recycled after compression, so callers must not draw it afterwards.
	 * Failures, including a non-200 status, surface as RuntimeException.
	 */
	public static String postMulti(String actionUrl,
			List<NameValuePair> params, Bitmap uImage, Bitmap uImage1,
			Bitmap uImage2) {
		HttpURLConnection conn = null;
		DataOutputStream output = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(120 * 1000);
			// 允许输入输出流
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 使用POST方法
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; boundary=" + boundary);

			// The whole body is built in memory before connect. The closing line is -- plus the
			// boundary plus -- and CRLF, which marks the end of the multipart body.
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			if (uImage2 != null) {
				addImageContent(3, uImage2, byteOut);
			}
			if (uImage1 != null) {
				addImageContent(2, uImage1, byteOut);
			}
			if (uImage != null) {
				addImageContent(1, uImage, byteOut);
			}
			addFormField(params, byteOut);
			byteOut.write((twoHyphens + boundary + twoHyphens + lineEnd)
					.getBytes());
			conn.connect();

			output = new DataOutputStream(conn.getOutputStream());
			byteOut.writeTo(output);
			output.flush();

			// Reading the response code sends the buffered request and waits for the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");
			}
			// The reply is read in the platform default charset, with each line followed by CRLF,
			// and then URL-decoded. So a literal plus sign in the reply becomes a space, and a
			// stray % makes URLDecoder throw IllegalArgumentException.
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line + lineEnd);
			}

			return URLDecoder.decode(response.toString(), CHARSET_UTF8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (output != null)
					output.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Sends the same request as postMulti with a single optional image, under part name file3 and
	 * filename image3.jpg. The bitmap is recycled after compression.
	 */
	public static String ReplyPost(String actionUrl,
			List<NameValuePair> params, Bitmap uImage) {
		HttpURLConnection conn = null;
		DataOutputStream output = null;
		BufferedReader reader = null;
		try {

			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(120 * 1000);
			// 允许输入输出流
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 使用POST方法
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", multipart_form_data
					+ "; boundary=" + boundary);

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			if (uImage != null) {
				addImageContent(3, uImage, byteOut);
			}

			addFormField(params, byteOut);
			byteOut.write((twoHyphens + boundary + twoHyphens + lineEnd)
					.getBytes());
			conn.connect();

			output = new DataOutputStream(conn.getOutputStream());
			byteOut.writeTo(output);
			output.flush();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");
			}
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line + lineEnd);
			}

			return URLDecoder.decode(response.toString(), CHARSET_UTF8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (output != null)
					output.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Separates the multipart parts. Each part starts with -- plus this value, and the body ends
	 * with -- plus this value plus --, so the value must not occur inside any part's data.
	 */
	final static String boundary = "****************fD4fH3gL0hK7aI6";
	final static String twoHyphens = "--";

	final static String multipart_form_data = "multipart/form-data";
	static final String lineEnd = "\r\n"; // multipart lines end in CRLF

	/**
	 * Writes one file part named file plus seek, holding the bitmap as quality-100 JPEG. For
	 * example, seek 2 gives name file2 and filename image2.jpg. The bitmap is recycled once
	 * compressed. With a null bitmap the part is still written, with an empty filename and no
	 * data.
	 */
	private static void addImageContent(int seek, Bitmap bitmap,
			ByteArrayOutputStream output) {
		byte[] imgBytes = null;
		String filename = "";
		if (bitmap != null) {
			filename = "image" + seek + ".jpg";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			imgBytes = baos.toByteArray();
		}
		StringBuilder split = new StringBuilder();
		split.append(twoHyphens + boundary + lineEnd);
		split.append("Content-Disposition: form-data; name=" + "\"file" + seek
				+ "\"; filename=" + "\"" + filename + "\"" + lineEnd);
		split.append("Content-Type: application/octet-stream" + lineEnd);
		split.append(lineEnd);
		try {
			output.write(split.toString().getBytes(CHARSET_UTF8));
			if (imgBytes != null)
				output.write(imgBytes, 0, imgBytes.length);
			// The trailing CRLF ends the part's data, so the next boundary starts on its own line.
			output.write(lineEnd.getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the same part layout as addImageContent but writes bytes that are already encoded,
	 * under filename image plus seek plus .gif. Null bytes give a part with no data.
	 */
	private static void addImageContentGif(int seek, byte[] imgBytes,
			ByteArrayOutputStream output) {
		String filename = "image" + seek + ".gif";
		StringBuilder split = new StringBuilder();
		split.append(twoHyphens + boundary + lineEnd);
		split.append("Content-Disposition: form-data; name=" + "\"file" + seek
				+ "\"; filename=" + "\"" + filename + "\"" + lineEnd);
		split.append("Content-Type: application/octet-stream" + lineEnd);
		split.append(lineEnd);
		try {
			output.write(split.toString().getBytes(CHARSET_UTF8));
			if (imgBytes != null)
				output.write(imgBytes, 0, imgBytes.length);
			output.write(lineEnd.getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes each pair as a form-data part: a header naming the field, a blank line, then the
	 * UTF-8 value and CRLF. A failed write is printed and the loop moves on to the next pair.
	 * params and every value must be non-null, or getBytes and the loop throw
	 * NullPointerException.
	 */
	private static void addFormField(List<NameValuePair> params,
			ByteArrayOutputStream output) {
		for (NameValuePair param : params) {
			try {
				output.write((twoHyphens + boundary + lineEnd).getBytes());
				output.write("Content-Disposition: form-data; name=\""
						.getBytes());
				output.write(param.getName().getBytes(CHARSET_UTF8));
				output.write(("\"" + lineEnd).getBytes());
				output.write(lineEnd.getBytes());
				output.write(param.getValue().getBytes(CHARSET_UTF8));
				output.write(lineEnd.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
