/*
 * Classifies a request's User-Agent header once, in the constructor, into a browser family, a
 * finer browser type, a platform, a .NET flag and a float version; every getter and is-check
 * afterwards only compares these stored fields. The agent is lower-cased first because every
 * substring test and every family version pattern is written in lower case. Family and type come
 * from one ordered if-chain and the platform from another, so the first matching substring wins.
 * The version is read with the chosen family's pattern, so its meaning depends on the family.
 */
package de.jallefen.web.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.util.EBrowserFamily.EBrowserPlatform;
import de.jallefen.web.util.EBrowserFamily.EBrowserType;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * util class for many major browsers, their versions and platforms
 * 
 * implements detection which major browser family (e.g. mozilla, msie, ...)
 * is in use. implements detection of version and browser platform. Offers method
 * to determine whether a browser type like MSIE 8 is present.
 * 
 * Some of the methods in this class have information redundancy. This is to
 * ensure ease of use of the result of this class for the caller who has no
 * need to know the branches inside the find algorithms of this class
 */
public class FBrowser {
	
	private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
	
	/** browser family */
	private EBrowserFamily mBrowserFamily = null;
	/** browser type */
	private EBrowserType mBrowserType = null;
	/** platform */
	private EBrowserPlatform mBrowserPlatform = null;
	/** browser version */
	private float mVersion = 0;
	/** browser agent string */
	private String mAgent = null;
	/** windows .net? */
	private boolean mDotNetEnabled = false;
	
	/**
	 * constructor
	 * 
	 * @param pRequest request
	 */
	public FBrowser(FRequest pRequest) {
		// Delegates to the servlet constructor with the wrapped request, so pRequest must not be
		// null.
		this(pRequest.getHttpRequest());
	}
	
	/**
	 * constructor
	 * 
	 * @param pRequest http-servlet-request
	 */
	public FBrowser(HttpServletRequest pRequest) {
		super();
		String tAgent = pRequest.getHeader("USER-AGENT");
		// A missing header leaves mAgent null; each test below checks for null, and such a request
		// ends up as GECKO, UNKNOWN platform and version 0.
		mAgent = tAgent != null ? tAgent.toLowerCase() : null;

		// browser type
		if (mAgent != null && mAgent.contains("msie 9.0")) {
			// Exact version markers are tested before the bare "msie" test at the end of this
			// group; otherwise every IE agent would become the generic MSIE type.
			mBrowserFamily = EBrowserFamily.MSIE;
			mBrowserType = EBrowserType.MSIE9;
		} else if (mAgent != null && mAgent.contains("msie 8.0")) {
			mBrowserFamily = EBrowserFamily.MSIE;
			mBrowserType = EBrowserType.MSIE8;
		} else if (mAgent != null && mAgent.contains("msie 7.0")) {
			mBrowserFamily = EBrowserFamily.MSIE;
			mBrowserType = EBrowserType.MSIE7;
		} else if (mAgent != null && mAgent.contains("msie 6.0")) {
			mBrowserFamily = EBrowserFamily.MSIE;
			mBrowserType = EBrowserType.MSIE6;
		} else if (mAgent != null && mAgent.contains("msie")) {
			mBrowserFamily = EBrowserFamily.MSIE;
			mBrowserType = EBrowserType.MSIE;
		} else if (mAgent != null && mAgent.contains("chrome")) {
			// Chrome is tested before Safari, so an agent holding both "chrome" and "safari" lands
			// here, not in the Safari branch.
			mBrowserFamily = EBrowserFamily.WEBKIT;
			mBrowserType = EBrowserType.CHROME;
		} else if (mAgent != null && mAgent.contains("safari")) {
			mBrowserFamily = EBrowserFamily.WEBKIT;
			mBrowserType = EBrowserType.SAFARI;		
		} else if (mAgent != null && mAgent.contains("webkit")) {
			mBrowserFamily = EBrowserFamily.WEBKIT;
			mBrowserType = EBrowserType.WEBKIT;
		} else if (mAgent != null && mAgent.contains("khtml") && !mAgent.contains("webkit")) {
			mBrowserFamily = EBrowserFamily.WEBKIT;
			// Reached only by agents containing "khtml" but none of the earlier markers; KHTML is
			// counted in the WEBKIT family, so isWebKit is true for it.
			mBrowserType = EBrowserType.KHTML;
		} else if (mAgent != null && mAgent.contains("opera")) {
			// Opera is checked after the MSIE and WebKit markers, so an agent also containing
			// "msie" or "safari" is not classified as Opera.
			mBrowserFamily = EBrowserFamily.OPERA;
			mBrowserType = EBrowserType.OPERA;
		} else {
			// Any agent matching no marker, including an absent header, is treated as Gecko.
			mBrowserFamily = EBrowserFamily.GECKO;
			mBrowserType = EBrowserType.GECKO;
		}
		
		// platform
		if (mAgent != null && mAgent.contains("iphone")) {
			// Order decides ties: an agent with both "iphone" and "macintosh" counts as IPHONE,
			// one with both "linux" and "windows" as LINUX.
			mBrowserPlatform = EBrowserPlatform.IPHONE;
		} else if (mAgent != null && mAgent.contains("linux")) {
			mBrowserPlatform = EBrowserPlatform.LINUX;
		} else if (mAgent != null && mAgent.contains("macintosh")) {
			mBrowserPlatform = EBrowserPlatform.MACOSX;
		} else if (mAgent != null && mAgent.contains("windows")) {
			mBrowserPlatform = EBrowserPlatform.WINDOWS;
		} else {
			mBrowserPlatform = EBrowserPlatform.UNKNOWN;
		}
		
		mDotNetEnabled = mAgent != null && mAgent.indexOf(".net clr") > -1;
		try {
			// The empty-string fallback keeps a null agent away from the matcher; nothing is then
			// found and the version becomes 0.
			Matcher tMatcher = mBrowserFamily.getVersionPattern().matcher(mAgent != null ? mAgent : "");
			if (tMatcher.find()) {
				// Group 1 is the dotted number after the family prefix of the first match, e.g.
				// "msie 7.0" gives 7.0 and "rv:1.9" gives 1.9; for Chrome and Safari it is the
				// AppleWebKit number, not the browser's own.
				mVersion = Float.parseFloat(tMatcher.group(1));
			} else {
				mLogger.error("Problem parsing browser version from string '" + mAgent + "'");
				mVersion = 0;
			}
		} catch (NumberFormatException pException) {
			mLogger.error(pException.getMessage());
			mLogger.error("Problem parsing browser version from string '" + mAgent + "'");
			mVersion = 0;
		}
	}
	
