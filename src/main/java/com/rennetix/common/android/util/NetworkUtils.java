/*
 * Performs blocking HTTP GET, POST and DELETE calls on the calling thread and turns each reply
 * into text, JSON or an XML document, reporting failures as error codes instead of exceptions.
 * Callers fill a JSONRequest, XMLRequest or TextRequest and pass it to the matching make call. The
 * JSON and XML calls serialize their payload into the body, set the MIME type and delegate to
 * makeTextRequest, then parse its text. makeTextRequest builds a new client for each call but
 * gives it the one static cookie store, so cookies received earlier are sent on later calls.
 */
package com.rennetix.common.android.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rennetix.common.android.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;

public class NetworkUtils {
	/**
	 * Shared by every client makeTextRequest creates, so cookies carry over from call to call;
	 * getCookieStore hands out this same object.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	
	/**
	 * Values for Request.setMethod; makeTextRequest answers any other value with
	 * ERROR_BAD_REQUEST.
	 */
	public static final int
		METHOD_GET = 0,
		METHOD_POST = 1,
		METHOD_DELETE = 2;
	
	/**
	 * Codes held by a Response; only ERROR_NONE means success. HTTP 401 maps to
	 * ERROR_UNAUTHORIZED, while other HTTP statuses still count as success.
	 */
	public static final int
		ERROR_NONE = 0,
		ERROR_NO_NETWORK = 1,
		ERROR_BAD_REQUEST = 2,
		ERROR_CONNECTION = 3,
		ERROR_BAD_RESPONSE = 4,
		ERROR_UNAUTHORIZED = 5;
	
