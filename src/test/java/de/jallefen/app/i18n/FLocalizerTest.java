/*
 * Tests FLocalizer, FLocale and FTimeZone against the i18ntest.msg bundle. It covers values with
 * arguments and umlauts, the fallback for missing keys and unknown languages, the list of
 * languages found on disk, the locale taken from a servlet request, and date formatting in named
 * time zones.
 */
package de.jallefen.app.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jallefen.app.FAppError;
import de.jallefen.web.request.FRequest;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class FLocalizerTest {

    @Test
    public void valuesArgumentsUmlautsAndMissingKeys() {
        FLocalizer tGerman = new FLocalizer(Locale.GERMAN, "i18ntest.msg");
        assertEquals("Grüße", tGerman.getL10nValue("welcome"));
        // Arguments fill the placeholders in order. A key that is not in the bundle comes back
        // unchanged as the text.
        assertEquals("Hallo Anna, du hast 3 Mails", tGerman.getL10nValue("greeting", "Anna", 3));
        assertEquals("no.such.key", tGerman.getL10nValue("no.such.key"));
        // FAppError constants resolve their message text through the localizer passed in, so the
        // German bundle gives the German text.
        assertEquals("Spring-Fehler: Grüße", FAppError.CORE_ERROR.APPLICATION_SPRINGERROR.getLocalizedMessage(tGerman));
        assertEquals(FAppError.ERROR_SEVERITY.CRITICAL, FAppError.CORE_ERROR.APPLICATION_SPRINGERROR.getError().getSeverity());
        // The constructor without a locale gives the English text in this test.
        assertEquals("Hello Bob, you have 0 mails", new FLocalizer("i18ntest.msg").getL10nValue("greeting", "Bob", 0));
        // an unknown language falls back
        assertEquals("English", new FLocalizer(Locale.JAPANESE, "i18ntest.msg").getL10nValue("language"));
    }

    @Test
    public void listsAvailableLanguages() throws Exception {
        String tUserDir = System.getProperty("user.dir");
        // Languages are found through the bundle's folder below user.dir. The working directory is
        // therefore moved to the parent of the i18ntest resource folder and restored in finally.
        System.setProperty("user.dir", new File(getClass().getResource("/i18ntest").toURI()).getParent());
        try {
            List<String> tNames = new ArrayList<String>();
            for (FLanguage tLanguage: new FLocalizer("i18ntest.msg").getAvailableLanguages()) {
                tNames.add(tLanguage.getLanguageCode() + "=" + tLanguage.getLanguageName());
            }
            assertTrue(tNames.toString(), tNames.contains("de=Deutsch") && tNames.contains("en=English") && tNames.size() == 2);
            // no folder of the bundle below the working directory: no languages
            System.setProperty("user.dir", tUserDir);
            assertTrue(new FLocalizer("i18ntest.msg").getAvailableLanguages().isEmpty());
        }
        finally {
            System.setProperty("user.dir", tUserDir);
        }
    }

    @Test
    public void localeOfTheRequest() {
        // A dynamic proxy stands in for the servlet request. It answers getLocale with Germany,
        // answers getParameterMap with an empty map for the FRequest constructor, and returns null
        // for every other method.
        HttpServletRequest tHttp = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
                    return pMethod.getName().equals("getLocale") ? Locale.GERMANY
                        : pMethod.getName().equals("getParameterMap") ? new HashMap<String, String[]>() : null;
                }
            });
        // The null servlet and null mapper are harmless here, because FRequest only stores the
        // servlet and never reads the mapper.
        FLocale tLocale = new FLocale(new FRequest(null, tHttp, null), "i18ntest.msg");
        assertEquals("de", tLocale.getLanguage());
        assertEquals("de", tLocale.getCountryCode());
        assertEquals("Grüße", tLocale.getLocalizer().getL10nValue("welcome"));
    }

    @Test
    public void timeZones() {
        // Time 0 is midnight UTC. Formatted in Europe/Berlin it reads one hour later, 01:00.
        assertEquals("1970-01-01 01:00:00", FTimeZone.getDate(0, "Europe/Berlin"));
        assertEquals("1970-01-01 00:00:00", FTimeZone.getDate(0, "UTC"));
        assertTrue(java.util.Arrays.asList(FTimeZone.getTimeZones()).contains("Europe/Berlin"));
    }
}
