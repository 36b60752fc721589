/*
 * Stand-in for Google Play services: an API a client can be built with (only Wearable.API here).
 */
package com.google.android.gms.common.api;

public final class Api {
}
