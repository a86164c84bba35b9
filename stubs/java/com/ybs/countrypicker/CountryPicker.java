// Stands in for CountryPicker (com.ybs, not served by any registry): a dialog listing the countries by name (from the
// platform's locale data) with their dialling codes (from libphonenumber); a tap gives the country to the listener.
// There are no flag images, so the flag is 0.
package com.ybs.countrypicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String[]> countries = new ArrayList<>();
        for (String iso : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(new String[]{new Locale("", iso).getDisplayCountry(), iso,
                    "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)});
        }
        countries.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        List<String> rows = new ArrayList<>();
        for (String[] country : countries) rows.add(country[0] + " (" + country[2] + ")");

        // The view holds only a title and a plain list of countries. The library's picker also has
        // a search field that filters the list as the user types, and this stub has none.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(getArguments().getString("title"));
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 16);
        layout.addView(title);
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] country = countries.get(position);
            listener.onSelectCountry(country[0], country[1], country[2], 0);
        });
        layout.addView(list);
        return layout;
    }
}
