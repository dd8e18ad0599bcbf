/*
 * REPLACEMENT for com.sun.net.ssl.internal.ssl.Provider, the JDK 1.4 - 8 alias
 * of the SunJSSE security provider, gone from JDK 17. It is a provider named
 * "SunJSSE" like the JDK's own, which is installed by default: so
 * Security.addProvider(new Provider()) stays a no-op and the JDK's JSSE does
 * the work, as it did on the older JDKs.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", 1.0, "alias of the JDK SunJSSE provider");
    }
}
