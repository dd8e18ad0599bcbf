package de.jallefen.web.request;

import de.jallefen.web.request.mapper.FRequestMapper;
import de.jallefen.web.servlet.FServlet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The request of one call to the controller servlet, with a parameter map of
 * its own that can be changed (the servlet API's is read-only).
 */
public class FRequest {

	private final FServlet mServlet;
	private final HttpServletRequest mHttpRequest;
	private final Map<String, String[]> mParameters;

	public FRequest(FServlet pServlet, HttpServletRequest pHttpRequest, FRequestMapper pRequestMapper) {
		mServlet = pServlet;
		mHttpRequest = pHttpRequest;
		mParameters = new LinkedHashMap<String, String[]>(pHttpRequest.getParameterMap());
	}

	public FServlet getServlet() {
		return mServlet;
	}

	public HttpServletRequest getHttpRequest() {
		return mHttpRequest;
	}

	public String[] getParameterNames() {
		return mParameters.keySet().toArray(new String[mParameters.size()]);
	}

	/**
	 * @return the values of the parameter, or null if there is none
	 */
	public String[] getParameterValues(String pName) {
		return mParameters.get(pName);
	}

	/**
	 * @return the first value of the parameter, or null if there is none
	 */
	public String getParameterAsString(String pName) {
		String[] tValues = mParameters.get(pName);
		return (tValues == null || tValues.length == 0) ? null : tValues[0];
	}

	public boolean hasParameter(String pName) {
		return mParameters.containsKey(pName);
	}

	public void setParameter(String pName, String pValue) {
		mParameters.put(pName, new String[] {pValue});
	}

	/**
	 * Sets an attribute on the servlet request, so that forwarded and included
	 * pages see it.
	 */
	public void setAttribute(String pName, Object pValue) {
		mHttpRequest.setAttribute(pName, pValue);
	}

	/**
	 * @return all parameters but the excluded ones as URL encoded
	 *         <code>name=value&amp;...</code>
	 */
	public String toUrlParams(String... pExcluded) {
		List<String> tExcluded = Arrays.asList(pExcluded);
		StringBuilder tParams = new StringBuilder();
		try {
			for (Map.Entry<String, String[]> tEntry : mParameters.entrySet()) {
				if (tExcluded.contains(tEntry.getKey())) {
					continue;
				}
				for (String tValue : tEntry.getValue()) {
					if (tParams.length() > 0) {
						tParams.append('&');
					}
					tParams.append(URLEncoder.encode(tEntry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(tValue, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException tNeverForUtf8) {
			throw new IllegalStateException(tNeverForUtf8);
		}
		return tParams.toString();
	}
}
