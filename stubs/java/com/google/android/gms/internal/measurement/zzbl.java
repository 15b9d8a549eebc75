// Stand-in for Google Analytics for Firebase's internal measurement code: the kinds of operation
// of its script runtime. The app only reads a kind's name; no kind is used.
package com.google.android.gms.internal.measurement;

public enum zzbl {
}
