/*
 * Wraps a single process-wide DefaultHttpClient that sends GET or POST requests and passes the
 * response or error to an AbstractHttpHandler. requestURL checks the URL, builds the request, adds
 * headers and gives the handler this manager and the request parameters. It then runs the request
 * on the calling thread. Two cookie maps are kept across every caller of the singleton: one holds
 * every cookie parsed from responses, the other only those with an expiry. getCookieStr joins them
 * into one header-style string. The client settings, the form entity and the cookies are shared by
 * all requests.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Network manager for request HTTP Server.
 *
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";

	/**
	 * Created once, so the context passed by the first caller is the one kept.
	 */
	private static NetworkManager sInstance = null;

	private Context mContext = null;
	private DefaultHttpClient mHttpClient = null;
	/**
	 * Cookie name to value for every cookie seen by handleResponseCookie.
	 */
	protected Map mTmpCookies = new HashMap();
	/**
	 * Cookie name to value for cookies whose header mentions an expiry.
	 */
	protected Map mPermCookies = new HashMap();
	protected String mCookie = null;
	/**
	 * Set by setUrlEntity and used as the body of every later POST until it is replaced. A
	 * non-empty data argument overrides it for that request.
	 */
	private UrlEncodedFormEntity mUrlEntity = null;

	/**
	 * Returns the default HTTP headers.
	 */
	public static Map getDefaultHeaders() {
		HashMap headers = new HashMap();
		headers.put("User-Agent", "ExampleVendor/JadeSpring/OMS/1.0/JILWIDEGET/1.1");
		headers.put("Content-Type", "text/xml, text/html,application/xhtml+xml, image/png, text/plain, */*;q=0.8");
		return headers;
	}

	/**
	 * Returns an instance of NetworkManager.
	 *
	 */
	public static NetworkManager getInstance(Context context) {
		// Locking on the class keeps concurrent first calls from creating two instances. After the
		// first call the context argument is ignored.
		synchronized (NetworkManager.class) {
			if (sInstance == null) {
				sInstance = new NetworkManager(context);
			}
		}
		return sInstance;
	}

	/**
	 * Constructor of NetworkManager.
	 *
	 */
	private NetworkManager(Context context) {
		mContext = context;
		mHttpClient = new DefaultHttpClient();
		// The new client's cookie store is cleared too, so cookie state starts empty.
		clearAllCookies();
	}

	/**
	 * Add header to HttpUriRequest.
	 *
	 * @param method
	 *            Http Request.
	 * @param name
	 *            Header field name.
	 * @param value
	 *            Header field value.
	 */
	void addHeader(HttpUriRequest method, String name, String value) {
		// Throws instead of skipping, so in addHeaders one bad entry stops the loop, and headers
		// added before it stay on the request.
		if (name == null) {
			Log.e(TAG, "Null http header name");
			throw new NullPointerException("Null http header name");
		}
		if (value == null || value.length() == 0) {
			String err = "Null or empty value for header \"" + name + "\"";
			Log.e(TAG, err);
			throw new RuntimeException(err);
		}
		method.addHeader(name, value);
	}

	/**
	 * Add headers to HttpUriRequest.
	 *
	 * @param method
	 *            Http Request.
	 * @param headers
	 *            Http headers.
	 */
	void addHeaders(HttpUriRequest method, Map headers) {
		if (headers == null) {
			return;
		}

		// Headers are added in the map's iteration order, which a HashMap does not fix.
		for (Iterator iter = headers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			addHeader(method, key, value);
		}
	}


	/**
	 * clearAllCookies.
	 *
	 * @return none.
	 */
	public void clearAllCookies() {
		mPermCookies.clear();
		mTmpCookies.clear();
		CookieStore store = mHttpClient.getCookieStore();
		if (store != null) {
			store.clear();
		}
	}


	/**
	 * Joins non-empty pairs with "; " and skips empty keys or values. Example: {a=1, b=""} gives
	 * "a=1", and {a=1, b=2} gives "a=1; b=2" in map order.
	 */
	protected String encodeCookie(Map cookie) {
		String ret = "";
		if (cookie == null || cookie.size() <= 0) {
			return ret;
		}
		Iterator it = cookie.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) cookie.get(key);
			if (value == null || key == null || value.length() <= 0
					|| key.length() <= 0) {
				continue;
			}
			if (ret.length() > 0) {
				ret += "; ";
			}
			ret += key + "=" + value;
		}
		return ret;
	}


	/**
	 * Permanent cookies come first, then temporary ones. handleResponseCookie puts every cookie in
	 * the temporary map, so with perm sid=1 and tmp sid=1, x=2 the result is "sid=1; sid=1; x=2".
	 */
	protected String getCookieStr() {
		String ret = "";

		String perm = getPermCookies();
		if (perm != null) {
			ret += perm;
		}

		String tmp = getTmpCookies();
		if (tmp != null && tmp.length() > 0) {
			if (ret.length() > 0) {
				ret += "; ";
			}
			ret += tmp;
		}

		Log.d(TAG, "cookie:" + ret);
		return ret;
	}

	public String getPermCookies() {
		return encodeCookie(mPermCookies);
	}

	public String getTmpCookies() {
		return encodeCookie(mTmpCookies);
	}

	/**
	 * Each entry is a raw cookie header, and only the first name=value before the first ';' is
	 * kept. Example: "sid=abc; Expires=...; Path=/" stores sid=abc in both maps. "=abc" has '=' at
	 * index 0 and is skipped. A repeated name overwrites the earlier value.
	 */
	public void handleResponseCookie(ArrayList allCookie) {
		if (allCookie == null || allCookie.size() < 1) {
			return;
		}
		Iterator it = allCookie.iterator();
		while (it.hasNext()) {
			String singleCookie = (String) it.next();
			if (singleCookie == null || singleCookie.length() < 1) {
				continue;
			}

			String key = "";
			String value = "";
			String cookie = singleCookie;
			int idx = singleCookie.indexOf(";");
			if (idx >= 0) {
				cookie = singleCookie.substring(0, idx);
			}
			idx = cookie.indexOf("=");
			if (idx > 0) {
				key = cookie.substring(0, idx).trim();
				value = cookie.substring(idx + 1).trim();
			}
			// The whole header is lowercased, so an expiry attribute in any case counts, and so
			// does the word appearing inside a value.
			cookie = singleCookie.toLowerCase();
			if (key.length() > 0 && value.length() > 0) {
				if (cookie.indexOf("expires") >= 0) {
					mPermCookies.put(key, value);
				}
				mTmpCookies.put(key, value);
			}
		}
	}

	/**
	 * request xml data to URL.(Using HttpGet or HttpPost)
	 */
	public boolean requestURL(String method, String urlString, Map headers,
			byte[] data, AbstractHttpHandler handler) {
		Log.d(TAG, "Ready requestURL ");
		String urlStr = urlString;
		// An invalid URL goes to handler.error with -1 and returns false without a request.
		boolean result = URLUtil.isValidUrl(urlString);
		if (!result) {
			urlStr = "Invalid URL:" + urlStr;
			Log.e(TAG, urlStr);
			urlStr = "Invalid URL:" + urlString;
			handler.error(-1, urlStr);
			return false;
		}

		Log.d(TAG, "requestURL:" + urlString);
		HttpUriRequest req = null;
		// Any method other than GET, compared case-insensitively, becomes a POST.
		if ("GET".equalsIgnoreCase(method)) {
			req = new HttpGet(urlString);
		} else {
			HttpPost mPostRequest = new HttpPost(urlString);

			if (mUrlEntity != null) {
				mPostRequest.setEntity(mUrlEntity);
			}
			if (data != null && data.length > 0) {
				Log.d(TAG, "Request Entity:" + data.toString());
				mPostRequest.setEntity(new ByteArrayEntity(data));
			}
			req = mPostRequest;
		}
		addHeaders(req, headers);
		// The handler gets the manager and the request parameters before the request runs.
		handler.setNetworkManager(this);
		handler.setCachedRequestParam(method, urlString, headers, data);
		HttpParams params = mHttpClient.getParams();
		if (params != null) {
			// ConnManagerParams.setTimeout limits the wait for a connection from the manager to
			// 5000 ms. It is set on the shared client, so every later request uses it.
			ConnManagerParams.setTimeout(params, 5 * 1000);//设置超时
		}
		try {
			HttpResponse res;
			Log.d(TAG, " HttpResponse execute start  ");
			// Blocks the calling thread, and the handler processes the response before requestURL
			// returns.
			res = mHttpClient.execute(req);
			handler.handleResponse(res);
			Log.d(TAG, " Request end  ");
		} catch (Exception e) {
			e.printStackTrace();
			handler.error(AbstractTask.ERROR_FAILED, e.getMessage());
		} finally {
			// Returns true after any attempted request, whether it succeeded or failed; failures
			// reach the caller only through handler.error.
			return true;
		}
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public void setUrlEntity(UrlEncodedFormEntity entity) {
		mUrlEntity = entity;
	}

}
