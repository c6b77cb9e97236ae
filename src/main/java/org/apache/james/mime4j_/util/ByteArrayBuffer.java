package org.apache.james.mime4j_.util;

/**
 * A growable byte array; {@link #buffer()} is the backing array, of which the first
 * {@link #length()} bytes are in use.
 */
public final class ByteArrayBuffer implements ByteSequence {

    private byte[] buffer;
    private int len;

    public ByteArrayBuffer(int capacity) {
        this.buffer = new byte[capacity];
    }

    public void append(final byte[] b, int off, int length) {
        int newlen = this.len + length;
        if (newlen > this.buffer.length) {
            byte[] newbuffer = new byte[Math.max(this.buffer.length << 1, newlen)];
            System.arraycopy(this.buffer, 0, newbuffer, 0, this.len);
            this.buffer = newbuffer;
        }
        System.arraycopy(b, off, this.buffer, this.len, length);
        this.len = newlen;
    }

    public byte[] buffer() {
        return this.buffer;
    }

    @Override
    public int length() {
        return this.len;
    }

    @Override
    public byte byteAt(int i) {
        if (i < 0 || i >= this.len) {
            throw new IndexOutOfBoundsException();
        }
        return this.buffer[i];
    }

    @Override
    public byte[] toByteArray() {
        byte[] b = new byte[this.len];
        System.arraycopy(this.buffer, 0, b, 0, this.len);
        return b;
    }

}
