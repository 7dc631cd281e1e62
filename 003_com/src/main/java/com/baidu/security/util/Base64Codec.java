/*
 * Static entry points for Base64. They size an output buffer, hand the bytes to a Decoder or
 * Encoder, and then read back that coder's output array and its op count. Decoding allocates an
 * upper bound and trims the result; encoding computes the exact length up front.
 */
package com.baidu.security.util;

/**
 * 编码工具
 */
public class Base64Codec {

    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // len*3/4 is an upper bound, since every 4 input characters yield at most 3 bytes: 8
        // characters give room for 6 bytes.
        Decoder decoder = new Decoder(flags, new byte[len*3/4]);

        // Any rejected input surfaces as an IllegalArgumentException, not as partial output.
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Padding or skipped characters leave op below the buffer size, so the result is copied
        // into an exact-length array.
        if (decoder.op == decoder.output.length) {
            return decoder.output;
        }

        byte[] temp = new byte[decoder.op];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.op);
        return temp;
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Encoder encoder = new Encoder(flags, null);

        // For len 10: 10/3*4 gives 12; remainder 1 adds 4 with padding (16) or 2 without (14).
        int output_len = len / 3 * 4;

        if (encoder.do_padding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 0: break;
                case 1: output_len += 2; break;
                case 2: output_len += 3; break;
            }
        }

        // 每 57 字节输入占一行输出
        if (encoder.do_newline && len > 0) {
            // For len 120: (119/57)+1 gives 3 lines, adding 3 bytes, or 6 when CR is on.
            output_len += (((len-1) / 57) + 1) *
                    (encoder.do_cr ? 2 : 1);
        }

        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);

        // Checked only when assertions are enabled.
        assert encoder.op == output_len;

        return encoder.output;
    }

    private Base64Codec() { }
}
