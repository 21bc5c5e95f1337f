// Stand-in for the ywp AddressPicker library's com.ywp.addresspickerlib.AddressPickerView (not served): a province → city → district picker.
package com.ywp.addresspickerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the regions of the asset "region.json" (a JSON array of {"code", "name", "children"}:
 * provinces, their cities, their districts). A tap on a region selects it and lists its children;
 * the path line above the list shows the choice, and a tap on it starts over. "确定" hands a
 * complete choice (a region without children reached) to the listener.
 */
public class AddressPickerView extends LinearLayout {

    /** Called with the chosen address ("province city district") and the three region codes. */
    public interface b_2 {
        void a(String address, String provinceCode, String cityCode, String districtCode);
    }

    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    private final List<JSONObject> chosen = new ArrayList<>();
    private JSONArray shown;
    private JSONArray regions;
    private b_2 listener;

    public AddressPickerView(Context context) {
        this(context, null);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pathView = new TextView(context);
        pathView.setPadding(24, 24, 24, 24);
        pathView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen.clear();
                show(regions);
            }
        });
        TextView sureView = new TextView(context);
        sureView.setText("确定");
        sureView.setPadding(24, 24, 24, 24);
        sureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject region = shown.optJSONObject(position);
                chosen.add(region);
                JSONArray children = region.optJSONArray("children");
                show(children == null ? new JSONArray() : children);
            }
        });
        addView(pathView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(sureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        regions = loadRegions(context);
        show(regions);
    }

    public void setOnAddressPickerSure(b_2 listener) {
        this.listener = listener;
    }

    private void show(JSONArray level) {
        shown = level;
        StringBuilder path = new StringBuilder();
        for (JSONObject region : chosen) path.append(region.optString("name")).append(' ');
        pathView.setText(path.toString().trim());
        adapter.clear();
        for (int i = 0; i < level.length(); i++) adapter.add(level.optJSONObject(i).optString("name"));
    }

    private void sure() {
        if (listener == null || chosen.isEmpty() || shown.length() > 0) return;
        String[] codes = new String[3];
        for (int i = 0; i < chosen.size() && i < 3; i++) codes[i] = chosen.get(i).optString("code");
        listener.a(pathView.getText().toString(), codes[0], codes[1], codes[2]);
    }

    private static JSONArray loadRegions(Context context) {
        try (InputStream in = context.getAssets().open("region.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }
}
