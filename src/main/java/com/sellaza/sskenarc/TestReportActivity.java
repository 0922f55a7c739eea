/*
 * Collects a tester, architect or consultant report for one building, with an optional camera
 * photo, and sends it to the server as JSON, or saves it in the local database when there is no
 * network. onCreate wires the form, reads the user id from the local database and starts loading
 * test cases into two parallel lists that back the spinner. Tapping the image opens the camera,
 * which writes to a file chosen by getOutputMediaFile; onActivityResult then sets path and shows
 * the photo. Submit validates the form, turns the photo into Base64 through convertImage and
 * passes the JSON to uploadData. The fields path, tempPath, tempURI and pic carry the photo state
 * across these steps, and the summary menu item swaps in a TestSummary fragment that a back press
 * removes.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.sskenarc.fragments.TestSummary;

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
import org.json.JSONObject;

public class TestReportActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as the Context that the anonymous listeners and dialogs use.
     */
    Activity act;
    /**
     * Starts at the current time and then holds the last date picked, so the date dialog reopens
     * on that date.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatabaseHelper db;
    /**
     * path holds the current photo's location: a plain file path on M and below, or "file:" plus
     * an absolute path above M. tempPath keeps the previous path while a capture is in progress,
     * and mCurrentPhotoPath is only set above M.
     */
    String IMAGE_DIRECTORY_NAME = "/SSKenarc", mCurrentPhotoPath = "", path = "", tempPath = "";
    /**
     * Request code that lets onActivityResult recognise the camera's result.
     */
    private final int imageCaptureCode = 20;
    TextView date1;
    Spinner testCase;
    /**
     * Parallel lists: the spinner shows testcaseList[i], and testcaseIDList[i] is the server id
     * sent for that entry.
     */
    ArrayList<String> testcaseList, testcaseIDList;
    private EditText tester, labname, contactno, result;
    private Button submit;
    ImageView image;
    ImageButton uploader;
    MyTextView1 lableTestCase, label_name, label_lab, label_phone, label_date, label_result, label_testimg;
    RadioButton rbTester, rbArchitect, rbConsultant;
    RadioGroup rg;
    Uri tempURI;
    ArrayAdapter<String> testAdapter;
    /**
     * Extension of the last photo passed to convertImage; clearData resets it.
     */
    String ext = "";
    /**
     * Set only once a captured photo has been decoded and shown; submit validation reads it.
     */
    boolean pic = false;
    JSONArray testCases;
    /**
     * Read from the first row of the local user table in onCreate, or left empty if that table has
     * no rows.
     */
    public String userId = "";
    /**
     * Taken from the launching intent; if the extra is absent it stays null and string
     * concatenation sends the text "null".
     */
    public String buildingId = "";
    TestSummary summarytest;
    FragmentManager fm;
    MenuItem summaryItem;
    /**
     * True while the summary fragment is showing, so that onBackPressed can restore the form
     * instead of finishing.
     */
    boolean isShown = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tempuri", "" + tempURI + "\nrequestCode:" + requestCode);
        // The camera writes straight to the EXTRA_OUTPUT file, so the result intent's data is not
        // used; only the result code matters.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case imageCaptureCode:
                    Log.d("inside", "imageCapture");
                    try {
                        // On M and below tempURI is a file URI and getPath yields the filesystem
                        // path. Above M, getOutputMediaFile has already set path before the camera
                        // opened.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            path = tempURI.getPath();
                        }
                        showImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } else {
            // Any non-OK result, such as a cancelled capture, puts back the path saved before the
            // camera opened. Above M this undoes the early assignment in getOutputMediaFile, so
            // the previous photo stays the one that is submitted.
            path = tempPath;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the system may destroy this activity while the camera is open; the capture result
        // needs these when it comes back to the new one
        outState.putParcelable("tempURI", tempURI);
        outState.putString("path", path);
        outState.putString("tempPath", tempPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super restores the report type, whose change listener clears the form, path included
        super.onRestoreInstanceState(savedInstanceState);
        tempURI = savedInstanceState.getParcelable("tempURI");
        path = savedInstanceState.getString("path", "");
        tempPath = savedInstanceState.getString("tempPath", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report);
        try {
            act = this;
            // buildingId is passed to the summary fragment and sent with every report.
            buildingId = getIntent().getStringExtra("buildingId");

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // A custom action bar view replaces the default title so that the MyTextView1 title
            // view can be used.
            View v = LayoutInflater.from(act).inflate(R.layout.actionbartitle, null);
            ((MyTextView1) v.findViewById(R.id.title)).setText("Test Report");
            getSupportActionBar().setCustomView(v);

            submit = findViewById(R.id.submit);
            tester = findViewById(R.id.testername);
            labname = findViewById(R.id.lab);
            contactno = findViewById(R.id.phone);
            result = findViewById(R.id.result);
            testCase = findViewById(R.id.testCase);
            date1 = findViewById(R.id.datepicker);
            image = findViewById(R.id.testcaseImage);
            uploader = findViewById(R.id.uploader);


            label_name = findViewById(R.id.label_name);
            label_lab = findViewById(R.id.label_lab);
            label_phone = findViewById(R.id.label_phone);
            label_date = findViewById(R.id.label_date);
            lableTestCase = findViewById(R.id.lableTestCase);
            label_result = findViewById(R.id.label_result);
            label_testimg = findViewById(R.id.label_testimg);

            rbTester = findViewById(R.id.rbTester);
            rbArchitect = findViewById(R.id.rbArchitect);
            rbConsultant = findViewById(R.id.rbConsultant);

            rg = findViewById(R.id.rg);
            // Animated upload indicator, shown by showLoader while a submission is in flight.
            Glide.with(act).load(R.drawable.upload).asGif().crossFade().into(uploader);

            testcaseIDList = new ArrayList<String>();
            testcaseList = new ArrayList<String>();

            // The adapter holds testcaseList itself, so getspinner only has to refill that list
            // and call notifyDataSetChanged.
            testAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item,
                    testcaseList);

            testAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            testCase.setAdapter(testAdapter);


            db = new DatabaseHelper(act);

            // Cursor getting data from DB which has loggedin user data.
            Cursor cs = db.viewUser();

            // The first column of the first user row is taken as the user id; with no rows userId
            // stays empty.
            if (cs.getCount() > 0) {
                if (cs.moveToNext()) {
                    userId = cs.getString(0);
                }
            }
            // Both the cursor and the helper are closed here; uploadData opens a new helper when
            // it needs one.
            cs.close();
            db.close();

            try {
                Log.d("image", "" + image);
                // While the result field has focus, the parent is asked not to intercept touches,
                // so the multi-line field can scroll its own text instead of the surrounding
                // layout scrolling. Returning false lets the EditText still handle the event.
                result.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (result.hasFocus()) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_SCROLL:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return true;
                            }
                        }
                        return false;
                    }
                });

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Type 1 means a .jpg file. This call also copies the current path
                            // into tempPath and, above M, points path at the new file. Any
                            // exception while building the URI or launching the camera reaches the
                            // catch and shows a toast.
                            tempURI = getOutputMediaFileUri(1);
                            Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
                            startActivityForResult(photoCaptureIntent, imageCaptureCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(act, "Error ocuured while opening camera.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The first branch runs only when all four text fields are empty and there
                        // is no photo, and it flags them all at once. Otherwise the checks run in
                        // order and only the first failure is reported. For example, an architect
                        // report with every field filled but no photo reaches the "Pic is
                        // required" toast.
                        if (tester.getText().toString().equals("") && labname.getText().toString().equals("") && contactno.getText().toString().equals("") && result.getText().toString().equals("") && !pic) {
                            tester.setError("Field id required");
                            labname.setError("Field id required");
                            contactno.setError("Field id required");
                            result.setError("Field id required");
                            Toast.makeText(act, "text is required", Toast.LENGTH_SHORT).show();
                        } else if (testCase.getSelectedItemPosition() <= 0 && rg.getCheckedRadioButtonId() == rbTester.getId()) {
                            Toast.makeText(act, "Select Test Case", Toast.LENGTH_SHORT).show();
                        } else if (tester.getText().toString().equals("")) {
                            tester.setError("Field is required");
                        } else if (labname.getText().toString().equals("")) {
                            labname.setError("Field is required");
                        } else if (contactno.getText().toString().length() != 10) {
                            contactno.setError("Enter proper data");
                        } else if (date1.getText().toString().equals("")) {
                            date1.setError("Field is required");
                        } else if (result.getText().toString().equals("")) {
                            result.setError("Field is required");
                        } else if (!pic && rg.getCheckedRadioButtonId() != rbConsultant.getId()) {
                            Toast.makeText(act, "Pic is required", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("Tester", tester.getText().toString());
                                // The spinner position also indexes testcaseIDList, whose entry 0
                                // is the "0" placeholder for "Select". Both lists must stay in
                                // step. No selection, as with a list that never loaded, sends
                                // "0" too.
                                obj.put("TestCase", "" + (testCase.getSelectedItemPosition() < 1 ? "0" : testcaseIDList.get(testCase.getSelectedItemPosition())));
                                obj.put("LabName", labname.getText().toString());
                                // The field shows dd-MM-yyyy, while the server is sent yyyy-MM-dd.
                                obj.put("Date", Common.formatDate(date1.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                                obj.put("Contact", contactno.getText().toString());
                                obj.put("Result", result.getText().toString());
                                // A consultant's report may come without a photo, and then none is sent.
                                obj.put("Photo", "" + (path.equals("") ? "" : convertImage(path)));
                                obj.put("UserName", "" + userId);
                                obj.put("BuildingID", "" + buildingId);
                                // Maps the report type to 1, 2 or 3. If no button is checked, the
                                // JSON has no Type key at all.
                                switch (rg.getCheckedRadioButtonId()) {
                                    case R.id.rbTester:
                                        obj.put("Type", "1");
                                        break;
                                    case R.id.rbArchitect:
                                        obj.put("Type", "2");
                                        break;
                                    case R.id.rbConsultant:
                                        obj.put("Type", "3");
                                        break;
                                }

                                Log.d("json", "" + obj.toString());
                                // On success uploadData clears the form; on failure the form keeps
                                // its data.
                                uploadData(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            date1.setText(new Common().getDate());
            // Common.getDate gives yyyy-MM-dd and the field shows dd-MM-yyyy, the same pattern
            // that updateLabel writes and that submit parses back.
            date1.setText(Common.formatDate(new Common().getDate(), "yyyy-MM-dd", "dd-MM-yyyy"));
            date1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DatePickerDialog(act, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Each type relabels the form. Only Tester shows the test case spinner, and the
                // consultant branch keeps whatever photo label the previous type set. Every switch
                // calls clearData, so values typed under one role are never submitted under
                // another.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == rbTester.getId()) {
                            label_name.setText("Tester Name :");
                            label_lab.setText("Lab Name :");
                            label_phone.setText("Contact No :");
                            label_date.setText("Date :");
                            label_result.setText("Result :");
                            label_testimg.setText("Test Report :");
                            lableTestCase.setVisibility(View.VISIBLE);
                            testCase.setVisibility(View.VISIBLE);
                            clearData();
                        } else if (checkedId == rbArchitect.getId()) {
                            label_name.setText("Architect Name :");
                            label_lab.setText("Lab Name :");
                            label_phone.setText("Contact No :");
                            label_date.setText("Date :");
                            label_result.setText("Remark :");
                            label_testimg.setText("Architect\n Report :");
                            lableTestCase.setVisibility(View.GONE);
                            testCase.setVisibility(View.GONE);
                            clearData();
                        } else if (checkedId == rbConsultant.getId()) {
                            label_name.setText("Consultant Name :");
                            label_lab.setText("Purpose of \n Visit :");
                            label_phone.setText("Contact No :");
                            label_date.setText("Date :");
                            label_result.setText("Remark :");
                            lableTestCase.setVisibility(View.GONE);
                            testCase.setVisibility(View.GONE);
                            clearData();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after all the listeners are set up. Without a network it returns without a
            // request, and the spinner stays empty.
            getspinner();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.summary_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Replaces the main layout's content with the summary for this building and adds it to
            // the back stack. It then hides both the menu item and the submit button, and records
            // the item so a back press can show it again.
            switch (item.getItemId()) {
                case R.id.testsummary:
                    isShown = true;
                    summaryItem = item;
                    fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    summarytest = new TestSummary();
                    Bundle bd = new Bundle();
                    bd.putString("buildingId", "" + buildingId);
                    summarytest.setArguments(bd);
                    ft.replace(R.id.mainlayout, summarytest, "summary");
                    ft.addToBackStack("summary");
                    ft.commit();
                    item.setVisible(false);
                    submit.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            Log.d("inside onResume", "onBackPressed");
            // fm and summaryItem are only set once the summary is opened, and isShown guards their
            // use. Popping the fragment and restoring the controls stands in for leaving the
            // activity.
            if (isShown) {
                fm.popBackStack();
                summaryItem.setVisible(true);
                isShown = false;
                submit.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the inputs, the photo state and the spinner to "Select", but leaves the date and the
     * chosen report type as they are. Only a missing drawable resource is caught here.
     */
    public void clearData() {
        try {
            tester.setText("");
            labname.setText("");
            contactno.setText("");
            result.setText("");
            path = "";
            pic = false;
            image.setImageDrawable(getResources().getDrawable(R.drawable.noimage1));
            ext = "";
            testCase.setSelection(0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public Uri getOutputMediaFileUri(int type) {
        // On M and below the camera gets a plain file URI. Newer platform versions reject file
        // URIs handed to another app, so they get a FileProvider content URI instead, and its
        // authority must match a provider declared for the app.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(getOutputMediaFile(type)) : FileProvider.getUriForFile(act, "com.sellaza.sskenarc.provider", getOutputMediaFile(type));
    }

    private File getOutputMediaFile(int type) {

        File mediaFile = null;
        // Saves the current path first, so that a cancelled capture can restore it in
        // onActivityResult.
        tempPath = path;
        File imgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIRECTORY_NAME);


        // If the directory under external storage can't be created, mediaFile stays null and no
        // path is assigned.
        if (!imgDir.exists() && !imgDir.mkdirs()) {
            Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
        } else {
            // Names are unique only to the second, for example IMG_ followed by yyyyMMdd_HHmmss
            // and .jpg. A type other than 1 returns null.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if (type == 1) {
                mediaFile = new File(imgDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // Above M, path is set before the camera even runs, using a "file:" form that
                    // convertImage later parses back as a URI.
                    mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
                    path = mCurrentPhotoPath;
                }
            }
        }
        return mediaFile;
    }

    public void showImage() {
        if (path != null || !path.equals("")) {
            try {
                ConvertImage ci = new ConvertImage();
                Bitmap bigBitmap;
                // On M and below the image is decoded from the file path, and above M from the
                // content URI given to the camera. pic becomes true only if decoding did not
                // throw.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    bigBitmap = ci.decodeFile(path);
                } else {
                    bigBitmap = ci.loadImage(tempURI, act);
                }
                pic = true;
                image.setImageBitmap(bigBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches compress the photo to JPEG at quality 60 and return it as Base64. Android's
     * DEFAULT flag wraps the output with line breaks. An empty string is returned only if encoding
     * throws.
     */
    public String convertImage(String path) {
        String imageText = "";
        ext = FilenameUtils.getExtension(path);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            File file = new File(path);
            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] byteArray = stream.toByteArray();
            Log.d("", "ext = " + ext);
            try {
                imageText = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Above M, path is "file:" plus an absolute path; parsing it and taking getPath
            // removes the scheme. This also overwrites tempURI with that file URI.
            tempURI = Uri.parse(path);
            File file = new File(tempURI.getPath());
            Bitmap bitmap = new CompressImage().getBitmapFromFile(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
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

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The dialog's monthOfYear is zero-based, like Calendar.MONTH, so it is stored
            // unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void updateLabel() {
        String myFormat = "dd-MM-yyyy"; // date format
        // Locale.US keeps the digits ASCII whatever the device locale is, so the text always
        // matches the dd-MM-yyyy pattern that submit parses.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        date1.setText(sdf.format(myCalendar.getTime()));
    }

    public void uploadData(final JSONObject json) {
        // With a network, the JSON is POSTed as the raw request body. Without one, it is stored as
        // a pending transaction tagged "TestReport".
        if (new Common().isNetworkAvailable(act)) {
            // Blocks touches on the window, so a second submit can't start until a response or an
            // error calls hideLoader.
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Post_SaveTestData",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                hideLoader();
                                Log.d("response =", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                // StatusCode "100" means the report was saved, and the form is
                                // cleared for the next entry. Any other code leaves the data in
                                // place and shows the server's message.
                                if (resJo.optString("StatusCode").equals("100")) {
                                    clearData();
                                    Toast.makeText(act, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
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
                                // Hides the loader on failure too; otherwise the window would stay
                                // untouchable.
                                hideLoader();
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException exc) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // String.getBytes uses the platform default charset, which on Android is UTF-8
                    // and so matches the declared content type.
                    return json.toString().getBytes();
                }

            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);

        } else {
            try {
                // queued for MainActivity.syncAllData
                db = new DatabaseHelper(act);
                db.addTrasactions(json.toString(), "TestReport");
                db.close();
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getspinner() {
        // Without a network, no request is made and the lists stay empty.
        if (new Common().isNetworkAvailable(act)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Get_TestCases",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("getspinner res", "" + response);
                                JSONObject resJo = new JSONObject(response.trim());
                                if (resJo.optString("StatusCode").equals("100")) {
                                    // A StatusCode of "100" with a non-empty Get_TestCases array
                                    // rebuilds the display list as "Select" followed by each
                                    // TestCase name. Each Id is appended to testcaseIDList at the
                                    // matching position. An empty array only shows a toast.
                                    JSONObject obj = resJo.optJSONObject("Data");
                                    testCases = obj.optJSONArray("Get_TestCases");
                                    if (testCases.length() > 0) {
                                        int ln = testCases.length();
                                        if (ln > 0) {
                                            testcaseList.clear();
                                            testcaseList.add("Select");
                                            testcaseIDList.add("0");
                                            for (int i = 0; i < ln; i++) {
                                                testcaseList.add(testCases.getJSONObject(i).optString("TestCase"));
                                                testcaseIDList.add(testCases.getJSONObject(i).optString("Id"));
                                            }
                                            // Refreshes the spinner, since the adapter reads
                                            // testcaseList directly.
                                            testAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(act, "No TestCase found.", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                            } catch (NullPointerException exc) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The request carries no form parameters.
                    return new HashMap<String, String>();
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);

        }
    }

    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the indicator is visible.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        // Clearing the flag makes the window accept touches again; both upload callbacks call
        // this.
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
