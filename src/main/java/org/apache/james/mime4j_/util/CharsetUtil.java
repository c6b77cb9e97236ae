package org.apache.james.mime4j_.util;

import java.nio.charset.Charset;

public class CharsetUtil {

    public static final Charset US_ASCII = Charset.forName("US-ASCII");

    private CharsetUtil() {
    }

}
