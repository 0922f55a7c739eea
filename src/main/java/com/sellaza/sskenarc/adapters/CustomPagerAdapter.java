/*
 * Supplies one ViewPager page per entry in a list of image file paths, decoding each file at a
 * quarter of its width and height into the mediaImage view of an inflated image_slider layout.
 * instantiateItem builds the page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject and destroyItem both rely on that identity. getItemPosition returns
 * POSITION_NONE, so after notifyDataSetChanged the pager drops every page and rebuilds them from
 * the current list.
 */
package com.sellaza.sskenarc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellaza.sskenarc.R;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> imagePaths;

    public CustomPagerAdapter(Context context, ArrayList<String> imagePaths) {
        mContext = context;
        this.imagePaths = imagePaths;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated image_slider root is returned as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly, only after
        // its image has been set.
        View itemView = mLayoutInflater.inflate(R.layout.image_slider, container, false);
        try{
            Log.d("inside","instantiateItem");
            ImageView imageView = itemView.findViewById(R.id.mediaImage);
            Log.d("path *** ",imagePaths.get(position)+"");
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Keeps every fourth pixel in each direction, so a 4000x3000 photo decodes to
                // 1000x750 and uses one sixteenth of the memory.
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePaths.get(position), options);
            }
            else{
                Uri tempURI = Uri.parse(imagePaths.get(position));

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(tempURI.getPath(), options);
            }


            // decodeFile returns null for a file it cannot decode, and setting a null bitmap just
            // leaves the ImageView empty.
            imageView.setImageBitmap(bitmap);

            container.addView(itemView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches the view returned by instantiateItem, so the root of image_slider has
        // to stay a RelativeLayout or this throws.
        container.removeView((RelativeLayout) object);
    }

}
