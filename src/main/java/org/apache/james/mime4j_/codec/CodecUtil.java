package org.apache.james.mime4j_.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CodecUtil {

    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private CodecUtil() {
    }

    /**
     * Copies the whole of <code>in</code> to <code>out</code>; neither stream is closed.
     */
    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int inputLength;
        while (-1 != (inputLength = in.read(buffer))) {
            out.write(buffer, 0, inputLength);
        }
    }

}
