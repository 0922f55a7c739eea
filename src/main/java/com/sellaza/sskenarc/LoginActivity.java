/*
 * Signs a user in against a remote service and remembers them locally. onCreate wires the login
 * button, then checks the local user table and, if it already holds a row, goes straight to
 * ProjectActivity. A click with both fields filled builds a JSON body and hands it to
 * Authentication, which posts it with Volley, locks the button while waiting and, on a status code
 * of "100", saves the first returned user before moving on. callNext also finishes this activity
 * so Back does not return to the login screen.
 */
package com.sellaza.sskenarc;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    MyEditText username, pass;
    MyButton login;
    ProgressBar pb;
    Activity act;
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            username = findViewById(R.id.username);
            pass = findViewById(R.id.pass);
            login = findViewById(R.id.login);
            pb = findViewById(R.id.pb);

            act = this;

            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only empty strings are rejected; whitespace-only input still goes to the
                    // server.
                    if(username.getText().toString().equals("") || pass.getText().toString().equals("")) {
                        Toast.makeText(LoginActivity.this, "Username and password are required", Toast.LENGTH_SHORT).show();
                    }else {
                        try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user", username.getText().toString());
                        jsonObject.put("password", pass.getText().toString());
                        Authentication(jsonObject);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The stored-user check runs after the listener is set, and callNext only starts the
            // switch and finish, so the cursor and database below are still closed.
            db = new DatabaseHelper(act);
            Cursor cs = db.viewUser();
            if(cs.getCount() > 0){
                callNext();
            }
            cs.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void Authentication(final JSONObject json) {
        // With no network the request is never built and only a toast is shown, leaving the button
        // enabled.
        if (new Common().isNetworkAvailable(act)) {


            // Hiding the label and disabling the button keeps a second tap from sending a
            // duplicate request while the spinner runs; both the success and error listeners
            // restore them.
            pb.setVisibility(View.VISIBLE);
            login.setEnabled(false);
            login.setText("");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "UserLogin", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("response =", "" + response);
                        pb.setVisibility(View.GONE);
                        login.setEnabled(true);
                        login.setText("Login");
                        // StatusCode is compared as a string, so a reply like
                        // {"StatusCode":"100","Data":{"UserLogin":[{...}]}} counts as success and
                        // any other code shows the server's Message. A parse failure or a missing
                        // Data or UserLogin path lands in the catch and is shown as a toast.
                        JSONObject resJo = new JSONObject(response.trim());
                        if (resJo.optString("StatusCode").equals("100")) {

                            // Only the first element of the UserLogin array is stored; optString
                            // yields an empty string for any absent field.
                            JSONObject obj = resJo.optJSONObject("Data").optJSONArray("UserLogin").optJSONObject(0);
                            db = new DatabaseHelper(act);
                            db.addUser(obj.optString("ID"), obj.optString("Full_Name"), obj.optString("Contact_No"), obj.optString("Email_Id"), obj.optString("Role"));
                            db.close();
                            callNext();

                        } else {
                            Toast.makeText(act, "Error : " + resJo.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.d("exception occured", "" + ex.toString());
                        ex.printStackTrace();
                        Toast.makeText(act, "Error occured : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Connection failures, timeouts and non-success HTTP statuses all arrive here
                    // and get the same generic toast.
                    Log.d("error:->", "error Occured" + error.getMessage());
                    try {
                        pb.setVisibility(View.GONE);
                        login.setEnabled(true);
                        login.setText("Login");
                        Toast.makeText(act, "Network error.", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException npe) {
                        Log.d("error:->", "NullPointerException " + error.getMessage());
                    }

                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The JSON object is serialized and sent as the raw POST body rather than as
                    // form parameters.
                    return json.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
        }else {
            try {
                Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void callNext(){
        Intent intent = new Intent(this, ProjectActivity.class);
        startActivity(intent);
        finish();
    }

}
