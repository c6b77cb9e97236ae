package org.apache.james.mime4j_.storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the content of a stream and hands back a {@link Storage} to read it again.
 */
public interface StorageProvider {

    Storage store(InputStream in) throws IOException;

    StorageOutputStream createStorageOutputStream() throws IOException;

}
