// Stand-in for the Places compatibility library's AutocompleteFilter (no registry serves it).
package com.google.android.libraries.places.compat;

/**
 * A restriction on the kinds of places predicted. The app passes none, and the stand-in has no
 * kinds to restrict to.
 */
public class AutocompleteFilter {
}
