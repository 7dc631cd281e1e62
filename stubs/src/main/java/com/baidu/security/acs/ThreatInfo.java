/*
 * Stand-in for com.baidu.security.acs.ThreatInfo, the record that the ACS native engine
 * (libacs.so, the maker's JNI library, not served) fills for each threat it finds in a file.
 * The description tables live in the native library; this stand-in has none.
 */
package com.baidu.security.acs;

import java.util.Arrays;

/**
 * One threat found by the native engine. The int arrays hold codes that index the description
 * tables returned by {@link #getDescription(int)}.
 */
public class ThreatInfo {

    /** Threat (virus) name. */
    public String name;

    /** Rating, 1 (safe) to 4 (malicious). */
    public int rating;

    /** Privacy codes. */
    public int[] privacies;

    /** Risk codes. */
    public int[] risks;

    /** Style codes. */
    public int[] styles;

    /** Action codes. */
    public int[] actions;

    /** Behavior codes. */
    public int[] behaviors;

    /**
     * Returns the description table of one kind: 0 rating, 1 privacy, 2 risk, 3 style, 4 action,
     * 5 behaviors. The tables come with the native library, so the stand-in returns null.
     */
    public static String[] getDescription(int type) {
        return null;
    }

    @Override
    public String toString() {
        return "ThreatInfo{name='" + name + "', rating=" + rating
                + ", privacies=" + Arrays.toString(privacies)
                + ", risks=" + Arrays.toString(risks)
                + ", styles=" + Arrays.toString(styles)
                + ", actions=" + Arrays.toString(actions)
                + ", behaviors=" + Arrays.toString(behaviors) + '}';
    }
}
