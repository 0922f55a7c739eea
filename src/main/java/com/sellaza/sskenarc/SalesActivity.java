package com.sellaza.sskenarc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.sellaza.sskenarc.fragments.CustomerProfile;
import com.sellaza.sskenarc.fragments.CustomerRef;
import com.sellaza.sskenarc.fragments.CustomerRequirements;

import org.json.JSONObject;

/**
 * The three-page sales enquiry: CustomerProfile, CustomerRequirements and CustomerRef in a
 * ViewPager. The pages fill the shared customerData and move the pager themselves; CustomerRef
 * posts customerData with buildingId and closes this activity on success.
 */
public class SalesActivity extends AppCompatActivity {

    /**
     * Static so the three pages can reach them. Opening another enquiry replaces customerData and
     * drops what the previous one held.
     */
    public static JSONObject customerData;
    /**
     * The pages call setCurrentItem on this to move between positions 0 to 2.
     */
    public static ViewPager viewPager;
    public static String buildingId = "";

    Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        try {
            act = this;
            // each enquiry starts empty
            customerData = new JSONObject();
            // Becomes null when the intent has no buildingId extra.
            buildingId = getIntent().getStringExtra("buildingId");

            // A custom view replaces the title so the building name shows in MyTextView1.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // With no parent given, the root layout parameters of this layout are not applied.
            View v = LayoutInflater.from(act).inflate(R.layout.actionbartitle, null);
            ((MyTextView1) v.findViewById(R.id.title)).setText(getIntent().getStringExtra("building"));
            getSupportActionBar().setCustomView(v);

            viewPager = findViewById(R.id.viewPager);
            // All three pages stay alive, so moving with setCurrentItem never rebuilds a page and
            // loses what was typed on it.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(new SalesPagerAdapter(getSupportFragmentManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 profile, page 1 requirements, page 2 references; the fragments move between these
     * positions by number.
     */
    static class SalesPagerAdapter extends FragmentPagerAdapter {

        SalesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CustomerProfile();
                case 1:
                    return new CustomerRequirements();
                default:
                    return new CustomerRef();
            }
        }

        @Override
        public int getCount() {
            // Must match getItem, whose default case serves position 2.
            return 3;
        }
    }
}
