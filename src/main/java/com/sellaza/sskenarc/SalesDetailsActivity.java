/*
 * Lists one record as plain text rows: the BuildingID extra comes first, then every key of the
 * JSON text in the "json" extra. Each row is a padded black MyTextView added to the container in
 * call order.
 */
package com.sellaza.sskenarc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows one record passed as JSON text in the "json" extra, one "Key : value" row per key, after
 * the "BuildingID" extra.
 */
public class SalesDetailsActivity extends AppCompatActivity {

    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_details);

        try {
            container = findViewById(R.id.container);
            // "" + null shows the word "null" when the extra is absent.
            addRow("BuildingID", "" + getIntent().getStringExtra("BuildingID"));

            // If the "json" text cannot be parsed, the exception is caught after the BuildingID
            // row is already shown, so that row stays alone.
            JSONObject jo = new JSONObject(getIntent().getStringExtra("json"));
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                addRow(key, jo.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs container to be set first; each call appends one row below the previous ones.
     */
    private void addRow(String key, String value) {
        MyTextView tv = new MyTextView(this);
        tv.setText(key + " : " + value);
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setPadding(10, 10, 10, 10);
        container.addView(tv);
    }
}
