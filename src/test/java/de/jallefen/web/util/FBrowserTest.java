/*
 * Builds FBrowser objects from requests that carry only a User-Agent header and checks the
 * detected family, platform and version for several agents, then checks the HTML entity encoding
 * of FHTMLEncoder.
 */
package de.jallefen.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class FBrowserTest {

	/** A request with only a User-Agent header. */
	static HttpServletRequest request(final String pAgent) {
		// The proxy answers every getHeader call with the given agent whatever the header name,
		// and any other call with null; a call to a method returning a primitive would throw
		// NullPointerException.
		return (HttpServletRequest) Proxy.newProxyInstance(FBrowserTest.class.getClassLoader(),
			new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
				public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
					return pMethod.getName().equals("getHeader") ? pAgent : null;
				}
			});
	}

	@Test
	public void familiesAndTypesFromUserAgents() {
		FBrowser tIE9 = new FBrowser(request("Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)"));
		assertTrue(tIE9.isMSIE9() && tIE9.isMSIE() && tIE9.isWindows());
		assertEquals(9.0f, tIE9.getVersion(), 0.0f);
		assertTrue(new FBrowser(request("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1)")).isMSIE8());
		assertTrue(new FBrowser(request("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)")).isMSIE7());
		assertTrue(new FBrowser(request("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.1)")).isDotNetEnabled());
		FBrowser tChrome = new FBrowser(request("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"));
		assertTrue(tChrome.isChrome() && tChrome.isWebKit() && tChrome.isLinux());
		// The version read is the AppleWebKit number 537.36, not Chrome/120.
		assertEquals(537.36f, tChrome.getVersion(), 0.001f);
		assertTrue(new FBrowser(request("Mozilla/5.0 (Macintosh) AppleWebKit/605.1 (KHTML, like Gecko) Version/17 Safari/605.1")).isSafari());
		FBrowser tFirefox = new FBrowser(request("Mozilla/5.0 (Windows NT 10.0; rv:121.0) Gecko/20100101 Firefox/121.0"));
		assertTrue(tFirefox.isGecko());
		assertEquals(121.0f, tFirefox.getVersion(), 0.0f);
		assertTrue(new FBrowser(request("Opera/9.80 (Windows NT 6.1) Presto/2.12")).isOpera());
		// A missing header yields the unknown type.
		assertTrue(new FBrowser(request(null)).isUknown());

		// Umlauts and ß become named entities, the apostrophe a numeric one.
		assertEquals("&lt;b&gt;Gr&uuml;&szlig;e &amp; &#39;x&#39;&lt;/b&gt;", FHTMLEncoder.encode("<b>Grüße & 'x'</b>"));
		assertEquals("&quot;x&quot;", FHTMLEncoder.encode("\"x\""));
	}
}
