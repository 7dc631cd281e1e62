package com.baidu.libavp.core.encrypt;

/**
 * Base class for classes that encode and/or decode byte streams.
 */
abstract class Base64Coder {

    /**
     * The output buffer.
     */
    public byte[] buffer;

    /**
     * The number of valid bytes in the output buffer.
     * The value of <code>buffer</code> is undefined beyond that point.
     */
    public int outputLength;

    /**
     * Compute the maximum size of the output buffer for <code>process()</code> to store
     * the encoded or decoded bytes, given that the input is <code>inputLength</code> bytes.
     * @param inputLength the number of input bytes, either the number of elements of the input
     *        byte array to encode starting at <code>offset</code>, or the number of encoded
     *        bytes to decode starting at <code>offset</code>
     * @return the maximum number of bytes that will be generated
     */
    public abstract int maxOutputSize(int inputLength);

    /**
     * Encodes or decodes <code>input[offset...offset+len-1]</code>
     * and stores the encoded or decoded bytes in
     * <code>buffer</code>.
     *
     * <p>If <code>finish</code> is true, this method treats the bytes as the last
     * of the input bytes to encode or decode, and completes the requested operation.
     * If <code>finish</code> is false, then <code>process</code> treats the bytes as being in the
     * middle of the input bytes.
     *
     * <p>Returns true if the encoding or decoding operation succeeded;
     * false if it failed.
     */
    public abstract boolean process(byte[] input, int offset, int len,
            boolean finish);
}
