/*
 * Collects a bill's number, amount, date and one or more camera photos for a stock item, then
 * sends each photo to the server as its own JSON record that repeats the bill fields. A camera
 * capture writes to a file whose Uri comes from getOutputMediaFileUri, and onActivityResult adds
 * that file's path to billPaths, the list the pager adapter shows. The fields total and count
 * track how many photos exist and how many have been sent. Save checks the fields and calls
 * callUpload, and each successful response sends the next photo until clearData closes the screen.
 * Without a network, the remaining photos are written to the local database instead.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.sskenarc.adapters.CustomPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class BillActivity extends AppCompatActivity {

    Activity act;
    String userRole, userId;
    TextView addBillPic;
    /**
     * total mirrors billPaths.size() after every add or remove; count is the index of the next
     * photo to upload, and uploading goes on while count < total.
     */
    int total = 0, count = 0;
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date;
    Uri tempURI;
    /**
     * billPath is the path of the photo being captured; billPath1 keeps its value from before the
     * capture started, so a cancelled capture can put it back.
     */
    String billPath1 = "", billPath = "";
    private MyTextView1 billdate, imageNum;
    private MyEditText billno, billamount;
    private MyButton save;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private final int billImageCode = 21;
    /**
     * Appended to the external storage root to form the folder the photos are written to.
     */
    String IMAGE_DIRECTORY_NAME = "/SSKenarc";
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager pager;
    DatabaseHelper db;
    String stockId = "", mCurrentPhotoPath="";
    /**
     * convertImage sets ext from the photo path's extension, and it is only logged; clearData
     * resets both fields.
     */
    String ext = "", bString = "";
    /**
     * The same list object is handed to CustomPagerAdapter, so every change here must be followed
     * by notifyDataSetChanged for the pager to show it.
     */
    ArrayList<String> billPaths;
    ImageView uploader;
    ImageButton removeImage;

    /**
     * The picker listener writes the chosen day into myCalendar, so reopening the picker starts on
     * the last picked date and not on today.
     */
    public BillActivity() {
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
    }

    //get image Uri From get Camera intent result

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tempuri", tempURI + "\nrequestCode:" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case billImageCode:
                    Log.d("inside", "imageCapture");
                    try {

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            billPath = tempURI.getPath();
                        }

                        billPaths.add(billPath);

                        total = billPaths.size();
                        removeImage.setVisibility(View.VISIBLE);
                        // The new photo goes to the end of the list while the pager stays on its
                        // current page. With one photo the label is "1/1"; with three photos while
                        // viewing the first page it becomes "1/3".
                        if (total == 1) {
                            imageNum.setText("1/" + total);
                        } else {
                            imageNum.setText((pager.getCurrentItem() + 1) + "/" + total);
                        }
                        mCustomPagerAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        } else {
            // capture cancelled: restore the previous path
            billPath = billPath1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the system may destroy this activity while the camera is open; the capture result
        // needs these when it comes back to the new one
        outState.putParcelable("tempURI", tempURI);
        outState.putString("billPath", billPath);
        outState.putString("billPath1", billPath1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults of "" keep both paths non-null if a key is missing from the bundle.
        tempURI = savedInstanceState.getParcelable("tempURI");
        billPath = savedInstanceState.getString("billPath", "");
        billPath1 = savedInstanceState.getString("billPath1", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        try {
            act = this;
            stockId = getIntent().getStringExtra("stockid");
            Log.d("stockId", "" + stockId);
            billdate = findViewById(R.id.billdate);
            imageNum = findViewById(R.id.imageNum);
            save = findViewById(R.id.save);
            billno = findViewById(R.id.billno);
            billamount = findViewById(R.id.billamt);

            addBillPic = findViewById(R.id.addBillPic);
            uploader = findViewById(R.id.uploader);
            pager = findViewById(R.id.pager);
            removeImage = findViewById(R.id.removeImage);
            // The list must exist before the adapter is built, since the adapter is given this
            // same list.
            billPaths = new ArrayList<String>();
            mCustomPagerAdapter = new CustomPagerAdapter(act, billPaths);
            // The animated upload image stays hidden until showLoader makes it visible while a
            // request is running.
            Glide.with(act)
                    .load(R.drawable.upload)
                    .asGif()
                    .crossFade()
                    .into(uploader);
            db = new DatabaseHelper(act);
            // Only the first user row is read: column 0 becomes userId, which is sent as UserName
            // with each record, and column 4 becomes userRole.
            Cursor cs = db.viewUser();
            if (cs.getCount() > 0) {
                if (cs.moveToNext()) {

                    userId = cs.getString(0);
                    userRole = cs.getString(4);
                }

            }
            cs.close();
            db.close();

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // The pager position is zero-based, so +1 gives a label such as "2/3" for the
                    // second of three photos.
                    imageNum.setText(position + 1 + "/" + total);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });


            pager.setAdapter(mCustomPagerAdapter);


            removeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes whichever photo is on screen, then rebuilds the label from the
                    // pager's current item and the new total. When the last one is gone, the label
                    // resets to "0/0" and the remove button hides.
                    if (billPaths.size() > 0) {
                        billPaths.remove(pager.getCurrentItem());
                        mCustomPagerAdapter.notifyDataSetChanged();
                        total = billPaths.size();
                        imageNum.setText((pager.getCurrentItem() + 1) + "/" + total);
                        if (billPaths.size() == 0) {
                            removeImage.setVisibility(View.GONE);
                            imageNum.setText("0/0");
                        }
                    }
                }
            });
            // The starting date comes from Common; picking a date later replaces it with the
            // yyyy-MM-dd text from updateLabel.
            billdate.setText(new Common().getDate());
            billdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // myCalendar is created when the activity object is built, so the first
                        // opening shows that day.
                        new DatePickerDialog(act, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            });
            addBillPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        // create a Uri for saving the image
                        tempURI = getOutputMediaFileUri(1, billImageCode);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // set the image file name
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
                        // The camera stores the picture in the file named by EXTRA_OUTPUT, and
                        // onActivityResult finds it through tempURI. If getOutputMediaFile returns
                        // null, building the Uri throws and the error toast is shown instead.
                        startActivityForResult(intent,
                                billImageCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(act, "Error ocuured while opening camera.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order: bill number, then amount, then at least one photo.
                    // Uploading starts at the current count, which is 0 unless earlier photos were
                    // already sent.
                    if (billno.getText().toString().equals("")) {
                        billno.setError("Please fill this");
                        billno.requestFocus();
                    } else if (billamount.getText().toString().equals("")) {
                        billamount.setError("Please fill this");
                        billamount.requestFocus();
                    } else if (total == 0) {
                        Toast.makeText(act, "Click bill image", Toast.LENGTH_SHORT).show();
                    } else {
                        callUpload(stockId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the last photo uploads; it resets every field and list and then closes the
     * activity with finish().
     */
    public void clearData() {
        billno.setText("");
        billamount.setText("");
        ext = "";
        bString = "";
        billPaths.clear();
        billPath = "";
        billPath1 = "";
        mCustomPagerAdapter.notifyDataSetChanged();
        imageNum.setText("0/0");
        count = 0;
        total = 0;
        billdate.setText(new Common().getDate());
        removeImage.setVisibility(View.GONE);
        finish();
    }

    /**
     * returning a Uri for a new image file
     */
    public Uri getOutputMediaFileUri(int type, int code) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return Uri.fromFile(getOutputMediaFile(type, code));
        } else {

            return FileProvider.getUriForFile(act, "com.sellaza.sskenarc.provider",
                    getOutputMediaFile(type, code));

        }
    }

    // ################################### utility methods

    /**
     * returning a new image file, or null if it cannot be created
     */
    private File getOutputMediaFile(int type, int code) {
        File mediaFile = null;

        // Saved before any new path is set, so a cancelled capture can restore the previous path.
        billPath1 = billPath;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A folder that cannot be created makes the method return null.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        // Only type 1 gives a file. The name follows IMG_yyyyMMdd_HHmmss.jpg, so two captures in
        // the same second get the same name.
        if (type == 1/*MEDIA_TYPE_IMAGE*/) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");

            // On newer versions the path is recorded now because the content Uri handed to the
            // camera cannot be turned back into a file path later. The "file:" prefix is removed
            // again by Uri.parse in convertImage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
                billPath = mCurrentPhotoPath;

            }
        }

        return mediaFile;
    }


    public String convertImage(String path) {
        String imageText = "";
        ext = FilenameUtils.getExtension(path);
        // On older versions the stored path is a plain file path. On newer ones it begins with
        // "file:", so it is parsed as a Uri, and getPath turns "file:/storage/x/IMG_a.jpg" into
        // "/storage/x/IMG_a.jpg". This branch also overwrites tempURI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            File file = new File(path);

            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);


            // The bitmap from CompressImage is re-encoded as PNG, where the quality value 100 has
            // no effect, then Base64 DEFAULT encodes it with line breaks every 76 characters.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // compress Bitmap to PNG

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();


            Log.d("", "ext = " + ext);

            try {
                imageText = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            tempURI = Uri.parse(path);
            File file = new File(tempURI.getPath());


            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // compress Bitmap to PNG

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();


            Log.d("", "ext = " + ext);

            try {
                imageText = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        return imageText;
    }

    private void callUpload(String stockId) {
        try {


            // Only the photo at index count is sent here. Later photos are sent from onResponse,
            // so just one upload request is in flight at a time.
            if (count < total) {


                JSONObject imageObj = new JSONObject();

                imageObj.put("BillNo", billno.getText().toString());
                imageObj.put("BillAmt", billamount.getText().toString());
                imageObj.put("BillDate", billdate.getText().toString());
                imageObj.put("StockID", "" + stockId);
                imageObj.put("UserName", "" + userId);
                // Photo holds the Base64 text of this one photo; the other fields are the same for
                // every photo of the bill.
                imageObj.put("Photo", "" + convertImage(billPaths.get(count)));
                imageObj.put("Type", "Bill");

                uploadBillImage(imageObj, stockId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "Error occured : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks every touch on the window. Both the success and error
        // callbacks call hideLoader to lift it.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void uploadBillImage(final JSONObject json, final String stockId) {
        if (new Common().isNetworkAvailable(act)) {
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveBillData",
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            try {
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                // StatusCode "100" means the photo was stored, so count moves on
                                // and the next photo is sent. After the last one, the server
                                // message is shown and clearData closes the screen. Any other code
                                // leaves count as it is, so pressing save again starts from the
                                // same photo.
                                if (resJo.optString("StatusCode").equals("100")) {
                                    count++;
                                    if (count < total) {
                                        callUpload(stockId);
                                    } else {
                                        Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                        clearData();
                                    }

                                } else {
                                    Toast.makeText(act, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Log.d("exception occured", "" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error:->", "error Occured" + error.getMessage());
                            try {
                                hideLoader();
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The request body is the JSON text encoded with the platform default charset,
                    // which is UTF-8 on Android.
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };


            // Added to the app-wide request queue, which runs it in the background and delivers
            // the callbacks on the main thread.
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);

        } else {
            try {
                // queued for MainActivity.syncAllData, one record a photo, each with the path of its
                // photo, which the sync sends itself
                db = new DatabaseHelper(act);
                // Starts at count, so photos already uploaded before the connection dropped are
                // not queued again. The same record is reused with only Photo changed: with
                // count=1 and total=3, records for photos 1 and 2 are stored. The screen stays
                // open afterwards.
                for (int k = count; k < total; k++) {
                    json.put("Photo", billPaths.get(k));
                    db.addTrasactions(json.toString(), "Bill");
                }
                db.close();
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // billdate set listener
    private void updateLabel() {
        // This pattern replaces whatever format Common().getDate() gave the field at start.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        billdate.setText(sdf.format(myCalendar.getTime()));
    }

}
