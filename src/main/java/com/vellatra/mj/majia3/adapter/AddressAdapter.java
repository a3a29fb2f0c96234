/*
 * Feeds a sticky-header list with every city from CityPicker.readCities. The constructor flattens
 * each province's "city" array into one sorted string list, which places cities with the same
 * initial next to each other. Rows and headers split each string after its first character, and
 * rows share a header while that character stays the same.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.widget.city.CityPicker;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * All cities of the bundled city list, by pinyin initial. Each item is the initial followed by the
 * city name ("S上海市"); the initial is also the section header and its id.
 */
public class AddressAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> list = new ArrayList<>();

    public AddressAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        JSONArray provinces = CityPicker.readCities(context);
        for (int i = 0; i < provinces.length(); i++) {
            // Each province object must have a "city" array; otherwise cities is null and the loop
            // throws.
            JSONArray cities = provinces.optJSONObject(i).optJSONArray("city");
            for (int j = 0; j < cities.length(); j++) {
                // Rows and headers split after one character, e.g. py "S" and name "上海市" give
                // "S上海市": the header shows "S" and the row shows "上海市".
                list.add(cities.optJSONObject(j).optString("py") + cities.optJSONObject(j).optString("name"));
            }
        }
        // Natural string order groups entries by initial, then orders names by character code
        // rather than by pinyin.
        Collections.sort(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow the sorted order.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.simple_address_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvSimple_content)).setText(list.get(position).substring(1));
        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.simple_address_header, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvSimple_title)).setText(list.get(position).substring(0, 1));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The initial's character code, e.g. 'S' gives 83. Adjacent rows share one header as long
        // as this value is the same.
        return list.get(position).charAt(0);
    }
}
