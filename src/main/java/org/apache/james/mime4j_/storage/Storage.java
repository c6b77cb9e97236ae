package org.apache.james.mime4j_.storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content kept by a {@link StorageProvider}.
 */
public interface Storage {

    InputStream getInputStream() throws IOException;

}
