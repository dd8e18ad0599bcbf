/*
 * Keeps one registry of FLogger instances by logger name for the whole process, creating each on
 * first request so that all callers of the same name share one instance.
 */
package de.jallefen.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates and keeps one {@link FLogger} per name.
 */
public final class FLoggerFactory {

    private static final ConcurrentMap<String, FLogger> sLoggers = new ConcurrentHashMap<String, FLogger>();

    private FLoggerFactory() {
    }

    public static FLogger getLogger(Class<?> pClass) {
        return getLogger(pClass.getName());
    }

    public static FLogger getLogger(String pName) {
        FLogger tLogger = sLoggers.get(pName);
        if (tLogger == null) {
            FLogger tNew = new FLogger(pName);
            // If two threads race on a new name, both build a logger, but putIfAbsent keeps only
            // the first and hands it back to the other, so both get the same instance.
            tLogger = sLoggers.putIfAbsent(pName, tNew);
            if (tLogger == null) {
                tLogger = tNew;
            }
        }
        return tLogger;
    }

    /**
     * @return all registered loggers by name.
     */
    public static Map<String, FLogger> getLoggers() {
        // Returns the registry map itself, not a copy, so it also shows loggers added later.
        return sLoggers;
    }

    /**
     * @return the registered loggers named <code>pName</code> or below it
     *         (<code>pName.</code>...).
     */
    public static List<FLogger> getLoggers(String pName) {
        List<FLogger> tResult = new ArrayList<FLogger>();
        for (Map.Entry<String, FLogger> tEntry: sLoggers.entrySet()) {
            // The added dot keeps siblings out: for a.b, both a.b and a.b.c match, but a.bc does
            // not.
            if (tEntry.getKey().equals(pName) || tEntry.getKey().startsWith(pName + ".")) {
                tResult.add(tEntry.getValue());
            }
        }
        return tResult;
    }
}
