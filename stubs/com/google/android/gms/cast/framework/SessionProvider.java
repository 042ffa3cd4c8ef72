/* Stand-in for Google Play services' Cast framework SessionProvider
 * (com.google.android.gms.cast.framework): a source of extra session kinds; the app adds none. */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
