/*
 * Sends an HTTP POST described by a NetRequest and returns a NetResult. The result code is 0 on
 * success, a negative value for local failures, or the HTTP status for other responses. execute
 * stamps the start time and turns any Throwable into a result. doRequest then walks the addresses
 * from a HostRouter with one HttpClient per attempt, follows redirects itself, optionally reads
 * the body into memory, and posts a RequestRecord per reported attempt. The start time set by
 * execute drives the queue, fallback and total timings, so doRequest relies on being reached
 * through execute; buildRequest prepares the NetRequest it takes.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;

public final class HttpExecutor {

	/**
	 * Any Throwable escaping doRequest, errors included, becomes a result with code -19 instead of
	 * propagating. startTime must be set first, because doRequest measures its queue time,
	 * fallback deadline and total time from it.
	 */
	public static NetResult execute(NetRequest netrequest) {
		NetResult netresult;
		try {
			netrequest.startTime = System.currentTimeMillis();
			String startMessage = "doRequest... key:" + netrequest.key;
			DebugLog.debug();
			netresult = doRequest(netrequest);
			long cost = System.currentTimeMillis() - netrequest.startTime;
			String endMessage = "endRequest... key:" + netrequest.key + "costTime: " + cost;
			DebugLog.debug();
			return netresult;
		} catch (Throwable t) {
			netresult = new NetResult();
			netresult.code = -19;
			return netresult;
		}
	}

	/**
	 * The URL is normalized before parsing, and a MalformedURLException becomes a
	 * UrlFormatException carrying the raw string. The port array holds a single entry, which is -1
	 * when the URL names no port. HTTPS is detected from the raw string, and path comes from
	 * URL.getFile(), so it keeps any query string, e.g. "/a?b=1".
	 */
	public static NetRequest buildRequest(String urlString, byte body[]) throws UrlFormatException {
		NetRequest netrequest;
		try {
			URL url = new URL(UrlUtils.normalize(urlString));
			int port = url.getPort();
			netrequest = new NetRequest(url.getHost(), new int[] { port });
			if (!TextUtils.isEmpty(urlString) && urlString.toLowerCase().startsWith("https://"))
				netrequest.https = true;
			netrequest.path = url.getFile();
			netrequest.body = body;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new UrlFormatException("url format error:" + urlString);
		}
		return netrequest;
	}

	/**
	 * True when an attempt begun at l ran longer than 6000 ms on a fast network, or 10000 ms
	 * otherwise; doRequest stops retrying when it did.
	 */
	private static boolean isTimedOut(long l) {
		if (NetConfig.isFastNetwork()) {
			return System.currentTimeMillis() - l > 6000L;
		} else if (NetConfig.isMediumNetwork()) {
			return System.currentTimeMillis() - l > 10000L;
		} else {
			return System.currentTimeMillis() - l > 10000L;
		}
	}

	/**
	 * Runs up to maxRetries + 1 counted attempts, with redirect hops not counted, and returns the
	 * result of the last one. Each attempt gets its own NetResult, RequestRecord and client, so
	 * only jumpUrl, jumped, jumpCount, contentType and the request's headers carry over between
	 * attempts.
	 */
	private static NetResult doRequest(NetRequest netrequest) {
		NetResult netresult = new NetResult();
		HostRouter hostrouter = new HostRouter(netrequest);
		List list = hostrouter.addresses;
		String networkType = hostrouter.networkType;
		int lastIndex = list.size() - 1;
		int size = list.size();
		// Measured from the startTime set by execute, so it includes building the HostRouter.
		int queueTime = (int) (System.currentTimeMillis() - netrequest.startTime);
		String jumpUrl = "";
		String contentType = "";
		boolean timeExceeded = false;
		boolean jumped = false;
		int jumpCount = 0;
		int retry = 0;
		while (retry <= netrequest.maxRetries && !timeExceeded) {
			long attemptStart = System.currentTimeMillis();
			netresult = new NetResult();
			RequestRecord requestrecord = new RequestRecord();
			requestrecord.networkType = networkType;
			requestrecord.queueTime = queueTime;
			requestrecord.mode = hostrouter.mode;
			boolean isLast = retry == netrequest.maxRetries;
			DefaultHttpClient defaulthttpclient = null;
			// stage of the attempt, reported together with an exception
			int step = 2;
			try {
				// Addresses are tried round robin, and all but the last are marked as direct IPs
				// that get the real host in Host and x-tx-host. With 3 addresses and maxRetries 4,
				// retries 0 to 4 use indices 0, 1, 2, 0, 1, and only index 2 is not marked direct.
				int index = retry % size;
				if (index < lastIndex) {
					requestrecord.directIp = true;
					netrequest.addHeader("Host", netrequest.host);
					netrequest.addHeader("x-tx-host", netrequest.host);
				}
				HostAddress hostaddress = (HostAddress) list.get(index);
				requestrecord.address = hostaddress;
				requestrecord.category = netrequest.category;
				requestrecord.https = netrequest.https;
				requestrecord.maxRetries = netrequest.maxRetries;
				if (System.currentTimeMillis() - netrequest.startTime > netrequest.fallbackTimeout) {
					// out of time: use the last address and stop after this attempt
					hostaddress = (HostAddress) list.get(list.size() - 1);
					timeExceeded = true;
					requestrecord.fallback = true;
				}
				String url;
				if (!TextUtils.isEmpty(jumpUrl)) {
					// a pending redirect target is requested as it is
					requestrecord.jumpUrl = jumpUrl;
					url = jumpUrl;
					// Clearing it means the next attempt builds its URL from an address unless a
					// new Location arrives.
					jumpUrl = null;
				} else {
					if (netrequest.https) {
						if (hostaddress.port == -1)
							url = "https://" + hostaddress.host;
						else
							url = "https://" + hostaddress.host + ":" + hostaddress.port;
					} else {
						if (hostaddress.port != -1)
							url = "http://" + hostaddress.host + ":" + hostaddress.port;
						else
							url = "http://" + hostaddress.host;
					}
					String path = netrequest.path;
					if (!TextUtils.isEmpty(path)) {
						if (path.startsWith("/"))
							url = url + path;
						else
							url = url + "/" + path;
					}
					requestrecord.url = url;
				}

				step = 3;
				String retryMessage = "retry:" + retry + ",url:" + url + ",isJump:" + jumped + ",accessIP:" + hostaddress;
				DebugLog.info();
				HttpPost httppost = new HttpPost(url);
				Map headers = new HashMap();
				headers.putAll(netrequest.headers);
				// Headers are copied only when present and no redirect has been seen yet;
				// X-Online-Host carries the original host when a WAP proxy is used.
				if (headers.size() > 0 && !jumped) {
					for (String name : (Set<String>) headers.keySet())
						httppost.setHeader(name, (String) headers.get(name));

					if (NetConfig.useWapProxy)
						httppost.setHeader("X-Online-Host", netrequest.host);
				}
				// Tags each attempt with the request key and retry number, e.g. key k on retry 1
				// ends in "key:k-1".
				httppost.setHeader("Halley-sdk", (new StringBuilder()).append("sdk:" + DeviceInfo.getSdkVersion() + " key:").append(netrequest.key).append("-").append(retry).toString());
				// jumped is never cleared, so once a redirect is seen, every later attempt takes
				// this branch and drops Host, even one sent to an ordinary address.
				if (jumped) {
					for (String name : (Set<String>) headers.keySet())
						httppost.setHeader(name, (String) headers.get(name));
					// the redirect target's host is taken from its url
					httppost.removeHeaders("Host");

					if (NetConfig.useWapProxy)
						httppost.setHeader("X-Online-Host", UrlUtils.getHost(url));
				}
				if (netrequest.body != null && netrequest.body.length > 0)
					httppost.setEntity(new ByteArrayEntity(netrequest.body));

				step = 4;
				BasicHttpParams basichttpparams = new BasicHttpParams();
				// Redirects are turned off so that 3xx responses reach the status handling below.
				HttpClientParams.setRedirecting(basichttpparams, false);
				DefaultHttpClient httpclient = new DefaultHttpClient(basichttpparams);

				NetConfig.applyProxy(httpclient);
				int connectTimeout;
				int socketTimeout;
				// Connect and socket timeouts are picked in seconds by network class: fast 5/5,
				// medium 10/10, slow 15/10, anything else 10/20. They are then multiplied by 1000
				// for HttpClient's millisecond parameters.
				if (NetConfig.isFastNetwork())
				{
					connectTimeout = 5;
					socketTimeout = 5;
				}
				else if (NetConfig.isMediumNetwork())
				{
					connectTimeout = 10;
					socketTimeout = 10;
				}
				else if (NetConfig.isSlowNetwork())
				{
					connectTimeout = 15;
					socketTimeout = 10;
				}
				else
				{
					connectTimeout = 10;
					socketTimeout = 20;
				}

				httpclient.getParams().setParameter("http.connection.timeout", connectTimeout * 1000);
				httpclient.getParams().setParameter("http.socket.timeout", socketTimeout * 1000);

				// Zero retries inside HttpClient makes each loop pass exactly one request.
				httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
				// the client is only kept for shutdown once it is fully set up
				defaulthttpclient = httpclient;

				step = 5;
				requestrecord.prepareTime = (int) (System.currentTimeMillis() - attemptStart);
				long executeStart = System.currentTimeMillis();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				netresult.connectTime = (int) (System.currentTimeMillis() - executeStart);

				step = 6;
				String connectMessage = "connectTime:" + netresult.connectTime;
				DebugLog.info();
				int statusCode = httpresponse.getStatusLine().getStatusCode();
				netresult.response = httpresponse;
				if (httpresponse != null && httpresponse.getFirstHeader("Content-Type") != null)
					contentType = httpresponse.getFirstHeader("Content-Type").getValue();
				requestrecord.connectTime = netresult.connectTime;

				step = 7;
				if (statusCode == 200) {
					InputStream inputstream = httpresponse.getEntity().getContent();
					step = 8;
					// Marks this attempt's record as the final one, although a -1 below still lets
					// the loop continue.
					isLast = true;
					// Without readBody the stream is left unread and the code stays 0, so finally
					// skips shutdown and the response in netresult.response can still be consumed.
					if (!netrequest.readBody) {
						DebugLog.debug();
						netresult.code = 0;
					} else {
						int bufferSize = netrequest.maxBodySize;
						byte[] buffer;
						try {
							// The whole maxBodySize buffer is allocated up front. On
							// OutOfMemoryError the stream is closed and -8 is returned, while
							// finally still records the attempt and shuts the client down.
							buffer = new byte[bufferSize];
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							try {
								inputstream.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							netresult.code = -8;
							requestrecord.errorMessage = "OutOfMemory buffSize:" + bufferSize;
							requestrecord.responseSize = bufferSize;
							return netresult;
						}
						long readStart = System.currentTimeMillis();
						int total = 0;
						// Reads until end of stream or until the buffer is full.
						while (total < bufferSize) {
							int read = inputstream.read(buffer, total, bufferSize - total);
							if (read == -1)
								break;
							total += read;
						}

						step = 9;
						netresult.readTime = (int) (System.currentTimeMillis() - readStart);
						requestrecord.readTime = netresult.readTime;
						requestrecord.responseSize = total;
						// A body must be strictly smaller than maxBodySize. With 4096, a 4000-byte
						// body is copied into an exact-size array with code 0, while a 4096-byte
						// body fills the buffer and gets -1.
						if (total < bufferSize) {
							try {
								netresult.data = new byte[total];
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								try {
									inputstream.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								netresult.code = -8;
								requestrecord.errorMessage = "OutOfMemory buffSize:" + bufferSize;
								return netresult;
							}
							System.arraycopy(buffer, 0, netresult.data, 0, total);
							netresult.code = 0;
						} else {
							// the buffer was filled completely
							requestrecord.errorMessage = "Response data too long,size:" + total;
							netresult.code = -1;
						}
						try {
							inputstream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only code 0 returns here; -1 falls through so the next address is tried.
					if (netresult.code == 0) {
						requestrecord.failed = 0;
						return netresult;
					}
				} else if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
					// -21 marks a redirect hop that is being followed; finally neither records it
					// nor advances retry while jumpUrl is set.
					netresult.code = -21;
					step = 10;
					Header header = httpresponse.getFirstHeader("location");
					if (header != null) {
						jumpUrl = header.getValue();
						String jumpMessage = "jumpUrl:" + jumpUrl;
						DebugLog.debug();
					}
					jumped = true;
					requestrecord.redirected = true;
					// A Location with followRedirects off returns -7. Without a Location the code
					// is -6 and jumpUrl is cleared, so finally counts the attempt as a retry.
					if (!TextUtils.isEmpty(jumpUrl)) {
						if (!netrequest.followRedirects) {
							DebugLog.debug();
							netresult.code = -7;
							return netresult;
						}
					} else {
						jumpUrl = null;
						netresult.code = -6;
					}
				} else {
					// Any other status becomes the result code, and the loop moves on to the next
					// address.
					netresult.code = statusCode;
				}
			} catch (Exception e) {
				DebugLog.warn();
				requestrecord.exceptionName = e.getClass().getSimpleName();
				requestrecord.errorMessage = step + " " + UrlUtils.describe(e);
				// Order matters. No network wins over every exception type, and
				// HttpHostConnectException is a SocketException subclass, so it is tested before
				// the general -12 case. A message containing "Permission" then overrides all of
				// these with -18; the message begins with the step number, e.g. "5 ..." when
				// execute threw.
				if (!NetConfig.isNetworkAvailable())
					netresult.code = -4;
				else if (e instanceof ConnectTimeoutException)
					netresult.code = -10;
				else if (e instanceof SocketTimeoutException)
					netresult.code = -11;
				else if (e instanceof NoHttpResponseException)
					netresult.code = -13;
				else if (e instanceof UnknownHostException)
					netresult.code = -14;
				else if (e instanceof HttpHostConnectException)
					netresult.code = -15;
				else if (e instanceof IllegalArgumentException)
					netresult.code = -16;
				else if (e instanceof IllegalStateException)
					netresult.code = -22;
				else if (e instanceof SocketException)
					netresult.code = -12;
				else
					netresult.code = -3;
				if (requestrecord.errorMessage.contains("Permission"))
					netresult.code = -18;
			} catch (Throwable t) {
				// errors other than exceptions keep the current result code
			} finally {
				requestrecord.key = netrequest.key + "-" + retry;
				requestrecord.retryIndex = retry;
				// A pending redirect does not use up a retry. Up to 6 hops in a row are followed
				// free; the 7th sets -5 and advances retry, but jumpUrl stays set, so the next
				// attempt still requests it.
				if (TextUtils.isEmpty(jumpUrl)) {
					retry++;
					jumpCount = 0;
				} else if (++jumpCount > 6) {
					// too many redirects in a row
					retry++;
					netresult.code = -5;
					jumpCount = 0;
				}
				// Records are built only when an app id is set, and followed hops with code -21
				// are skipped. failed becomes 1 only on the last attempt with a non-zero code.
				if (!TextUtils.isEmpty(DeviceInfo.getAppId()) && netresult.code != -21) {
					netresult.totalTime = (int) (System.currentTimeMillis() - netrequest.startTime);
					requestrecord.resultCode = netresult.code;
					requestrecord.contentType = contentType;
					requestrecord.totalTime = netresult.totalTime;
					requestrecord.attemptTime = (int) (System.currentTimeMillis() - attemptStart);
					requestrecord.jumpUrl = jumpUrl;
					requestrecord.requestSize = netrequest.body != null ? netrequest.body.length
							: 0L;
					requestrecord.isLast = isLast;
					if (isLast && requestrecord.resultCode != 0)
						requestrecord.failed = 1;
					requestrecord.tag = netrequest.tag;
					// Posting or storing the record must not change the result, so any Throwable
					// here is only printed.
					try {
						EventDispatcher.getInstance().post(new RecordMessage(requestrecord));
						netrequest.addRecord(requestrecord);
						String host = requestrecord.address.host;
						requestrecord.toString();
						String key = requestrecord.key;
						requestrecord.toString();
						DebugLog.debug();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				// The client is shut down except after a successful attempt without readBody,
				// where the caller still holds the open response.
				if (defaulthttpclient != null && (netrequest.readBody || netresult.code != 0))
					defaulthttpclient.getConnectionManager().shutdown();
				boolean timedOut = isTimedOut(attemptStart);
				// Retrying stops on no network (-4), on -17, or when the attempt exceeded
				// isTimedOut's limit. A break here also discards a pending return from the try,
				// but the same netresult is returned after the loop.
				if (netresult.code == -4 || netresult.code == -17 || timedOut)
					break;
			}
		}
		return netresult;
	}

}
