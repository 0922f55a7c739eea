/*
 * Collects the customer's configuration, budget, loan, purchase and residence choices and requires
 * each group to be checked. Next then writes the choices into the shared
 * SalesActivity.customerData and moves the pager to index 2. Each value is the checked button's
 * visible text, except that the config5 option takes the free text typed into otherconfig.
 * Previous goes back to index 0 without saving anything from this page.
 */
package com.sellaza.sskenarc.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sellaza.sskenarc.MyButton;
import com.sellaza.sskenarc.MyEditText;
import com.sellaza.sskenarc.MyRadioButton;
import com.sellaza.sskenarc.R;
import com.sellaza.sskenarc.SalesActivity;

public class CustomerRequirements extends Fragment {

    Context ctx;
    Activity act;
    RadioGroup configRG, budgetRG, loanRG, purchaseRG, resitypeRG;
    MyEditText otherconfig;
    MyButton nextBtn, previousBtn;

    public CustomerRequirements() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_customer_requirements, container, false);
        // All bindings and listeners share one try block, so a failed lookup is only printed and
        // the later listeners stay unset.
        try {
            ctx = getContext();
            act = getActivity();

            configRG = v.findViewById(R.id.configRG);
            otherconfig = v.findViewById(R.id.otherconfig);
            budgetRG = v.findViewById(R.id.budgetRG);
            loanRG = v.findViewById(R.id.loanRG);
            purchaseRG = v.findViewById(R.id.purchaseRG);
            resitypeRG = v.findViewById(R.id.resitypeRG);
            nextBtn = v.findViewById(R.id.nextBtn);
            previousBtn = v.findViewById(R.id.previousBtn);

            configRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group,
                                             @IdRes int checkedId) {

                    // otherconfig is enabled only while config5 is checked. Its text is not
                    // cleared when another option is picked, but it is then ignored on save.
                    if (checkedId == R.id.config5) {
                        otherconfig.setEnabled(true);
                    } else {
                        otherconfig.setEnabled(false);
                    }
                }
            });

            previousBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SalesActivity.viewPager.setCurrentItem(0);
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Checks run in order and stop at the first missing choice, showing a
                        // toast or a field error and leaving the pager in place. For example,
                        // config5 with an empty otherconfig marks that field Required before
                        // budget is checked at all.
                        if (configRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select config", Toast.LENGTH_SHORT).show();
                        } else if (configRG.getCheckedRadioButtonId() == R.id.config5 && otherconfig.getText().toString().equals("")) {
                            otherconfig.setError("Required");
                        } else if (budgetRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select budget", Toast.LENGTH_SHORT).show();
                        } else if (loanRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select loan status", Toast.LENGTH_SHORT).show();
                        } else if (purchaseRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select purchase type", Toast.LENGTH_SHORT).show();
                        } else if (resitypeRG.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(ctx, "Select current residence type", Toast.LENGTH_SHORT).show();
                        } else {

                            // With config5 the typed text is stored as config in place of the
                            // button label; any other option stores its own label.
                            if (configRG.getCheckedRadioButtonId() == R.id.config5) {
                                SalesActivity.customerData.put("config", "" + otherconfig.getText().toString());
                            } else {
                                String config = ((MyRadioButton) v.findViewById(configRG.getCheckedRadioButtonId())).getText().toString();
                                SalesActivity.customerData.put("config", "" + config);
                            }

                            String budget = "";
                            // The validation above already ensures each of these groups is
                            // checked, so the empty-string defaults serve only as a fallback.
                            if (budgetRG.getCheckedRadioButtonId() != -1) {
                                budget = ((MyRadioButton) v.findViewById(budgetRG.getCheckedRadioButtonId())).getText().toString();
                            }
                            SalesActivity.customerData.put("budget", "" + budget);

                            String loanStatus = "";
                            if (loanRG.getCheckedRadioButtonId() != -1) {
                                loanStatus = ((MyRadioButton) v.findViewById(loanRG.getCheckedRadioButtonId())).getText().toString();
                            }
                            SalesActivity.customerData.put("loanStatus", "" + loanStatus);

                            String purchaseType = "";
                            if (purchaseRG.getCheckedRadioButtonId() != -1) {
                                purchaseType = ((MyRadioButton) v.findViewById(purchaseRG.getCheckedRadioButtonId())).getText().toString();
                            }
                            SalesActivity.customerData.put("purchaseType", "" + purchaseType);

                            String residenceType = "";
                            if (resitypeRG.getCheckedRadioButtonId() != -1) {
                                residenceType = ((MyRadioButton) v.findViewById(resitypeRG.getCheckedRadioButtonId())).getText().toString();
                            }
                            // put replaces the value under an existing key, so going back and
                            // pressing Next again keeps one current value per key.
                            SalesActivity.customerData.put("residenceType", "" + residenceType);

                            Log.d("customerData", "" + SalesActivity.customerData.toString());
                            // Reached only when every lookup and put succeeds; any exception is
                            // printed and the page stays where it is.
                            SalesActivity.viewPager.setCurrentItem(2);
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
     * Clearing configRG fires its listener with -1, which disables otherconfig after its text is
     * emptied. Values already written to customerData are kept.
     */
    public void clearAll() {
        try {
            otherconfig.setText("");
            configRG.clearCheck();
            budgetRG.clearCheck();
            loanRG.clearCheck();
            purchaseRG.clearCheck();
            resitypeRG.clearCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
