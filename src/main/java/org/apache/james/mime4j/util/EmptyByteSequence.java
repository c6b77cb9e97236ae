/*
 * A zero-length ByteSequence: byteAt rejects every index, and toByteArray returns one shared empty
 * array instead of allocating a new one.
 */
package org.apache.james.mime4j.util;

final class EmptyByteSequence implements ByteSequence {

    private static final byte[] EMPTY_BYTES = new byte[] {};

    @Override
    public byte byteAt(int i) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public byte[] toByteArray() {
        return EMPTY_BYTES;
    }

    @Override
    public int length() {
        return 0;
    }

}
