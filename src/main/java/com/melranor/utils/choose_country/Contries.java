/*
 * Builds the list of countries by pairing up four parallel string-array resources (names, codes,
 * masks, fronts) index by index into Country objects.
 */
package com.melranor.utils.choose_country;

import android.content.Context;

import com.melranor7589.app.R;

public class Contries {
    public static Country[] getCountries(Context ctx){
        String[] strings_names;
        String[] strings_codes;
        String[] strings_masks;
        String[] strings_fronts;
        strings_names = ctx.getResources().getStringArray(R.array.countries_names);
        strings_codes = ctx.getResources().getStringArray(R.array.countries_codes);
        strings_masks = ctx.getResources().getStringArray(R.array.countries_masks);
        strings_fronts = ctx.getResources().getStringArray(R.array.countries_fronts);
        // The result length follows the names array, so each other array needs at least as many
        // entries or indexing throws ArrayIndexOutOfBoundsException; any extra entries are
        // ignored.
        Country[] countries = new Country[strings_names.length];
        for (int i = 0; i < countries.length; i++) {
            countries[i] = new Country(strings_names[i],
                    strings_codes[i],
                    strings_masks[i],
                    strings_fronts[i]);
        }
        return countries;
    }
}
