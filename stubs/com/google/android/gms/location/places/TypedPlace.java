// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import java.util.Arrays;
import java.util.List;

/** A place named by typed text; its id carries the filter type and the text, so getPlaceById needs no server. */
final class TypedPlace implements Place, AutocompletePrediction {
    private static final String ID_PREFIX = "typed:";
    private final String name;
    private final int typeFilter;

    TypedPlace(String name, int typeFilter) {
        this.name = name;
        this.typeFilter = typeFilter;
    }

    /** The place of an id made by getPlaceId, or null for any other id. */
    static TypedPlace fromId(String id) {
        String[] parts = id == null ? new String[0] : id.split(":", 3);
        if (parts.length < 3 || !id.startsWith(ID_PREFIX)) return null;
        try {
            return new TypedPlace(parts[2], Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getId() {
        return ID_PREFIX + typeFilter + ":" + name;
    }

    @Override
    public String getPlaceId() {
        return getId();
    }

    /** A street address for the address filter, a town for regions/cities, else a geocode. */
    @Override
    public List<Integer> getPlaceTypes() {
        if (typeFilter == AutocompleteFilter.TYPE_FILTER_ADDRESS) return Arrays.asList(TYPE_STREET_ADDRESS);
        if (typeFilter == AutocompleteFilter.TYPE_FILTER_REGIONS || typeFilter == AutocompleteFilter.TYPE_FILTER_CITIES) {
            return Arrays.asList(TYPE_LOCALITY, TYPE_POLITICAL);
        }
        return Arrays.asList(TYPE_GEOCODE);
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return name;
    }

    @Override
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return "";
    }

    @Override
    public TypedPlace freeze() {
        return this;
    }
}