	/**
	 * Returns false for a null context. makeTextRequest runs this check before validating the
	 * request, so an unreachable network is reported even for a malformed request.
	 */
	public static boolean networkReachable(Context context) {
		boolean rtrn = false;
		if( context != null ) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting() ) {
				rtrn = true;
			}
		}
		return rtrn;
	}
	
	/**
	 * Adding a key again with add, or again with addArray, replaces its earlier value.
	 */
	public static class QueryParams {
		private Map<String, String> params = new HashMap<String, String>();
		private Map<String, String[]> arrParams = new HashMap<String, String[]>();
		
		public void add(String key, String value) {
			params.put(key, value);
		}
		
		public void addArray(String key, String[] value) {
			arrParams.put(key, value);
		}
		
		/**
		 * Writes plain parameters first, then each array element as key[]=value, all joined by '&'
		 * after a leading '?'; order within each group follows HashMap iteration. For example
		 * add("a","1") and addArray("b", {"x","y"}) give "?a=1&b[]=x&b[]=y", and with nothing
		 * added the result is just "?".
		 */
		public String toQueryString() {
			StringBuilder builder = new StringBuilder();
			builder.append("?");
			boolean isFirst = true;
			Iterator<String> it = params.keySet().iterator();
			while( it.hasNext() ) {
				String key = it.next();
				if( !isFirst ) {
					builder.append("&");
				}
				builder.append(key);
				builder.append("=");
				builder.append(params.get(key));
				isFirst = false;
			}
			it = arrParams.keySet().iterator();
			while( it.hasNext() ) {
				String key = it.next();
				String[] val = arrParams.get(key);
				for( String str : val ) {
					if( !isFirst ) {
						builder.append("&");
					}
					builder.append(key);
					builder.append("[]=");
					builder.append(str);
					isFirst = false;
				}
			}
			return builder.toString();
		}
	}
	
	public static CookieStore getCookieStore() {
		return cookieStore;
	}
	
	//###### Response classes :
	
	private static abstract class Response {
		/**
		 * Defaults to ERROR_NONE; an error response carries no payload, so the subclass getters
		 * return null when isError() is true.
		 */
		private int error;
		private List<Cookie> cookies;
		
		private Response() {
			error = ERROR_NONE;
			cookies = new ArrayList<Cookie>();
		}
		
		public Response(int error) {
			this();
			this.error = error;
		}
		
		private Response(List<Cookie> cookies) {
			this();
			this.cookies = cookies;
		}
		
		public Response(int error, List<Cookie> cookies) {
			this(error);
			this.cookies = cookies;
		}
		
		public boolean isError() {
			return error != ERROR_NONE;
		}
		
		public int getError() {
			return error;
		}
		
		public List<Cookie> getCookies() {
			return cookies;
		}
	}
	
	/**
	 * Holds a JSONObject or a JSONArray, picked by the request's asArray flag; the getter for the
	 * other kind returns null.
	 */
	public static class JSONResponse extends Response {
		private Object json;
		private boolean isArray = false;
		
		public JSONResponse(int error) {
			super(error);
		}
		
		public JSONResponse(Object json) {
			super();
			this.json = json;
			this.isArray = (json instanceof JSONArray);
		}
		
		public JSONResponse(Object json, List<Cookie> cookies) {
			super(cookies);
			this.json = json;
			this.isArray = (json instanceof JSONArray);
		}
		
		public JSONObject getJSONObject() {
			return isArray ? null : (JSONObject)json;
		}
		
		public JSONArray getJSONArray() {
			return isArray ? (JSONArray)json : null;
		}
	}
	
	public static class XMLResponse extends Response {
		private Document doc;
		
		public XMLResponse(Document doc) {
			super();
			this.doc = doc;
		}
		
		public XMLResponse(Document doc, List<Cookie> cookies) {
			super(cookies);
			this.doc = doc;
		}
		
		public XMLResponse(int error, List<Cookie> cookies) {
			super(error, cookies);
		}
		
		public Document getXML() {
			return doc;
		}
	}
	
	public static class TextResponse extends Response {
		private String text;
		
		public TextResponse(String text) {
			super();
			this.text = text;
		}
		
		public TextResponse(String text, List<Cookie> cookies) {
			super(cookies);
			this.text = text;
		}
		
		public TextResponse(int error) {
			super(error);
		}
		
		public String getText() {
			return text;
		}
	}
	
	//###### End Response classes.
	
	//###### Request classes :
	
	private static abstract class Request {
		protected Context context;
		protected String url;
		/**
		 * Overwritten by makeJSONRequest and makeXMLRequest; only TextRequest lets callers choose
		 * it.
		 */
		protected String mimeType;
		/**
		 * Sent only with POST; GET and DELETE ignore it.
		 */
		protected String body;
		protected int method;
		protected QueryParams params;
		
		public Request() {
			mimeType = "text/plain";
			// The -1 makes makeTextRequest answer ERROR_BAD_REQUEST until setMethod is called.
			method = -1;
		}
		
		public void setContext(Context context) {
			this.context = context;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public void setParams(QueryParams params) {
			this.params = params;
		}
		
		public void setMethod(int method) {
			this.method = method;
		}
		
		@Override
		public String toString() {
			String rtrn = "Request:\n";
			rtrn += "* url: " + url + "\n";
			rtrn += "* mimeType: " + mimeType + "\n";
			rtrn += "* method: " + method + "\n";
			rtrn += "* body: " + body + "\n";
			rtrn += "* params: " + (params == null ? "null" : params.toQueryString());
			return rtrn;
		}
	}
	
	/**
	 * asArray does not change what is sent; it only selects whether the reply is parsed as a
	 * JSONArray or a JSONObject.
	 */
	public static class JSONRequest extends Request {
		private JSONObject json;
		private boolean asArray;
		
		public JSONRequest() {
			super();
			asArray = false;
		}
		
		public void setJSON(JSONObject json) {
			this.json = json;
		}
		
		public void setAsArray(boolean asArray) {
			this.asArray = asArray;
		}
	}
	
	public static class XMLRequest extends Request {
		private Document xml;
		
		public XMLRequest() {
			super();
		}
		
		public void setXml(Document xml) {
			this.xml = xml;
		}
	}
	
	public static class TextRequest extends Request {
		public TextRequest() {
			super();
		}
		
		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
		
		public void setBody(String body) {
			this.body = body;
		}
	}
	
	//###### End Request classes.
	
	//###### Request calls :
	
	public static JSONResponse makeJSONRequest(JSONRequest request) {
		JSONResponse rtrn;
		if( request.json != null ) {
			request.body = request.json.toString();
		}
		// Set after the body so it overrides any MIME type already on the request, which is
		// changed in place.
		request.mimeType = "application/json";
		TextResponse tResp = makeTextRequest(request);
		// An error from the text call keeps its code but drops the cookies, as does a parse
		// failure below.
		if( tResp.isError() ) {
			rtrn = new JSONResponse(tResp.getError());
		} else {
			try {
				// The whole reply must be one JSON value of the requested kind: "[1,2]" with
				// asArray false throws and becomes ERROR_BAD_RESPONSE.
				JSONTokener tokener = new JSONTokener(tResp.getText());
				Object o;
				if( request.asArray ) {
					o = new JSONArray(tokener);
				} else {
					o = new JSONObject(tokener);
				}
				rtrn = new JSONResponse(o, tResp.getCookies());
			} catch( Exception e ) {
				Log.e("Couldn't parse JSON.", e);
				rtrn = new JSONResponse(ERROR_BAD_RESPONSE);
			}
		}
		return rtrn;
	}
	
	/**
	 * Same flow as makeJSONRequest with an XML body and MIME type, except that cookies are kept on
	 * error as well as on success.
	 */
	public static XMLResponse makeXMLRequest(XMLRequest request) {
		XMLResponse rtrn;
		if( request.xml != null ) {
			request.body = XMLUtils.saveXMLToString(request.xml);
		}
		request.mimeType = "application/xml";
		TextResponse tResp = makeTextRequest(request);
		if( tResp.isError() ) {
			rtrn = new XMLResponse(tResp.getError(), tResp.getCookies());
		} else {
			rtrn = new XMLResponse(XMLUtils.loadXMLFromString(tResp.getText()), tResp.getCookies());
		}
		return rtrn;
	}
	
	/**
	 * Checks run in order: network, then that url and mimeType are set and method is not negative;
	 * either failure returns before a client is built, with no cookies.
	 */
	public static TextResponse makeTextRequest(Request request) {
		Log.d("Starting Text request.");
		Log.d(request.toString());
		TextResponse rtrn;
		if( !networkReachable(request.context) ) {
			rtrn = new TextResponse(ERROR_NO_NETWORK);
		} else if( request.url == null || request.mimeType == null || request.method < 0 ) {
			rtrn = new TextResponse(ERROR_BAD_REQUEST);
		} else {
			DefaultHttpClient client = new DefaultHttpClient();
			client.setCookieStore(cookieStore);
			// Filled only during this call by the cookie spec below and returned with the
			// response, separate from the shared store.
			final List<Cookie> cookies = new ArrayList<Cookie>();
			// Cookie spec that records every received cookie once it has been validated
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
							// super.validate throws for a rejected cookie, so only cookies that
							// pass validation reach the list.
							super.validate(cookie, origin);
							cookies.add(cookie);
						}
					};
				}
			};
			// Registering the spec under a name and choosing that name as the cookie policy makes
			// this client parse cookies with it.
			client.getCookieSpecs().register("easy", csf);
			client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
			// Connecting gives up after 30 000 ms; that failure is an exception and becomes
			// ERROR_CONNECTION.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			HttpRequestBase httpRequest;
			HttpResponse response = null;
			rtrn = null;
			String url = request.url;
			if( request.params != null ) {
				url += request.params.toQueryString();
			}
			try {
				switch( request.method ) {
					case METHOD_DELETE:
						httpRequest = new HttpDelete(url);
						response = client.execute(httpRequest);
						break;
					case METHOD_GET:
						httpRequest = new HttpGet(url);
						response = client.execute(httpRequest);
						break;
					case METHOD_POST:
						httpRequest = new HttpPost(url);
						// A null body sends a POST with no entity; otherwise the body is encoded
						// as UTF-8 and labelled e.g. "application/json; charset=UTF-8".
						if( request.body != null ) {
							StringEntity se = new StringEntity(request.body, "UTF-8");
							se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, request.mimeType + "; charset=UTF-8"));
							((HttpPost)httpRequest).setEntity(se);
						}
						response = client.execute(httpRequest);
						break;
					default:
						Log.e("Bad request method.");
						// Reached by method values above METHOD_DELETE, which pass the earlier
						// non-negative check.
						return new TextResponse(ERROR_BAD_REQUEST);
				}
				Iterator<Header> it = Arrays.asList(httpRequest.getAllHeaders()).iterator();
				while( it.hasNext() ) {
					Header h = it.next();
					Log.v("Text Request Header: " + h.getName() + " = " + h.getValue());
				}
				if( response != null ) {
					Log.v("Text Response Status: " + response.getStatusLine());
					// Any status but 401 is read and returned as success, so a 404 or 500 page
					// reaches the caller as text; a 401 returns no body and no cookies.
					if( response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED ) {
						StringBuilder builder = new StringBuilder();
						// A reply with no body, such as 204, gives empty text.
						if( response.getEntity() != null ) {
							BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
							String line = null;
							// readLine strips each line ending and '\n' is appended, so "a\r\nb"
							// comes back as "a\nb\n".
							while( (line = reader.readLine()) != null ) {
							  builder.append(line).append("\n");
							}
							reader.close();
						}
						String textResp = builder.toString();
						it = Arrays.asList(response.getAllHeaders()).iterator();
						while( it.hasNext() ) {
							Header h = it.next();
							Log.v("Text Response Header: " + h.getName() + " = " + h.getValue());
						}
						Log.v("Text Response: " + textResp);
						rtrn = new TextResponse(textResp, cookies);
					} else {
						rtrn = new TextResponse(ERROR_UNAUTHORIZED);
					}
				}
			} catch( Exception e ) {
				// Any exception from sending or reading the reply, including a timeout, becomes
				// ERROR_CONNECTION.
				Log.e("Could not complete request.", e);
				rtrn = new TextResponse(ERROR_CONNECTION);
			}
			// Closes this call's connections and their streams.
			client.getConnectionManager().shutdown();
			Log.d("Text request complete.");
		}
		return rtrn;
	}
	
	//###### End Request calls.
}
