/*
 * Collects one HTTP response for an AbstractTask. handleResponse reads the status, headers and
 * body, unzipping gzip bodies, into byte chunks, and passes the set-cookie values to the
 * NetworkManager. It then either reissues the cached request, on a redirect or a wap content type,
 * or joins the chunks into mData and hands them to the task: first parseResponseBody, then
 * finishedCallback. Reissuing needs setCachedRequestParam and setNetworkManager to have been
 * called before the response arrives.
 */
package com.neusoft.API.Widget.Device;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class AbstractHttpHandler {
	private static final String TAG = "AbstractHttpHandler";

	public static final int HTTP_NO_ERROR = 0;

	private static final int MAX_REDIRECT = 10;

	/**
	 * Holds byte[] chunks in arrival order; mDataBuilderLength is the sum of their lengths.
	 */
	protected ArrayList mDataBuilder = new ArrayList();

	private int mDataBuilderLength = 0;

	protected byte[] mData = null;

	protected Header[] mHeaders = null;

	/**
	 * Counts consecutive redirects; any status that is not a redirect resets it to 0.
	 */
	private int mRedirectCount = 0;

	protected NetworkManager mNetworkMgr = null;

	protected int mStatusCode = -1;

	protected int mErrorCode = HTTP_NO_ERROR;

	protected String mErrorMsg = null;

	protected Map mCachedHeader = new HashMap();

	protected String mCachedMethod = "";

	protected String mCachedUrl = "";

	protected byte[] mCachedBody = null;

	protected AbstractTask mTask = null;

	public AbstractHttpHandler(AbstractTask task) {
		mTask = task;
	}

	/**
	 * Copies the chunks end to end into one array; when no bytes arrived, mData keeps the null
	 * left by clearState, so the task may be given null.
	 */
	private void buildBody() {
		int nSize = mDataBuilder.size();
		if (nSize > 0 && mDataBuilderLength > 0) {
			mData = new byte[mDataBuilderLength];
			int nOffset = 0;
			for (int i = 0; i < nSize; ++i) {
				byte[] array = (byte[]) mDataBuilder.get(i);
				System.arraycopy(array, 0, mData, nOffset, array.length);
				nOffset += array.length;
			}
			mDataBuilder.clear();
		}
	}

	private void notifyFinish() {
		onFinish();
	}

	/**
	 * Resets the per-response state before a request is reissued; mRedirectCount and the cached
	 * request are kept, so the redirect limit covers the whole chain.
	 */
	protected void clearState() {
		mDataBuilder.clear();
		mDataBuilderLength = 0;
		mHeaders = null;
		mStatusCode = -1;
		mErrorCode = HTTP_NO_ERROR;
		mErrorMsg = null;
		mData = null;
	}

	/**
	 * Copies the first len bytes, because parseResponse reuses the same buffer for the next chunk.
	 */
	public void data(byte[] src, int len) {
		byte[] tmp = new byte[len];
		System.arraycopy(src, 0, tmp, 0, tmp.length);

		mDataBuilder.add(tmp);
		mDataBuilderLength += tmp.length;
	}

	/**
	 * Returns true when this response is taken as a redirect and not delivered. The reissue uses
	 * the cached method, headers and body with the Location URL. On the 11th redirect in a row the
	 * count passes MAX_REDIRECT, so this returns false and the redirect response's own body goes
	 * to the task.
	 */
	protected boolean doRedirect() {
		// 301, 302, 303 and 307 are redirect status codes
		if (301 == mStatusCode
				|| 302 == mStatusCode
				|| 303 == mStatusCode
				|| 307 == mStatusCode) {
		} else {
			mRedirectCount = 0;
			return false;
		}

		++mRedirectCount;
		if (mRedirectCount > MAX_REDIRECT) {
			Log.e(TAG, "Exceed max redirect count");
			return false;
		}

		if (null != mHeaders) {
			String location = getSingleHeader("location");
			Log.i(TAG, mStatusCode + " - " + location);

			if (null != location && null != mNetworkMgr) {
				clearState();
				mNetworkMgr.requestURL(mCachedMethod, location,
						mCachedHeader, mCachedBody, this);
			}
		}
		return true;
	}

	public void error(int errorCode, String message) {
		mErrorCode = errorCode;
		mErrorMsg = message;
	}

	/**
	 * Returns every matching value, compared case-insensitively, or an empty list when there are
	 * no headers.
	 */
	protected ArrayList getMultiHeader(String headerName) {
		ArrayList headerList = new ArrayList();
		if (null != mHeaders && null != headerName
				&& headerName.length() >= 1) {
			Header[] arrayOfHeader;
			int j = (arrayOfHeader = mHeaders).length;
			for (int i = 0; i < j; i++) {
				Header header = arrayOfHeader[i];
				if (null != header) {
					String name = header.getName();
					if (headerName.equalsIgnoreCase(name)) {
						Log.d(TAG, header.getValue());

						headerList.add(header.getValue());
					}
				}
			}
		}
		return headerList;
	}

	/**
	 * When a header name repeats, the last match is the one returned.
	 */
	protected String getSingleHeader(String headerName) {
		String headerValue = null;
		if (null != mHeaders && null != headerName) {
			headerName.length();

		}
		int i;
		int j;
		Header[] arrayOfHeader;
		j = (arrayOfHeader = mHeaders).length;
		for (i = 0; i < j; i++) {
			Header header = arrayOfHeader[i];

			if (null != header) {
				String name = header.getName();
				if (headerName.equalsIgnoreCase(name)) {
					headerValue = header.getValue();
				}
			}
		}
		return headerValue;
	}

	/**
	 * The redirect check comes before the wap check, and the body is built and delivered only when
	 * neither reissues the request.
	 */
	public void handleResponse(HttpResponse response) {
		parseResponse(response);
		ArrayList cookieList = getMultiHeader("set-cookie");
		if (null != mNetworkMgr) {
			mNetworkMgr.handleResponseCookie(cookieList);
		}
		if (!doRedirect() && !skipDefaultWapPage()) {
			buildBody();
			notifyFinish();
		}
	}

	protected void onFinish() {
		try {
			mTask.parseResponseBody(mData);
		} catch (Exception e) {
			Log.e(TAG, "Error parse response body");
			mTask.setError(AbstractTask.ERROR_RESPONSE_XML, e.getMessage());
		}
		mTask.finishedCallback();
	}

	/**
	 * Reads the body one byte at a time into a 1024-byte buffer and hands over each full buffer; a
	 * 2500-byte body arrives as chunks of 1024, 1024 and 452. On an exception the error becomes
	 * -1, and bytes read before it are kept.
	 */
	protected boolean parseResponse(HttpResponse response) {
		if (null == response) {
			Log.e(TAG, "response is null");
		} else {
			StatusLine status = response.getStatusLine();
			if (null != status) {
				mStatusCode = status.getStatusCode();
			}

			response.getAllHeaders();
			mHeaders = response.getAllHeaders();

			InputStream is = null;
			boolean zip = false;
			try {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					is = entity.getContent();
					Header header = entity.getContentEncoding();
					if (header != null) {

						if (-1 != header.getValue().indexOf("gzip")) {
							zip = true;
						}
					}
					if (zip) {
						is = new GZIPInputStream(is);
					}
				}
				if (null != is) {
					int answer = -1;
					int offset = 0;
					int size = 1024;
					byte[] buffer = new byte[size];
					while (true) {
						answer = is.read();
						if (-1 == answer) {
							if (offset > 0) {
								data(buffer, offset);
							}
							break;
						}
						buffer[offset++] = (byte) answer;
						if (offset >= buffer.length) {
							data(buffer, offset);
							offset = 0;
						}

					}

				}

			} catch (Exception e) {
				Log.e(TAG, "Error parse input stream");
				error(-1, TAG);
			}

		}
		return false;
	}

	public void setCachedRequestParam(String method, String url,
			Map headerList, byte[] body) {
		mCachedMethod = method;
		mCachedUrl = url;
		mCachedHeader = headerList;
		mCachedBody = body;
	}

	public void setNetworkManager(NetworkManager netMgr) {
		mNetworkMgr = netMgr;
	}

	/**
	 * A content type containing "wap" causes the original cached URL to be requested again;
	 * returning true drops this response.
	 */
	protected boolean skipDefaultWapPage() {
		if (null != mHeaders) {
			String contentType = getSingleHeader("content-type");
			if (null != contentType && contentType.indexOf("wap") != -1) {
				Log.i(TAG, mCachedUrl);

				if (null != mCachedUrl && null != mNetworkMgr) {
					clearState();
					mNetworkMgr.requestURL(mCachedMethod, mCachedUrl,
							mCachedHeader, mCachedBody, this);
					return true;
				}
			}
		}
		return false;
	}

}
