/*
 * Checks two mime4j helpers. The first test covers ContentUtil's string-to-byte conversion both
 * ways, with US-ASCII when no charset is given and UTF-8 when one is. The second covers
 * AbstractStorageProvider.store, which must copy a whole input stream into the storage that the
 * provider builds. For that test an anonymous provider writes into an in-memory buffer, and its
 * storage reads the same buffer back.
 */
package org.apache.james.mime4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.james.mime4j.storage.AbstractStorageProvider;
import org.apache.james.mime4j.storage.Storage;
import org.apache.james.mime4j.storage.StorageOutputStream;
import org.apache.james.mime4j.util.ByteSequence;
import org.apache.james.mime4j.util.ContentUtil;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ContentUtilTest {

    @Test
    public void encodeAndDecodeAreExactAndAsciiByDefault() {
        ByteSequence bytes = ContentUtil.encode("Subject: hi");
        // "Subject: hi" has 11 ASCII characters, one byte each.
        assertEquals(11, bytes.length());
        assertEquals('S', bytes.byteAt(0));
        assertEquals("Subject: hi", ContentUtil.decode(bytes));
        // Offset 3 and length 4 take bytes 3 to 6, which spell "ject" out of "Subject".
        assertEquals("ject", ContentUtil.decode(bytes, 3, 4));
        // A character outside US-ASCII becomes the encoder's replacement byte.
        assertArrayEquals(new byte[] {'a', '?'}, ContentUtil.encode("a\u00e9").toByteArray());
        // In UTF-8, U+00E9 takes two bytes, so the length is 2, and decoding with the same charset
        // gives the character back.
        ByteSequence utf8 = ContentUtil.encode(StandardCharsets.UTF_8, "\u00e9");
        assertEquals(2, utf8.length());
        assertEquals("\u00e9", ContentUtil.decode(StandardCharsets.UTF_8, utf8));
        assertEquals(0, ByteSequence.EMPTY.length());
        assertEquals("", ContentUtil.decode(ByteSequence.EMPTY));
    }

    @Test
    public void storeCopiesTheWholeStreamIntoTheStorage() throws IOException {
        // Shared by the anonymous classes below: write0 appends to it, and each getInputStream
        // reads a snapshot of everything written so far.
        final ByteArrayOutputStream kept = new ByteArrayOutputStream();
        AbstractStorageProvider provider = new AbstractStorageProvider() {
            @Override
            public StorageOutputStream createStorageOutputStream() {
                return new StorageOutputStream() {
                    @Override
                    protected void write0(byte[] buffer, int offset, int length) {
                        kept.write(buffer, offset, length);
                    }

                    @Override
                    protected Storage toStorage0() {
                        return new Storage() {
                            @Override
                            public InputStream getInputStream() {
                                return new ByteArrayInputStream(kept.toByteArray());
                            }

                            @Override
                            public void delete() {
                            }
                        };
                    }
                };
            }
        };
        // Each byte is i cut to 8 bits, e.g. 300 becomes 44, so the pattern repeats every 256
        // bytes and any lost or reordered chunk fails the comparison.
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // store pulls the whole stream through the provider's output stream; the assertion then
        // compares the stored bytes with the source, one by one.
        Storage storage = provider.store(new ByteArrayInputStream(content));
        assertArrayEquals(content, storage.getInputStream().readAllBytes());
    }
}
