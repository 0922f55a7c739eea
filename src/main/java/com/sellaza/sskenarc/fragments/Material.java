/*
 * Runs a form screen for recording one material delivery: the user picks a material and a
 * supplier, enters quantity, challan number, lorry number and time, photographs one or more
 * challans and submits. On creation a load chain runs in order: getMaterialNames, then
 * getSupplierNames, then callData, then getDailyData, then setData and showMaterial. Each network
 * step saves its result to DatabaseHelper when online and reads that saved copy when offline. A
 * submit posts the main record with the first challan photo, then sends any further photos one
 * request at a time, using the shared count and total fields across callbacks, before clearing the
 * form and reloading the day's stock table. Camera targets live in path and billPath, with path1
 * and billPath1 as the values from before each capture, and all four travel through the saved
 * instance state.
 */
package com.sellaza.sskenarc.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.sskenarc.BillActivity;
import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.CompressImage;
import com.sellaza.sskenarc.ConvertImage;
import com.sellaza.sskenarc.DatabaseHelper;
import com.sellaza.sskenarc.MaterialActivity;
import com.sellaza.sskenarc.MyButton;
import com.sellaza.sskenarc.MyEditText;
import com.sellaza.sskenarc.MyTextView;
import com.sellaza.sskenarc.MyTextView1;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.VolleySingleton;
import com.sellaza.sskenarc.adapters.CustomPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a single delivery entry. The host must be MaterialActivity, because the code casts
 * its activity to read userId, buildingId and dateText and reads the static userRole.
 */
public class Material extends Fragment {
    private MyButton submit;
    Spinner supplier;
    TableLayout materialTable;
    /**
     * materialArr holds the "Stock" array of the current day's summary that showMaterial draws;
     * supplierNames and materialNames hold the master lists, fetched or read from the database
     * cache.
     */
    JSONArray materialArr, supplierNames, materialNames;
    /**
     * Null until the material picker is opened, and set back to null by clearData. Submit refuses
     * to send until it has at least one entry and uses entry 0 as the "Material" value.
     */
    JSONArray matrialIDArr;
    Context ctx;
    private MyEditText billno, billamount, lorryNo, challanNo, quantity;
    private ImageView clock;
    private MyTextView1 addBillLabel, imageNum, material, quant;
    private MyTextView time;
    private ImageButton captureImage, removeImage;
    private ImageView receiptImage;
    /**
     * Request code for a challan photo. getOutputMediaFile also uses it to decide which path field
     * receives the new file's path.
     */
    private final int imageCaptureCode = 20;
    /**
     * Target URI given to the camera as EXTRA_OUTPUT. On API level M and below, its path is used
     * as the photo's file path. convertImage also reassigns it as a side effect.
     */
    Uri tempURI;
    String mid;
    ImageView uploader;
    /**
     * Request code for bill photos, which onActivityResult appends to billPaths.
     */
    private final int billImageCode = 21;
    Activity act;
    TextView addChalanPic;
    ViewPager pager;
    CustomPagerAdapter mCustomPagerAdapter;
    /**
     * challanPaths is the same list instance given to CustomPagerAdapter, so adding or removing a
     * path and then calling notifyDataSetChanged is enough to update the pager. Its order matters:
     * index 0 is sent with the main record.
     */
    ArrayList<String> challanPaths, billPaths;
    DatabaseHelper db;
    /**
     * supplierList and supplierIDList run in parallel. The spinner position indexes both, and
     * position 0 is the "Select" placeholder.
     */
    ArrayList<String> unitList, supplierList, materialList, supplierIDList, materialIDList;
    ArrayAdapter<String> matAdapter, suppAdapter;
    Calendar myCalendar = Calendar.getInstance();
    RelativeLayout rlbilldetails;

    /**
     * Starts count at the same value clearData restores, so a new fragment and a cleared form run
     * the photo chain the same way.
     */
    public Material() {
        count = 1;
        mid = "0";
    }

