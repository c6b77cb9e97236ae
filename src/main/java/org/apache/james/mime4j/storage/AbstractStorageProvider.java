/*
 * Stores a stream by copying all of it into the StorageOutputStream that a subclass supplies, then
 * converting that stream to a Storage; store is final, so subclasses change only the stream.
 */
package org.apache.james.mime4j.storage;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.codec.CodecUtil;

public abstract class AbstractStorageProvider implements StorageProvider {

    protected AbstractStorageProvider() {
        super();
    }

    @Override
    public final Storage store(final InputStream in) throws IOException {
        final StorageOutputStream out = createStorageOutputStream();
        CodecUtil.copy(in, out);
        return out.toStorage();
    }

}
