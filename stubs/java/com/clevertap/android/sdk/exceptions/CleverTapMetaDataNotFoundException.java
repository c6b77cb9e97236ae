/* Stand-in for the CleverTap SDK's exception of the same name (not the real library). */
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
