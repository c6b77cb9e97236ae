package org.apache.james.mime4j_.util;

/**
 * A read-only sequence of bytes.
 */
public interface ByteSequence {

    ByteSequence EMPTY = new EmptyByteSequence();

    int length();

    byte byteAt(int index);

    byte[] toByteArray();

}
