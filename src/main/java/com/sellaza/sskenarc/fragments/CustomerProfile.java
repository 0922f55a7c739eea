/*
 * Collects a visitor's personal and contact details on one pager page. When Next passes its
 * checks, the page copies them into the shared SalesActivity.customerData JSON object and moves
 * SalesActivity.viewPager to index 1. Views are bound in onCreateView, so clearAll and every
 * listener depend on that having run first. The previous visit date is chosen in a
 * DatePickerDialog that writes into myCalendar, is shown by updateLabel as dd-MM-yyyy, and is
 * converted only when stored. Each radio group is stored as the text of its checked button, or as
 * an empty string when none is checked.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sellaza.sskenarc.Common;
import com.sellaza.sskenarc.MyButton;
import com.sellaza.sskenarc.MyEditText;
import com.sellaza.sskenarc.MyRadioButton;
import com.sellaza.sskenarc.MyTextView1;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.SalesActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

public class CustomerProfile extends Fragment {

    /**
     * Both are taken from the host in onCreateView and stay null until then; ctx is used for
     * toasts and act hosts the date dialog.
     */
    Context ctx;
    Activity act;
    MyEditText name, address, locality, city, pincode, country, mobileNo, landline, emailid, organization, designation, officeAddress;
    MyTextView1 previousVisitDate;
    MyRadioButton secondVisitRB;
    RadioGroup visitTypeRG, ageRG, occupationRG;
    MyButton nextBtn, previousBtn;

    MyEditText visitDate;

    /**
     * Holds the last picked previous visit date. It starts at the current moment, so the first
     * dialog opens on today and later ones reopen on the last pick, because clearAll does not
     * reset it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * DatePicker months and Calendar.MONTH are both zero-based, so monthOfYear is stored
     * unchanged: day 5 with monthOfYear 2 gives a label that starts with 05-03-.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    public CustomerProfile() {
        // Required empty public constructor
    }


    /**
     * Bindings and listeners share one try block, so a failed lookup or cast is only printed and
     * the view is still returned, with every listener after the failure left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_customer_profile, container, false);

        try {
            ctx = getContext();
            act = getActivity();

            name = v.findViewById(R.id.name);
            previousVisitDate = v.findViewById(R.id.previousVisitDate);
            address = v.findViewById(R.id.address);
            locality = v.findViewById(R.id.locality);
            city = v.findViewById(R.id.city);
            pincode = v.findViewById(R.id.pincode);
            country = v.findViewById(R.id.country);
            mobileNo = v.findViewById(R.id.mobileNo);
            landline = v.findViewById(R.id.landline);
            emailid = v.findViewById(R.id.emailid);
            organization = v.findViewById(R.id.organization);
            designation = v.findViewById(R.id.designation);
            officeAddress = v.findViewById(R.id.officeAddress);
            visitTypeRG = v.findViewById(R.id.visitTypeRG);
            secondVisitRB = v.findViewById(R.id.secondVisitRB);
            ageRG = v.findViewById(R.id.ageRG);
            occupationRG = v.findViewById(R.id.occupationRG);
            nextBtn = v.findViewById(R.id.nextBtn);
            previousBtn = v.findViewById(R.id.previousBtn);

            visitTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group,
                                             @IdRes int checkedId) {

                    // The previous visit date can only be picked while the second visit option is
                    // checked. Switching to any other option, or clearing the group (which reports
                    // -1), disables the label and wipes the date so no stale value remains.
                    if (checkedId == R.id.secondVisitRB) {
                        previousVisitDate.setEnabled(true);
                    } else {
                        previousVisitDate.setEnabled(false);
                        previousVisitDate.setText("");
                    }
                }
            });

            address.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Check if the focus is on the EditText
                    if (address.hasFocus()) {
                        // While address has focus, its ancestors are told not to intercept the
                        // gesture, so a drag stays with the field instead of being taken by a
                        // parent. An ACTION_SCROLL event hands interception back and is consumed.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_SCROLL:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                return true;
                        }
                    }
                    // Returning false leaves the touch to the field's normal handling, so cursor
                    // placement and typing still work.
                    return false;
                }
            });

            // Same touch rule as for address, applied to officeAddress.
            officeAddress.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Check if the focus is on the EditText
                    if (officeAddress.hasFocus()) {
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

            previousVisitDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens on whatever date myCalendar holds. Choosing a date runs the
                    // date listener, and cancelling leaves the label unchanged.
                    new DatePickerDialog(act, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Checks run in order and stop at the first failure, which shows an error
                        // and leaves the pager where it is. The order is: an empty name, then a
                        // mobile number that is not exactly 10 characters (empty input fails too,
                        // and only the count is checked), then a second visit without a date.
                        if (name.getText().toString().equals("")) {
                            name.setError("Required");
                            name.requestFocus();
                        } else if (mobileNo.getText().toString().length() != 10) {
                            mobileNo.setError("Enter proper data");
                            mobileNo.requestFocus();
                        } else if (secondVisitRB.isChecked() && previousVisitDate.getText().toString().equals("")) {
                            Toast.makeText(ctx, "Select previous visit date.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {

                                // Every key is written on each pass, so pressing Next again after
                                // edits overwrites the earlier values in the shared object instead
                                // of adding new ones.
                                SalesActivity.customerData.put("name", "" + name.getText().toString());
                                if (secondVisitRB.isChecked()) {
                                    // Common.formatDate receives the label with its dd-MM-yyyy
                                    // display pattern and the yyyy-MM-dd target pattern. When the
                                    // second visit option is not checked, an empty string is
                                    // stored instead.
                                    SalesActivity.customerData.put("previousVisitDate", "" + Common.formatDate(previousVisitDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                                } else {
                                    SalesActivity.customerData.put("previousVisitDate", "");
                                }
                                SalesActivity.customerData.put("address", "" + address.getText().toString());
                                SalesActivity.customerData.put("locality", "" + locality.getText().toString());
                                SalesActivity.customerData.put("city", "" + city.getText().toString());
                                SalesActivity.customerData.put("pincode", "" + pincode.getText().toString());
                                SalesActivity.customerData.put("country", "" + country.getText().toString());
                                SalesActivity.customerData.put("mobileNo", "" + mobileNo.getText().toString());
                                SalesActivity.customerData.put("landline", "" + landline.getText().toString());
                                SalesActivity.customerData.put("emailid", "" + emailid.getText().toString());
                                SalesActivity.customerData.put("organization", "" + organization.getText().toString());
                                SalesActivity.customerData.put("designation", "" + designation.getText().toString());
                                SalesActivity.customerData.put("officeAddress", "" + officeAddress.getText().toString());

                                String visitType = "";
                                if (visitTypeRG.getCheckedRadioButtonId() != -1) {
                                    // The checked id is looked up in the fragment's inflated view
                                    // v, not the listener's view argument, and cast to
                                    // MyRadioButton, so the stored value is that button's visible
                                    // text.
                                    visitType = ((MyRadioButton) v.findViewById(visitTypeRG.getCheckedRadioButtonId())).getText().toString();
                                }
                                SalesActivity.customerData.put("visitType", "" + visitType);

                                String age = "";
                                if (ageRG.getCheckedRadioButtonId() != -1) {
                                    age = ((MyRadioButton) v.findViewById(ageRG.getCheckedRadioButtonId())).getText().toString();
                                }
                                SalesActivity.customerData.put("age", "" + age);

                                String occupation = "";
                                if (occupationRG.getCheckedRadioButtonId() != -1) {
                                    occupation = ((MyRadioButton) v.findViewById(occupationRG.getCheckedRadioButtonId())).getText().toString();
                                }
                                SalesActivity.customerData.put("occupation", "" + occupation);

                                Log.d("customerData = ", "" + SalesActivity.customerData.toString());
                                // Reached only when every put succeeds; a JSONException is printed
                                // and the pager stays put.
                                SalesActivity.viewPager.setCurrentItem(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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

    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Locale.US fixes the digits the formatter writes, so the dd-MM-yyyy text does not vary
        // with the device locale.
        previousVisitDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Resets every input on this page. Clearing visitTypeRG fires its listener with -1, which also
     * disables the date label, while myCalendar keeps its last value. If this runs before
     * onCreateView, the null fields throw and the exception is only printed.
     */
    public void clearAll() {
        try {
            name.setText("");
            previousVisitDate.setText("");
            address.setText("");
            locality.setText("");
            city.setText("");
            pincode.setText("");
            country.setText("");
            mobileNo.setText("");
            landline.setText("");
            emailid.setText("");
            organization.setText("");
            designation.setText("");
            officeAddress.setText("");
            visitTypeRG.clearCheck();
            ageRG.clearCheck();
            occupationRG.clearCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
