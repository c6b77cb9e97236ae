/*
 * Converts between Strings and ByteSequences through a Charset, using US-ASCII wherever no charset
 * is given. Every decode overload ends in one private method that decodes a slice of a byte array.
 */
package org.apache.james.mime4j.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ContentUtil {

    private ContentUtil() {
    }

    public static ByteSequence encode(final String string) {
        return encode(CharsetUtil.US_ASCII, string);
    }

    public static ByteSequence encode(final Charset charset, final String string) {
        // Charset.encode replaces characters the charset cannot map instead of throwing, so with
        // US-ASCII "héllo" still gives five bytes.
        final ByteBuffer bbuf = charset.encode(CharBuffer.wrap(string));
        final ByteArrayBuffer bab = new ByteArrayBuffer(bbuf.remaining());
        // The encoder's backing array can be longer than its output, so only the bytes from
        // position through remaining are copied; "hi" copies exactly two.
        bab.append(bbuf.array(), bbuf.position(), bbuf.remaining());
        return bab;
    }

    public static String decode(final ByteSequence byteSequence) {
        return decode(CharsetUtil.US_ASCII, byteSequence, 0, byteSequence.length());
    }

    public static String decode(final Charset charset, final ByteSequence byteSequence) {
        return decode(charset, byteSequence, 0, byteSequence.length());
    }

    public static String decode(
            final ByteSequence byteSequence,
            int offset,
            int length) {
        return decode(CharsetUtil.US_ASCII, byteSequence, offset, length);
    }

    public static String decode(
            final Charset charset,
            final ByteSequence byteSequence,
            int offset,
            int length) {
        // A ByteArrayBuffer passes its array through buffer() rather than toByteArray().
        // ByteBuffer.wrap throws IndexOutOfBoundsException when offset and length fall outside
        // that array.
        if (byteSequence instanceof ByteArrayBuffer) {
            return decode(charset, ((ByteArrayBuffer) byteSequence).buffer(), offset, length);
        } else {
            return decode(charset, byteSequence.toByteArray(), offset, length);
        }
    }

    private static String decode(
            final Charset charset,
            final byte[] bytes,
            int offset,
            int length) {
        // Malformed bytes become the charset's replacement character rather than an error.
        return charset.decode(ByteBuffer.wrap(bytes, offset, length)).toString();
    }

}
