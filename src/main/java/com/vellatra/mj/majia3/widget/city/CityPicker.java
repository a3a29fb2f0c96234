/*
 * Chains three wheels through selection listeners. Choosing a province rebuilds the city wheel
 * from that province's city array, and that rebuild, like choosing a city, rebuilds the district
 * wheel from the selected city's area array. The JSON is parsed once in the constructor and kept
 * in provinces. cities() and city() look entries up by the wheels' currently selected indexes, so
 * they rely on each wheel's data having been filled from that same lookup.
 */
package com.vellatra.mj.majia3.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vellatra.mj.majia3.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Province, city and district wheels side by side, filled from assets/city.json; turning a
 * wheel refills the ones to its right.
 */
public class CityPicker extends LinearLayout {

    private WheelView provincePicker;
    private WheelView cityPicker;
    private WheelView districtPicker;
    private JSONArray provinces;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Read before any wheel exists; a missing or malformed file makes the constructor throw.
        provinces = readCities(context);
        provincePicker = addWheel();
        cityPicker = addWheel();
        districtPicker = addWheel();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < provinces.length(); i++) {
            names.add(provinces.optJSONObject(i).optString("name"));
        }
        provincePicker.setData(names);
        provincePicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelect(WheelView view, int index) {
                fillCities();
            }
        });
        cityPicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelect(WheelView view, int index) {
                fillDistricts();
            }
        });
        // Fills the city wheel, and through it the district wheel, for the province the wheel
        // selects at start.
        fillCities();
    }

    /** The bundled province list: [{name, city: [{name, py (pinyin initial), zip, area?: [district]}]}]. */
    public static JSONArray readCities(Context context) {
        try {
            InputStream in = context.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4 KB chunks until read signals end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // Both read and parse failures become one unchecked exception that names the asset.
            throw new IllegalStateException("assets/city.json", e);
        }
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        // Width 0 with weight 1 gives the three wheels equal shares of the width.
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    private JSONArray cities() {
        // Depends on getSelected being a valid index into the province array.
        return provinces.optJSONObject(provincePicker.getSelected()).optJSONArray("city");
    }

    private JSONObject city() {
        return cities().optJSONObject(cityPicker.getSelected());
    }

    private void fillCities() {
        ArrayList<String> names = new ArrayList<>();
        JSONArray cities = cities();
        for (int i = 0; i < cities.length(); i++) {
            names.add(cities.optJSONObject(i).optString("name"));
        }
        cityPicker.setData(names);
        fillDistricts();
    }

    private void fillDistricts() {
        ArrayList<String> names = new ArrayList<>();
        // A city with no area key gives null here, and the loop guard then leaves the district
        // wheel empty.
        JSONArray areas = city().optJSONArray("area");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            names.add(areas.optString(i));
        }
        districtPicker.setData(names);
    }

    /**
     * Takes a View visibility constant. It only changes display; the district wheel is still
     * filled.
     */
    public void setDistrictVisibility(int visibility) {
        districtPicker.setVisibility(visibility);
    }

    /** [province, city, district]; the district is "" where the city has none listed. */
    public ArrayList<String> getSelect() {
        ArrayList<String> select = new ArrayList<>();
        select.add(provincePicker.getSelectedText());
        select.add(cityPicker.getSelectedText());
        select.add(districtPicker.getSelectedText());
        return select;
    }

    /** Postal code of the selected city. */
    public String getSelectZip() {
        // optString yields "" when the city object has no zip key.
        return city().optString("zip");
    }
}
