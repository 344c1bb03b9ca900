// Stand-in for Google Play services' AutocompleteFilter (not on this machine): the code passes only null (no filter).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