	public String getAgent() {
		return mAgent;
	}

	/**
	 * 0 means no version could be read; values are only comparable within one family, since each
	 * family uses its own pattern.
	 */
	public float getVersion() {
		return mVersion;
	}

	public boolean isDotNetEnabled() {
		return mDotNetEnabled;
	}
	
	/**
	 * Type checks are exact: true only when "msie 9.0" appeared; other IE versions such as "msie
	 * 10.0" fall to the generic MSIE type.
	 */
	public boolean isMSIE9() {
		return mBrowserType == EBrowserFamily.EBrowserType.MSIE9;
	}

	public boolean isMSIE8() {
		return mBrowserType == EBrowserFamily.EBrowserType.MSIE8;
	}

	public boolean isMSIE7() {
		return mBrowserType == EBrowserFamily.EBrowserType.MSIE7;
	}

	public boolean isMSIE6() {
		return mBrowserType == EBrowserFamily.EBrowserType.MSIE6;
	}

	/**
	 * Family check, true for every MSIE type including MSIE6 to MSIE9, unlike the exact type
	 * checks.
	 */
	public boolean isMSIE() {
		return mBrowserFamily == EBrowserFamily.MSIE;
	}

	/* alias */
	public boolean isMsie() {
		return this.isMSIE();
	}

	public boolean isChrome() {
		return mBrowserType == EBrowserFamily.EBrowserType.CHROME;
	}
	
	public boolean isSafari() {
		return mBrowserType == EBrowserFamily.EBrowserType.SAFARI;
	}
	
	/**
	 * True for the CHROME, SAFARI, WEBKIT and KHTML types, since all four are put in the WEBKIT
	 * family.
	 */
	public boolean isWebKit() {
		return mBrowserFamily == EBrowserFamily.WEBKIT;
	}
	
	/* alias */
	public boolean isWebkit() {
		return this.isWebKit();
	}

	public boolean isKhtml() {
		return mBrowserType == EBrowserFamily.EBrowserType.KHTML;
	}

	public boolean isOpera() {
		return mBrowserType == EBrowserFamily.EBrowserType.OPERA;
	}
	
	/**
	 * Also true in the fallback case where no known marker was found.
	 */
	public boolean isGecko() {
		return mBrowserType == EBrowserFamily.EBrowserType.GECKO;
	}
	
	public boolean isIPhone() {
		return mBrowserPlatform == EBrowserFamily.EBrowserPlatform.IPHONE;
	}
	
	/* Alias */
	public boolean isIphone() {
		return this.isIPhone();
	}
	
	public boolean isLinux() {
		return mBrowserPlatform == EBrowserFamily.EBrowserPlatform.LINUX;
	}
	
	public boolean isMacosx() {
		return mBrowserPlatform == EBrowserFamily.EBrowserPlatform.MACOSX;
	}

	public boolean isWindows() {
		return mBrowserPlatform == EBrowserFamily.EBrowserPlatform.WINDOWS;
	}

	/**
	 * True when no platform marker matched, including when the header was missing.
	 */
	public boolean isUknown() {
		return mBrowserPlatform == EBrowserFamily.EBrowserPlatform.UNKNOWN;
	}

	/**
	 * Never null after construction, since every branch of the type chain assigns a value.
	 */
	public EBrowserType getBrowserType() {
		return mBrowserType;
	}

}
