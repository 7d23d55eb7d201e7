/*
 * Supplies rows for a country picker built on ArrayAdapter. Drop-down rows show the country name
 * and code with left padding, while the collapsed selected view shows only the code. Both paths go
 * through getRightView, which inflates a fresh row on each call. A position stored separately by
 * the caller lets getCode return that entry's code.
 */
package com.melranor.utils.choose_country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melranor7589.app.R;

public class CountryAdapter extends ArrayAdapter<Country> {

    private final LayoutInflater inflater;
    /**
     * Own reference to the array, used for direct index lookups in getRightView and getCode.
     */
    private Country[] countries;

    public CountryAdapter(@NonNull Context context, int resource, @NonNull Country[] countries) {
        super(context, resource, countries);
        inflater = LayoutInflater.from(context);
        this.countries = countries;
    }

    @Override
    public View getDropDownView(int position, @Nullable View covertView, @NonNull ViewGroup parent){
        return getRightView(position, parent, true);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getRightView(position, parent, false);
    }

    private View getRightView(int position, @NonNull ViewGroup parent, boolean fullInformationView) {
        // The convertView handed to getView or getDropDownView is not passed here, so no row is
        // recycled.
        View view = inflater.inflate(R.layout.view_country_picker, parent, false);
        TextView countryView = view.findViewById(R.id.country_text_view);
        TextView codeView = view.findViewById(R.id.code_text_view);
        codeView.setText(countries[position].getCode());

        if (fullInformationView) {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(countries[position].getName());
            // Left padding of 20 pixels is applied only in the full drop-down row and reset to 0
            // otherwise, because a reused layout could keep an old value.
            view.setPadding(20, 0, 0, 0);
        } else {
            countryView.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    /**
     * Independent of any selection state kept by ArrayAdapter; it stays 0 until setPosition is
     * called.
     */
    private int position;
    public void setPosition(int position){
        this.position = position;
    }
    public String getCode(){
        // Out-of-range positions, e.g. -1 or countries.length, give an empty string instead of
        // throwing.
        return position >= 0 && position < countries.length  ? countries[position].getCode(): "";
    }

}
