package com.lorlebex.sdk.scanner;

/**
 * Knuth-Morris-Pratt search, running in time linear in source plus keyword length.
 */
public class ByteSearch {


    /*
    * Search a byte array with another byte array(resembles string.indexOf of Java)
    * Returns the starting position of the keyword occurs in source.
    * Example :
    *   static final byte[] SOURCE = new byte[]{0x0001, 0x0002, 0x0032, 0x0031, 0x0000, 0x0000, 0x0031, 0x0031};
    *   static final byte[] KEYWORD = new byte[]{0x0032, ox0031};
    *
    *   Return 2.
    */
    public static int indexOf(byte[] source, byte[] keyword)
    {
        int[] failure = computeFailure(keyword);

        int j = 0;

        for (int i = 0; i < source.length; i++)
        {
            // On a mismatch, the search falls back to the longest proper prefix that is also a
            // suffix, so source bytes are never re-read.
            while (j > 0 && keyword[j] != source[i])
            {
                j = failure[j - 1];
            }
            if (keyword[j] == source[i])
            {
                j++;
            }
            if (j == keyword.length)
            {
                // i is the index of the last matched byte, so the match starts keyword.length - 1
                // earlier.
                return i - keyword.length + 1;
            }
        }
        return -1;
    }

    /**
     * Computes the failure function using a boot-strapping process,
     * where the pattern is matched against itself.
     */
    private static int[] computeFailure(byte[] keyword)
    {
        // failure[i] is the length of the longest proper prefix of keyword[0..i] that is also its
        // suffix.
        int[] failure = new int[keyword.length];

        int j = 0;
        for (int i = 1; i < keyword.length; i++)
        {
            while (j > 0 && keyword[j] != keyword[i])
            {
                j = failure[j - 1];
            }
            if (keyword[j] == keyword[i])
            {
                j++;
            }
            failure[i] = j;
        }
        return failure;
    }
}
