package org.apache.james.mime4j_.storage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream whose written bytes become a {@link Storage} once it is done.
 */
public abstract class StorageOutputStream extends OutputStream {

    public abstract Storage toStorage() throws IOException;

}
