/*
 * Declares an empty final class with no fields or methods.
 */
package com.evrizo.engine.sdk.telephony;

public final class TelephonyMarker {
}
