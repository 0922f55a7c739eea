/*
 * Adds referral and contact fields to the shared customerData JSON and submits the whole object.
 * Next requires a print choice and allows an empty contact number, then adds the building id and
 * the locally stored user id. With a connection, the object goes as a JSON POST body through
 * Volley while a loader covers the screen and touches are blocked; a StatusCode of 100 closes the
 * activity. Without one, the JSON text is stored through DatabaseHelper.addTrasactions under the
 * type Sales. The user id is read once from the local database in onCreateView.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.DatabaseHelper;
import com.sellaza.sskenarc.MyButton;
import com.sellaza.sskenarc.MyEditText;
import com.sellaza.sskenarc.MyRadioButton;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.SalesActivity;
import com.sellaza.sskenarc.VolleySingleton;

import org.json.JSONObject;

public class CustomerRef extends Fragment {

    Context ctx;
    Activity act;
    RadioGroup printRG;
    MyEditText referal, channelpartner, contactperson, contactNo, friendname, friendMobileNo;
    MyButton nextBtn, previousBtn;
    ImageView uploader;

    DatabaseHelper db;
    /**
     * Filled from columns 0 and 4 of the first row returned by db.viewUser(). Both stay empty
     * strings when the cursor has no rows, and UserName is then sent as an empty string.
     */
    public String userId = "", userRole = "";

    public CustomerRef() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_customer_ref, container, false);
        try {
            ctx = getContext();
            act = getActivity();

            printRG = v.findViewById(R.id.printRG);
            referal = v.findViewById(R.id.referal);
            channelpartner = v.findViewById(R.id.channelpartner);
            contactperson = v.findViewById(R.id.contactperson);
            contactNo = v.findViewById(R.id.contactNo);
            friendname = v.findViewById(R.id.friendname);
            friendMobileNo = v.findViewById(R.id.friendMobileNo);
            nextBtn = v.findViewById(R.id.nextBtn);
            previousBtn = v.findViewById(R.id.previousBtn);
            uploader = v.findViewById(R.id.uploader);
            // The upload drawable is loaded once as an animated GIF into the loader view, which
            // showLoader and hideLoader only show or hide.
            Glide.with(ctx).load(R.drawable.upload).asGif().crossFade().into(uploader);

            db = new DatabaseHelper(act);
            Cursor cs = db.viewUser();
            // getCount guards against an empty cursor and moveToNext moves onto the first row, so
            // only that row is read. The cursor and database are closed right after.
            if (cs.getCount() > 0 && cs.moveToNext()) {
                userId = cs.getString(0);
                userRole = cs.getString(4);
            }
            cs.close();
            db.close();


            previousBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous returns the shared pager to index 1 without saving this page.
                    SalesActivity.viewPager.setCurrentItem(1);
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A print option is required. The contact number may be left empty, but
                        // once typed it must be exactly 10 characters; for example, 9 characters
                        // shows the field error and nothing is sent.
                        if (printRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select option", Toast.LENGTH_SHORT).show();
                        } else if (contactNo.getText().toString().length() > 0 && contactNo.getText().toString().length() != 10) {
                            contactNo.setError("Enter proper data.");
                        } else {

                            Log.d("rb = ", "" + printRG.getCheckedRadioButtonId());
                            // v is the fragment's inflated view captured in onCreateView, not the
                            // clicked button, so the checked radio button is found in the page
                            // layout.
                            MyRadioButton rb = v.findViewById(printRG.getCheckedRadioButtonId());
                            String printType = rb.getText().toString();
                            SalesActivity.customerData.put("printType", "" + printType);
                            SalesActivity.customerData.put("referal", "" + referal.getText().toString());
                            SalesActivity.customerData.put("channelpartner", "" + channelpartner.getText().toString());
                            SalesActivity.customerData.put("contactperson", "" + contactperson.getText().toString());
                            SalesActivity.customerData.put("contactNo", "" + contactNo.getText().toString());
                            SalesActivity.customerData.put("friendname", "" + friendname.getText().toString());
                            SalesActivity.customerData.put("friendMobileNo", "" + friendMobileNo.getText().toString());
                            // BuildingID and UserName do not come from the form: they come from
                            // SalesActivity.buildingId and the user id read when the view was
                            // created.
                            SalesActivity.customerData.put("BuildingID", "" + SalesActivity.buildingId);
                            SalesActivity.customerData.put("UserName", "" + userId);

                            Log.d("customerData = ", "" + SalesActivity.customerData);
                            // The object sent also holds whatever keys the other pages have put
                            // into the same static customerData.
                            uploadDetails(SalesActivity.customerData);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Common.isNetworkAvailable decides between sending now and storing locally. Only the online
     * path shows the loader, so the offline path never needs hideLoader.
     */
    public void uploadDetails(final JSONObject json) {
        final Common common = new Common();

        if (common.isNetworkAvailable(act)) {

            String url = Common.url + "Post_CustomerData";

            // The loader and touch block go on before the request is queued. Each Volley callback
            // below lifts them first, so the window becomes usable again whatever the outcome.
            showLoader();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                hideLoader();
                                Log.d("response =", "" + response);

                                // A body that is not JSON is caught below and shown as an error. By
                                // then hideLoader has already run, so the screen is usable again.
                                JSONObject resJo = new JSONObject(response.trim());

                                // Success means only that StatusCode holds the text 100. Anything
                                // else, including a missing code, keeps the activity open and
                                // shows the server message with an Error prefix.
                                if (resJo.optString("StatusCode").equals("100")) {
                                    Toast.makeText(ctx, resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                    // Finishing closes the host activity together with its pages.
                                    act.finish();
                                } else {
                                    Toast.makeText(ctx, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                Log.d("exception occured", "" + e.toString());
                                e.printStackTrace();
                                Toast.makeText(ctx, "Error occured : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error:->", "error Occured" + error.getMessage());
                    // A NullPointerException from hideLoader or the toast is logged here instead
                    // of being thrown.
                    try {
                        hideLoader();
                        Toast.makeText(ctx, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException ne) {
                        Log.d("error:->", "NullPointerException " + error.getMessage());

                    }
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Overriding getBody sends the JSON text itself instead of form parameters.
                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android, matching the declared content type.
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };

            // The request runs on the shared queue from VolleySingleton, and its listeners fire
            // later on the main thread, after this method has returned.
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);


        } else {
            try {
                // queued for MainActivity.syncAllData
                db = new DatabaseHelper(ctx);
                // The full JSON text is saved with the type Sales. No loader was shown, so the
                // screen stays usable, and the form is not cleared.
                db.addTrasactions(json.toString(), "Sales");
                db.close();
                Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void showLoader() {
        uploader.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so a second Next cannot start
        // another upload while one is in flight.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    private void hideLoader() {
        uploader.setVisibility(View.GONE);
        // Clearing the flag restores touch input; it must run on every outcome or the window stays
        // unresponsive.
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Resets this page's inputs only; userId, userRole and the shared customerData keep their
     * values.
     */
    public void clearAll() {
        try {
            referal.setText("");
            channelpartner.setText("");
            contactperson.setText("");
            contactNo.setText("");
            friendname.setText("");
            friendMobileNo.setText("");
            printRG.clearCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
