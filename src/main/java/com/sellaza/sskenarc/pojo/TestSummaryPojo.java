/*
 * Holds one test report as nine strings, set once in the constructor. getJson turns them back into
 * a JSONObject under the server's key names, which differ from the field names for several fields.
 */
package com.sellaza.sskenarc.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved test report, as Get_TestData gives it.
 */
public class TestSummaryPojo {

    /**
     * Every field is kept as text, including the date and the image reference.
     */
    String testId, date, result, testcase, labName, testerName, contact, image, type;

    public TestSummaryPojo(String testId, String date, String result, String testcase, String labName,
                           String testerName, String contact, String image, String type) {
        this.testId = testId;
        this.date = date;
        this.result = result;
        this.testcase = testcase;
        this.labName = labName;
        this.testerName = testerName;
        this.contact = contact;
        this.image = image;
        this.type = type;
    }

    public String getTestId() {
        return testId;
    }

    public String getDate() {
        return date;
    }

    public String getResult() {
        return result;
    }

    public String getTestcase() {
        return testcase;
    }

    public String getLabName() {
        return labName;
    }

    public String getTesterName() {
        return testerName;
    }

    public String getContact() {
        return contact;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    /**
     * The record under the keys that Get_TestData gives it.
     */
    public JSONObject getJson() {
        // Maps fields to the server's keys, e.g. testcase to "TestCase", contact to "ContactNo"
        // and image to "TestCaseImage"; a null field is left out, since put with a null value
        // removes the key.
        JSONObject jo = new JSONObject();
        try {
            jo.put("TestID", testId);
            jo.put("Date", date);
            jo.put("Result", result);
            jo.put("TestCase", testcase);
            jo.put("LabName", labName);
            jo.put("TesterName", testerName);
            jo.put("ContactNo", contact);
            jo.put("TestCaseImage", image);
            jo.put("Type", type);
        } catch (JSONException e) {
            // A failed put is only printed, and the object is returned with the keys added before
            // it.
            e.printStackTrace();
        }
        return jo;
    }
}
