/*
 * Shows one report passed in through the launching intent's extras. onCreate swaps the action bar
 * title for an inflated custom view, binds each string extra to a text view, and loads an optional
 * image with Picasso. The "type" extra decides whether the test-case row is shown, and a tap on
 * the loaded image opens ImageActivity with the same URL that Picasso used.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class DetailsActivity extends AppCompatActivity {

    MyTextView testername, labname, contact, testcase, date, result;
    MyTextView1 label_testcase;
    Activity act;
    ImageView image;
    Bundle bd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        try {
            act = this;
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            View v = LayoutInflater.from(act).inflate(R.layout.actionbartitle, null);
            MyTextView1 tv = v.findViewById(R.id.title);
            tv.setText("Report Details");
            getSupportActionBar().setCustomView(v);

            testername = findViewById(R.id.testername);
            labname = findViewById(R.id.labname);
            contact = findViewById(R.id.contact);
            date = findViewById(R.id.datepicker);
            testcase = findViewById(R.id.testcase);
            result = findViewById(R.id.result);
            image = findViewById(R.id.testimg);
            label_testcase = findViewById(R.id.label_testcase);
            // getExtras can return null when the activity is started without extras; any exception
            // from here on is caught at the end, so the remaining views keep their layout
            // defaults.
            bd = getIntent().getExtras();
            // Concatenating with an empty string turns a missing key into the text "null" instead
            // of throwing.
            testername.setText(""+bd.getString("testername"));
            labname.setText(""+bd.getString("lab"));
            contact.setText(""+bd.getString("contact"));
            date.setText(""+bd.getString("date"));
            // Only the exact string "1" shows the test case; any other value hides both the label
            // and the value, and a missing "type" key throws on equals and jumps to the catch.
            if(bd.getString("type").equals("1")){
                testcase.setText("" + bd.getString("testcase"));
            }else{
                label_testcase.setVisibility(View.GONE);
                testcase.setVisibility(View.GONE);
            }
            result.setText(""+bd.getString("result"));

            if(bd.getString("image") != null && !bd.getString("image").equals("")){
                // substring(1) drops the first character of the stored path before appending it,
                // so "/a.jpg" becomes imageUrl + "a.jpg"; the loading drawable shows while
                // fetching and the error drawable on failure.
                Picasso.with(act).load(Common.imageUrl+bd.getString("image").substring(1)).
                        error(R.drawable.error).placeholder(R.drawable.loading).into(image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(act, ImageActivity.class);
                        // The URL is rebuilt from the extras at tap time the same way as above, so
                        // the full-screen view gets the image that was loaded here.
                        i.putExtra("image", Common.imageUrl+bd.getString("image").substring(1));
                        startActivity(i);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
