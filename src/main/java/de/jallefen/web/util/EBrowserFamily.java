/*
 * Browser families, each with a display name and a regex whose first group captures a dotted
 * version from a lower-cased user-agent, e.g. "msie 8.0" yields "8.0". Nested enums list the finer
 * browser types and platforms that FBrowser assigns alongside a family.
 */
package de.jallefen.web.util;

import java.util.regex.Pattern;

public enum EBrowserFamily {
	
	/**
	 * All patterns are lower case, so they match only agents that were lower-cased first, as
	 * FBrowser does.
	 */
	GECKO("Mozilla Gecko", Pattern.compile("rv:((\\d)*\\.(\\d)*)")),
	MSIE("Microsoft Internet Explorer", Pattern.compile("msie ((\\d)*\\.(\\d)*)")),
	OPERA("Opera", Pattern.compile("opera\\/((\\d)*\\.(\\d)*)")),
	WEBKIT("Apple WebKit", Pattern.compile("applewebkit\\/((\\d)*\\.(\\d)*)"));
	
	public enum EBrowserType {
		
		KHTML,
		MSIE9,
		MSIE8,
		MSIE7,
		MSIE6,
		MSIE,
		GECKO,
		OPERA, 
		WEBKIT,
		CHROME,
		SAFARI
	}
	
	public enum EBrowserPlatform {
		IPHONE,
		LINUX,
		MACOSX,
		WINDOWS,
		UNKNOWN
	}
	
	String mName = null;
	Pattern mVersionPattern = null;
	
	private EBrowserFamily(String pName, Pattern pVersionPattern) {
		mName = pName;
		mVersionPattern = pVersionPattern;
	}

	public String getName() {
		return mName;
	}

	public Pattern getVersionPattern() {
		return mVersionPattern;
	}

}