    /**
     * Holds a "file:"-prefixed absolute path, set only on API levels above M.
     */
    String mCurrentPhotoPath = "";
    /**
     * path and billPath are the file paths of the latest challan and bill capture. path1 and
     * billPath1 keep their values from before the current capture started. ext is set by
     * convertImage from the file extension.
     */
    String path = "", billPath = "", bString = "", ext = "", path1 = "", billPath1 = "";
    /**
     * Folder under external storage where captures are written; it is also used as a log tag.
     */
    String IMAGE_DIRECTORY_NAME = "/SSKenarc";
    boolean pic = false, billPic = false;
    /**
     * total is kept equal to challanPaths.size() after every add and remove, and submit checks it
     * for a photo. count is the index of the next extra challan photo to upload.
     */
    int total = 0, count;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tempuri", tempURI + "\nrequestCode:" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case imageCaptureCode:
                    Log.d("inside", "imageCapture");
                    try {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            path = tempURI.getPath();
                        }
                        challanPaths.add(path);
                        total = challanPaths.size();
                        removeImage.setVisibility(View.VISIBLE);

                        // The counter shows the current pager page over the new total, because the
                        // new photo is added at the end and the pager does not move. For example,
                        // being on page 0 when a third photo arrives shows "1/3".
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
                case billImageCode:
                    Log.d("inside", "imageCapture");
                    try {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            billPath = tempURI.getPath();
                        }
                        billPaths.add(billPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // capture cancelled: restore the paths saved before the camera was opened
            path = path1;
            billPath = billPath1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the system may destroy the activity while the camera is open; the capture result needs
        // these when it comes back to the new fragment
        outState.putParcelable("tempURI", tempURI);
        outState.putString("path", path);
        outState.putString("path1", path1);
        outState.putString("billPath", billPath);
        outState.putString("billPath1", billPath1);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material, container, false);
        try {
            act = getActivity();
            ctx = getContext();
            // Reads back the values written by onSaveInstanceState, using empty strings as
            // defaults so later equals("") checks still work.
            if (savedInstanceState != null) {
                tempURI = savedInstanceState.getParcelable("tempURI");
                path = savedInstanceState.getString("path", "");
                path1 = savedInstanceState.getString("path1", "");
                billPath = savedInstanceState.getString("billPath", "");
                billPath1 = savedInstanceState.getString("billPath1", "");
            }

            lorryNo = v.findViewById(R.id.lorryNo);
            challanNo = v.findViewById(R.id.challanNo);
            time = v.findViewById(R.id.time);
            quant = v.findViewById(R.id.quant);
            imageNum = v.findViewById(R.id.imageNum);
            material = v.findViewById(R.id.material);
            quantity = v.findViewById(R.id.quantity);
            submit = v.findViewById(R.id.submit);
            uploader = v.findViewById(R.id.uploader);
            addBillLabel = v.findViewById(R.id.addBillLabel);
            removeImage = v.findViewById(R.id.removeImage);

            rlbilldetails = v.findViewById(R.id.rl_bill_details);
            billno = v.findViewById(R.id.billno);
            billamount = v.findViewById(R.id.billamt);
            addChalanPic = v.findViewById(R.id.addChalanPic);

            pager = v.findViewById(R.id.pager);
            challanPaths = new ArrayList<>();
            // The adapter receives the list itself, not a copy; the listeners below rely on that.
            mCustomPagerAdapter = new CustomPagerAdapter(ctx, challanPaths);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Converts the 0-based page into the 1-based counter, for example page 1 of 3
                // shows "2/3".
                public void onPageSelected(int pos) {
                    imageNum.setText((pos + 1) + "/" + total);
                }
            });
            pager.setAdapter(mCustomPagerAdapter);

            // Deletes the photo on the current page. For example, with three photos and the pager
            // on page 2, the third path is removed and the counter is rebuilt from the page the
            // pager now shows and the new total of 2. Emptying the list hides the button and
            // resets the counter.
            removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (challanPaths.size() > 0) {
                        challanPaths.remove(pager.getCurrentItem());
                        mCustomPagerAdapter.notifyDataSetChanged();
                        total = challanPaths.size();
                        imageNum.setText((pager.getCurrentItem() + 1) + "/" + total);
                        if (challanPaths.size() == 0) {
                            removeImage.setVisibility(View.GONE);
                            imageNum.setText("0/0");
                        }
                    }
                }
            });

            // Loads the animated upload image into uploader, which showLoader and hideLoader show
            // and hide during uploads.
            Glide.with(ctx).load(R.drawable.upload).asGif().crossFade().into(uploader);
            receiptImage = v.findViewById(R.id.receiptImage);

            clock = v.findViewById(R.id.clock);
            supplier = v.findViewById(R.id.supplier);
            materialTable = v.findViewById(R.id.materialTable);

            unitList = new ArrayList<>();
            supplierList = new ArrayList<>();
            materialList = new ArrayList<>();
            supplierIDList = new ArrayList<>();
            materialIDList = new ArrayList<>();

            // Position 0 of each list is a "Select" placeholder. Submit rejects supplier position
            // 0, and bindSupplier puts the placeholder back whenever it rebuilds the list.
            supplierList.add("Select");

            materialList.add("Select");

            suppAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, supplierList);
            suppAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            supplier.setAdapter(suppAdapter);

            clock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTime();
                }
            });

            // Builds a filtered list holding only materials whose "SubMaterial" array is
            // non-empty, and creates a fresh matrialIDArr, so each opening drops the previous
            // choice. That array, with the material and quant views, is handed to
            // Common.setMaterial. If materialNames is still null or an entry has no "SubMaterial",
            // the exception is caught and no picker opens.
            material.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        matrialIDArr = new JSONArray();
                        JSONArray matNames = new JSONArray();
                        int mLen = materialNames.length();
                        for (int k = 0; k < mLen; k++) {
                            JSONObject mJo = materialNames.optJSONObject(k);
                            if (mJo.optJSONArray("SubMaterial").length() > 0) {
                                matNames.put(mJo);
                            }
                        }
                        new Common().setMaterial(ctx, material, quant, matNames, matrialIDArr, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // getOutputMediaFileUri creates the target file. As a side effect it backs up path
            // and, above API level M, sets path, so onActivityResult can restore or use it. A
            // failure to build the URI or to find a camera app ends in the error toast.
            addChalanPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent photoCaptureIntent;

                        tempURI = getOutputMediaFileUri(1, imageCaptureCode);
                        photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
                        startActivityForResult(photoCaptureIntent, imageCaptureCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error ocuured while opening camera.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // This first branch only fires when all four inputs are missing at once.
                        // Otherwise the checks below run in a fixed order (material, supplier,
                        // challan, quantity, lorry, photo) and report only the first failure.
                        if (challanNo.getText().toString().equals("") && quantity.getText().toString().equals("") &&
                                lorryNo.getText().toString().equals("") && total == 0) {
                            challanNo.setError("Field id required");
                            quantity.setError("Field id required");
                            lorryNo.setError("Field id required");
                            Toast.makeText(ctx, "Challan Pic is required", Toast.LENGTH_SHORT).show();
                        } else if (matrialIDArr == null || matrialIDArr.length() < 1) {
                            Toast.makeText(ctx, "Select material", Toast.LENGTH_SHORT).show();
                        } else if (supplier.getSelectedItemPosition() == 0) {
                            Toast.makeText(ctx, "Select Supplier", Toast.LENGTH_SHORT).show();
                        } else if (challanNo.getText().toString().equals("")) {
                            challanNo.setError("field is required");
                        } else if (quantity.getText().toString().equals("")) {
                            quantity.setError("field is required");
                        } else if (lorryNo.getText().toString().equals("")) {
                            lorryNo.setError("field is required");
                        } else if (total == 0) {
                            Toast.makeText(ctx, "Challan Pic is required", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Log.d("mid", "" + matrialIDArr.optString(0));
                                JSONArray quantityArr = new JSONArray();
                                JSONObject obj = new JSONObject();
                                obj.put("Qty", quantity.getText().toString());
                                // The supplier ID comes from the parallel ID list at the spinner's
                                // position. For example, position 2 picks supplierIDList entry 2,
                                // the second supplier after the placeholder.
                                obj.put("Supplier", "" + supplierIDList.get(supplier.getSelectedItemPosition()));
                                obj.put("Challan", challanNo.getText().toString());
                                obj.put("Time", time.getText().toString());
                                obj.put("Lorry", lorryNo.getText().toString());
                                // Only the first challan photo is Base64-encoded into this record;
                                // any others go through callUpload after the server returns a
                                // StockID.
                                obj.put("Photo", "" + convertImage(challanPaths.get(0)));
                                obj.put("Material", "" + matrialIDArr.optString(0));
                                obj.put("quantity", quantityArr);
                                obj.put("Watchmen", new JSONArray());
                                obj.put("UserName", "" + ((MaterialActivity) act).userId);
                                obj.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                                obj.put("Date", ((MaterialActivity) getActivity()).dateText);
                                obj.put("Type", "Material");
                                Log.d("json", "" + obj.toString());
                                uploadMaterial(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Sets the time field before the load chain starts. The chain's network callbacks
            // finish later, on the main thread.
            setDefaultTime();
            getMaterialNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Resets the form after a completed upload, including the time (set back to now) and the photo
     * list, counter and counters shared with the upload chain.
     */
    public void clearData() {
        lorryNo.setText("");
        challanNo.setText("");
        setDefaultTime();
        quant.setText("");
        quantity.setText("");
        path = "";
        receiptImage.setImageDrawable(getResources().getDrawable(R.drawable.noimage1));
        ext = "";
        bString = "";
        material.setText("Select material");
        matrialIDArr = null;
        supplier.setSelection(0);
        challanPaths.clear();
        mCustomPagerAdapter.notifyDataSetChanged();
        imageNum.setText("0/0");
        // the first challan photo goes with the main record, extra uploads start at index 1
        count = 1;
        total = 0;
        removeImage.setVisibility(View.GONE);
    }

    /**
     * Opens a 24-hour time picker set to the current time. The chosen value replaces the time
     * field, which submit sends as "Time".
     */
    private void setTime() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // zero-padded like the "HH:mm" default, for example "09:05"
                time.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
            }
        }, hour, minute, true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Writes the current time as "HH:mm", for example 14:05, using the default locale.
     */
    public void setDefaultTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        time.setText(sdf.format(c.getTime()));
    }

    public Uri getOutputMediaFileUri(int type, int code) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return Uri.fromFile(getOutputMediaFile(type, code));
        } else {
            return FileProvider.getUriForFile(getActivity(), "com.sellaza.sskenarc.provider", getOutputMediaFile(type, code));
        }
    }

    /**
     * First copies path and billPath into path1 and billPath1; onActivityResult puts them back if
     * the capture is cancelled. Only type 1 produces a file, named "IMG_" plus a yyyyMMdd_HHmmss
     * stamp plus ".jpg". Any other type, or a folder that cannot be created, returns null.
     */
    private File getOutputMediaFile(int type, int code) {

        path1 = path;
        billPath1 = billPath;

        File mediaFile = null;
        File imgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIRECTORY_NAME);
        if (!imgDir.exists() && !imgDir.mkdirs()) {
            Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if (type == 1) {
                mediaFile = new File(imgDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

                // Above API level M, the "file:"-prefixed path is stored now, because the content
                // URI given to the camera cannot be turned back into a file path later.
                // convertImage parses this prefix off again with Uri.parse.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();

                    if (code == billImageCode) {
                        billPath = mCurrentPhotoPath;
                    } else if (code == imageCaptureCode) {
                        path = mCurrentPhotoPath;
                    }
                }
            }
        }
        return mediaFile;
    }

    /**
     * Shows the latest challan capture in receiptImage, decoding from the file path on API level M
     * and below and from tempURI above it, and sets pic on success. Other codes, or an empty path,
     * leave the image unchanged.
     */
    public void showImage(int code) {
        try {
            if (code == imageCaptureCode) {
                if (path != null && !path.equals("")) {
                    try {
                        Bitmap bigBitmap;
                        ConvertImage ci = new ConvertImage();
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            bigBitmap = ci.decodeFile(path);
                        } else {
                            bigBitmap = ci.loadImage(tempURI, getActivity());
                        }
                        pic = true;
                        receiptImage.setImageBitmap(bigBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the Base64 text of an image file. The file is read through CompressImage,
     * re-encoded as PNG (which ignores the quality value of 100) and encoded with Base64.DEFAULT,
     * which inserts line breaks. The extension is stored in ext but only logged.
     */
    public String convertImage(String path) {
        String imageText = "";
        ext = FilenameUtils.getExtension(path);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            File file = new File(path);
            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Log.d("", "ext = " + ext);
            try {
                imageText = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Paths on these API levels carry a "file:" prefix, so parsing and then taking the URI
            // path gives the plain file path, for example "file:/x/IMG_a.jpg" becomes
            // "/x/IMG_a.jpg". This also overwrites tempURI.
            tempURI = Uri.parse(path);
            File file = new File(tempURI.getPath());
            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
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

    /**
     * Returns the current moment as "yyyy-MM-dd HH:mm:ss" in the default locale.
     */
    public String setDefaultDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(c.getTime());
    }

    @SuppressLint("LongLogTag")
    public void getSupplierNames() {
        if (new Common().isNetworkAvailable(getActivity())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Common.url + "Get_SupplierMaster",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("getSupplierNames res", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());

                                if (resJo.optString("StatusCode").equals("100")) {
                                    JSONObject obj = resJo.optJSONObject("Data");
                                    supplierNames = obj.optJSONArray("Get_SupplierMaster");

                                    db = new DatabaseHelper(ctx);
                                    db.deleteSuppliers();
                                    db.addSuppliers(supplierNames.toString());
                                    db.close();

                                    bindSupplier();
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }
                                callData();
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
                                Toast.makeText(getContext(), "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return new HashMap<>();
                }
            };
            VolleySingleton.getInstance(getActivity()).addRequestQueue(stringRequest);
        } else {
            try {
                db = new DatabaseHelper(ctx);
                Cursor cs = db.viewSuppliers();
                if (cs.getCount() > 0) {
                    if (cs.moveToNext()) {
                        try {
                            supplierNames = new JSONArray(cs.getString(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cs.close();
                db.close();
                bindSupplier();
                callData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the spinner list with the placeholder first, then each supplier's "ShortName" in
     * server order, adding each "ID" in the same order, so supplier i sits at position i + 1.
     * Every exception, including a null supplierNames, is caught here, so callers never receive
     * the declared JSONException.
     */
    private void bindSupplier() throws JSONException {
        try {
            if (supplierNames.length() > 0) {
                int ln = supplierNames.length();
                if (ln > 0) {
                    try {
                        supplierList.clear();
                        supplierList.add("Select");
                        supplierIDList.add("0");
                        for (int i = 0; i < ln; i++) {
                            supplierList.add(supplierNames.optJSONObject(i).optString("ShortName"));
                            supplierIDList.add(supplierNames.optJSONObject(i).optString("ID"));
                        }
                        suppAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(ctx, "No suppliers found.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary request from the host's user, building and date (the same three keys
     * getMaterialNames sends) and passes it to getDailyData.
     */
    private void callData() {
        try {
            JSONObject req = new JSONObject();
            req.put("UserName", "" + ((MaterialActivity) act).userId);
            req.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
            req.put("Date", "" + ((MaterialActivity) getActivity()).dateText);
            Log.d("json", "" + req.toString());
            getDailyData(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    public void getMaterialNames() {
        try {
            if (new Common().isNetworkAvailable(getActivity())) {
                JSONObject jo = new JSONObject();
                jo.put("UserName", "" + ((MaterialActivity) act).userId);
                jo.put("BuildingID", "" + ((MaterialActivity) act).buildingId);
                jo.put("Date", ((MaterialActivity) getActivity()).dateText);
                Log.d("json", "" + jo.toString());

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        Common.url + "Get_MaterialMaster",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.d("getSupplierNames res", "" + response);
                                    JSONObject resJo = new JSONObject(response.trim());

                                    if (resJo.optString("StatusCode").equals("100")) {
                                        JSONObject obj = resJo.optJSONObject("Data");
                                        materialNames = obj.optJSONArray("Get_MaterialMaster");

                                        db = new DatabaseHelper(ctx);
                                        db.deleteMaterials();
                                        db.addMaterials(materialNames.toString());
                                        db.close();

                                        getSupplierNames();
                                    } else {
                                        Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                                    Toast.makeText(getContext(), "Network error.", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e) {
                                    Log.d("error:->", "NullPointerException " + error.getMessage());
                                }
                            }
                        }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return jo.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                VolleySingleton.getInstance(getActivity()).addRequestQueue(stringRequest);
            } else {
                // Offline, it reads the cached material JSON from column 1 of the first row and
                // continues the chain whether or not anything was found.
                try {
                    db = new DatabaseHelper(ctx);
                    Cursor cs = db.viewMaterials();
                    if (cs.getCount() > 0) {
                        if (cs.moveToNext()) {
                            try {
                                materialNames = new JSONArray(cs.getString(1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cs.close();
                    db.close();
                    getSupplierNames();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    public void uploadMaterial(JSONObject json) {
        if (new Common().isNetworkAvailable(act)) {
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Common.url + "Post_SaveDailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    String stockId = resJo.optJSONObject("Data").optString("StockID");
                                    // With more than one challan photo, the form is cleared only
                                    // when the photo chain finishes. With exactly one photo, the
                                    // main record already carries it and the form is cleared here.
                                    // The chain of a new stock record starts at photo 1.
                                    if (total > 1) {
                                        count = 1;
                                        callUpload(stockId);
                                    } else {
                                        Toast.makeText(ctx, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                        clearData();
                                        callData();
                                    }

                                } else {
                                    // On a server error the form is kept as entered, so the user
                                    // can submit again.
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                // queued for MainActivity.syncAllData with the paths of all the challan photos,
                // which it sends itself
                json.put("Photo", new JSONArray(challanPaths));
                db = new DatabaseHelper(ctx);
                db.addTrasactions(json.toString(), "material1");
                db.close();
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends challan photo number count as a "Challan" type bill record tied to stockId, with the
     * bill fields left empty. For example, with total 3 it sends index 1; uploadBillImage then
     * advances count to 2 and calls back here, and after index 2 the count reaches 3 and the form
     * is cleared.
     */
    private void callUpload(String stockId) {
        try {
            if (count < total) {
                JSONObject imageObj = new JSONObject();
                imageObj.put("BillNo", "");
                imageObj.put("BillAmt", "");
                imageObj.put("BillDate", "");
                imageObj.put("StockID", "" + stockId);
                imageObj.put("UserName", "" + ((MaterialActivity) act).userId);
                imageObj.put("Photo", "" + convertImage(challanPaths.get(count)));
                imageObj.put("Type", "Challan");
                uploadBillImage(imageObj, stockId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    public void uploadBillImage(JSONObject json, String stockId) {
        if (new Common().isNetworkAvailable(act)) {
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Common.url + "Post_SaveBillData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    count++;
                                    if (count < total) {
                                        callUpload(stockId);
                                    } else {
                                        clearData();
                                        callData();
                                    }
                                    Toast.makeText(ctx, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the activity window ignore touches, so nothing can be tapped,
     * including submit, while a request is running. Each upload request pairs this with hideLoader
     * in both its response and error callbacks.
     */
    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Lets the window receive touches again and hides the animation. It must run on every path out
     * of an upload request, or the screen stays blocked.
     */
    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @SuppressLint("LongLogTag")
    public void getDailyData(JSONObject json) {
        if (new Common().isNetworkAvailable(act)) {
            new Common().addLoader(ctx, materialTable);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Common.url + "Get_DailyData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("summary response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    db = new DatabaseHelper(ctx);
                                    db.deleteSummary();
                                    db.addSummary(resJo.toString());
                                    db.close();
                                    setData(resJo);
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException e) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        } else {
            try {
                db = new DatabaseHelper(ctx);
                Cursor cr = db.viewSummary();
                if (cr.moveToNext()) {
                    try {
                        setData(new JSONObject(cr.getString(1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cr.close();
                db.close();
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the stock rows only when "Data" exists, is non-empty and has a non-empty "Stock"
     * array. A missing Data, an empty Data, a missing Stock or an empty Stock each add the no-data
     * row.
     */
    private void setData(JSONObject resJo) {
        try {
            JSONObject obj = resJo.optJSONObject("Data");
            if (obj == null) {
                new Common().addNoDataRow(materialTable, ctx);
            } else if (obj.length() > 0) {
                materialArr = obj.optJSONArray("Stock");
                if (materialArr == null) {
                    new Common().addNoDataRow(materialTable, ctx);
                } else if (materialArr.length() > 0) {
                    Log.d("inside if", "aboursArr.length() > 0");
                    showMaterial();
                } else {
                    new Common().addNoDataRow(materialTable, ctx);
                }
            } else {
                new Common().addNoDataRow(materialTable, ctx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every table row except the first, removing from the end each time so the indexes of
     * the remaining rows do not shift. It then adds one row per stock entry with name, quantity
     * and unit in equal-weight columns.
     */
    public void showMaterial() {
        try {
            Log.d("inside ", "showMaterial");
            while (materialTable.getChildCount() > 1)
                materialTable.removeView(materialTable.getChildAt(materialTable.getChildCount() - 1));
            int len = materialArr.length();
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < len; i++) {
                final JSONObject jo = materialArr.optJSONObject(i);
                Log.d("inside for", jo.optString("ShortName"));
                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1;
                MyTextView tvName = new MyTextView(ctx);
                MyTextView tvQty = new MyTextView(ctx);
                MyTextView tvUnit = new MyTextView(ctx);
                new Common().setTextView(jo.optString("ShortName"), tp, tvName, ctx,0);
                new Common().setTextView(jo.optString("Qty"), tp, tvQty, ctx,0);
                new Common().setTextView(jo.optString("ShortName1"), tp, tvUnit, ctx,0);
                tvQty.setGravity(Gravity.CENTER);
                tvUnit.setGravity(Gravity.CENTER);
                tr.addView(tvName);
                tr.addView(tvQty);
                tr.addView(tvUnit);

                // For users whose role is "Admin" in any letter case, each row gets an info button
                // that opens BillActivity with this entry's "SID" as the "stockid" extra, and the
                // bill column label is shown.
                if (MaterialActivity.userRole.equalsIgnoreCase("Admin")) {
                    addBillLabel.setVisibility(View.VISIBLE);
                    ImageButton imgBtn = new ImageButton(ctx);
                    imgBtn.setImageDrawable(act.getResources().getDrawable(R.drawable.info1));
                    imgBtn.setLayoutParams(tp);
                    imgBtn.setBackgroundColor(act.getResources().getColor(R.color.trans));
                    imgBtn.setBackground(act.getResources().getDrawable(R.drawable.border));
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(act, BillActivity.class);
                            Log.d("SID", "" + jo.optString("SID"));
                            i.putExtra("stockid", "" + jo.optString("SID"));
                            startActivity(i);
                        }
                    });
                    tr.addView(imgBtn);
                }
                materialTable.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog built from the select_material layout with only a Cancel button.
     * setCancelable(false) means the back button and taps outside do not close it, so Cancel is
     * the only way out.
     */
    public void loadMaterials() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View formView = inflater.inflate(R.layout.select_material, null);
            alertDialogBuilder.setView(formView);
            alertDialogBuilder.setTitle("Select Material.");

            // Set a negative button listener
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            // Create the alert dialog using the alert dialog builder
            AlertDialog a = alertDialogBuilder.create();
            a.setCancelable(false);
            a.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
