/*
 * Opens one picture full screen: Picasso loads the address from the "image" extra into the
 * layout's image view, shows the loading drawable until it arrives and the error drawable if the
 * load fails, and an exception is only printed.
 */
package com.sellaza.sskenarc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture at the URL passed in the "image" extra at full size.
 */
public class ImageActivity extends AppCompatActivity {

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        try {
            image = findViewById(R.id.image);
            Picasso.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.loading)
                    .error(R.drawable.error).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
