package com.sellaza.sskenarc;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.sellaza.sskenarc.fragments.Labours;
import com.sellaza.sskenarc.fragments.Machinery;
import com.sellaza.sskenarc.fragments.Material;
import com.sellaza.sskenarc.fragments.Summary;
import com.sellaza.sskenarc.fragments.Usage;

/**
 * Daily entry of one building: the Material, Labours, Machinery, Usage and Summary pages in a
 * ViewPager. It holds the stored user, the building from the intent and the entry date, which the
 * pages read when they build their views.
 */
public class MaterialActivity extends AppCompatActivity {
    /**
     * Static so the pages can read them without a reference to this activity; each onCreate
     * overwrites them, so they belong to the building opened last.
     */
    public static String userId, userRole, buildingId;
    public String dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages read these in onCreateView, so they are set before the pager exists.
        userId = "";
        userRole = "";
        buildingId = getIntent().getStringExtra("buildingId");
        // Read once here, so the pages use the date of the moment the screen opened.
        dateText = new Common().getDate();
        try {
            DatabaseHelper db = new DatabaseHelper(this);
            Cursor cs = db.viewUser();
            // With no stored user, userId and userRole stay empty strings.
            if (cs.moveToNext()) {
                userId = cs.getString(0);
                userRole = cs.getString(4);
            }
            cs.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_material);
        try {
            getSupportActionBar().setTitle(getIntent().getStringExtra("building"));
            ViewPager viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The five entry pages, in tab order.
     */
    private static class PagesAdapter extends FragmentPagerAdapter {
        /**
         * The length of titles is the page count, and getItem sends every position from 4 on to
         * Summary, so a new page needs a title and a case added together.
         */
        private final String[] titles = {"Material", "Labour", "Machinery", "Usage", "Summary"};

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Material();
                case 1:
                    return new Labours();
                case 2:
                    return new Machinery();
                case 3:
                    return new Usage();
                default:
                    return new Summary();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
