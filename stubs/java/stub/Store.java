// Stand-in for the app's API server, for tests and local runs: the seed data, what the app has
// stored, and the answer to each call.
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed data, stored records and images. Every method is synchronized: calls come from several threads. */
class Store {

    private static final List<String> CALLS = Arrays.asList("UserLogin", "Get_BuildingMaster",
            "Get_MaterialMaster", "Get_SupplierMaster", "Get_LabourMaster", "Get_MachinaryMaster",
            "Post_SaveDailyData", "Post_SaveBillData", "Get_DailyData", "Get_TestCases",
            "Post_SaveTestData", "Get_TestData", "Post_CustomerData");
    private static final List<String> TYPES = Arrays.asList("Material", "Labour", "Machinary", "Usage", "Other");

    /** One stored Post_* body (Photo replaced by PhotoPath) with the id the server gave it. */
    private static class Rec {
        final String call;
        final JSONObject body;
        final String id;

        Rec(String call, JSONObject body, String id) {
            this.call = call;
            this.body = body;
            this.id = id;
        }
    }

    private JSONObject seed;
    private final List<Rec> recs = new ArrayList<Rec>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextId;

    synchronized void reset() throws IOException {
        String path = System.getProperty("stub.seed", "stubs/seed.json");
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad seed " + path + ": " + e.getMessage(), e);
        }
        recs.clear();
        images.clear();
        nextId = 1;
    }

    synchronized List<JSONObject> saved(String call) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Rec r : recs) {
            if (r.call.equals(call)) out.add(r.body);
        }
        return out;
    }

    synchronized byte[] image(String path) {
        return images.get(path);
    }

    /** The answer to one call; text is the request body (not parsed for the two form calls). */
    synchronized JSONObject answer(String call, String text) {
        try {
            if (!CALLS.contains(call)) return fail("Unknown call " + call + ".");
            if (call.equals("Get_SupplierMaster")) return ok("Success.", data(call, seed.getJSONArray("Suppliers")));
            if (call.equals("Get_TestCases")) return ok("Success.", data(call, seed.getJSONArray("TestCases")));
            JSONObject in;
            try {
                in = new JSONObject(text);
            } catch (JSONException e) {
                return fail("Invalid request body.");
            }
            if (call.equals("UserLogin")) return login(in);
            if (call.equals("Get_BuildingMaster")) return buildings(in);
            if (call.equals("Post_SaveBillData")) return saveBill(in);
            String bid = in.optString("BuildingID");
            if (find(seed.getJSONArray("Buildings"), "BuildingID", bid) == null) return fail("Unknown BuildingID.");
            if (call.equals("Get_MaterialMaster")) return materials(bid, in.optString("Date").trim().isEmpty() ? null : day(in.optString("Date")));
            if (call.equals("Get_TestData")) return testData(bid, in);
            if (call.equals("Post_CustomerData")) return store(call, in, "Enquiry saved successfully.");
            String day = day(in.optString("Date"));
            if (day.isEmpty()) return fail("Date is required.");
            if (call.equals("Get_LabourMaster")) return labours(bid, day);
            if (call.equals("Get_MachinaryMaster")) return machines(bid, day);
            if (call.equals("Get_DailyData")) return dailyData(bid, day);
            if (call.equals("Post_SaveDailyData")) return saveDaily(in);
            return saveTest(in);
        } catch (JSONException e) {
            return fail("Bad request: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            return fail("Invalid Photo.");
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String user = in.optString("user").trim();
        JSONArray users = seed.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            boolean named = user.equalsIgnoreCase(u.optString("UserName")) || user.equalsIgnoreCase(u.optString("Email_Id"));
            if (named && in.optString("password").equals(u.optString("Password"))) {
                JSONObject o = pick(u, "ID", "Full_Name", "Contact_No", "Email_Id", "Role");
                return ok("Login successful.", data("UserLogin", new JSONArray().put(o)));
            }
        }
        return fail("Invalid username or password");
    }

    private JSONObject buildings(JSONObject in) throws JSONException {
        JSONObject u = find(seed.getJSONArray("Users"), "ID", in.optString("UserName"));
        if (u == null) return fail("Unknown user.");
        JSONArray out = new JSONArray();
        JSONArray ids = u.getJSONArray("Buildings");
        for (int i = 0; i < ids.length(); i++) {
            out.put(find(seed.getJSONArray("Buildings"), "BuildingID", ids.getString(i)));
        }
        return ok("Success.", data("Get_BuildingMaster", out));
    }

    /** Stock per sub-material: Material records in, Usage records out, up to and including upTo (null = all). */
    private JSONObject materials(String bid, String upTo) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray mats = seed.getJSONArray("Materials");
        for (int i = 0; i < mats.length(); i++) {
            JSONObject m = pick(mats.getJSONObject(i), "Material", "UOM", "Icon");
            JSONArray subs = mats.getJSONObject(i).getJSONArray("SubMaterial");
            JSONArray subOut = new JSONArray();
            for (int k = 0; k < subs.length(); k++) {
                String id = subs.getJSONObject(k).getString("id");
                BigDecimal qty = BigDecimal.ZERO;
                for (Rec r : recs) {
                    String type = r.body.optString("Type");
                    if (r.call.equals("Post_SaveDailyData") && r.body.optString("BuildingID").equals(bid)
                            && r.body.optString("Material").equals(id) && (upTo == null || day(r.body.optString("Date")).compareTo(upTo) <= 0)) {
                        if (type.equals("Material")) qty = qty.add(num(r.body.optString("Qty")));
                        if (type.equals("Usage")) qty = qty.subtract(num(r.body.optString("Qty")));
                    }
                }
                subOut.put(pick(subs.getJSONObject(k), "id", "SubMaterial").put("Qty", fmt(qty)));
            }
            out.put(m.put("SubMaterial", subOut));
        }
        return ok("Success.", data("Get_MaterialMaster", out));
    }

    private JSONObject labours(String bid, String day) throws JSONException {
        JSONObject last = latest(bid, day, "Labour");
        JSONArray labours = new JSONArray();
        JSONArray seedLabours = seed.getJSONArray("Labours");
        for (int i = 0; i < seedLabours.length(); i++) {
            JSONObject l = pick(seedLabours.getJSONObject(i), "ID", "ShortName");
            labours.put(l.put("Qty", qtyOf(last, "quantity", "Labour", l.getString("ID"))));
        }
        JSONArray watchmen = new JSONArray();
        JSONArray seedWatchmen = seed.getJSONArray("Watchmen");
        for (int i = 0; i < seedWatchmen.length(); i++) {
            JSONObject w = pick(seedWatchmen.getJSONObject(i), "ID", "ShortName");
            watchmen.put(w.put("Qty", qtyOf(last, "Watchmen", "Labour", w.getString("ID")).equals("1") ? "1" : "0"));
        }
        return ok("Success.", data("Get_LabourMaster", labours).put("Get_WatchmenMaster", watchmen));
    }

    private JSONObject machines(String bid, String day) throws JSONException {
        JSONObject last = latest(bid, day, "Machinary");
        JSONArray out = new JSONArray();
        JSONArray seedMachines = seed.getJSONArray("Machines");
        for (int i = 0; i < seedMachines.length(); i++) {
            JSONObject m = pick(seedMachines.getJSONObject(i), "Id", "ShortName");
            out.put(m.put("Qty", qtyOf(last, "quantity", "Machinary", m.getString("Id"))));
        }
        return ok("Success.", data("Get_MachinaryMaster", out));
    }

    private JSONObject saveDaily(JSONObject in) throws JSONException {
        String type = in.optString("Type");
        if (!TYPES.contains(type)) return fail("Unknown Type " + type + ".");
        if (type.equals("Material") || type.equals("Usage")) {
            if (sub(in.optString("Material")) == null) return fail("Unknown Material.");
            if (num(in.optString("Qty")) == null) return fail("Invalid Qty.");
        }
        JSONObject res = store("Post_SaveDailyData", in, "Saved successfully.");
        if (type.equals("Material")) res.getJSONObject("Data").put("StockID", recs.get(recs.size() - 1).id);
        return res;
    }

    private JSONObject saveBill(JSONObject in) throws JSONException {
        String type = in.optString("Type");
        if (!type.equals("Bill") && !type.equals("Challan")) return fail("Type must be Bill or Challan.");
        for (Rec r : recs) {
            if (r.body.optString("Type").equals("Material") && r.id.equals(in.optString("StockID"))) {
                return store("Post_SaveBillData", in, "Saved successfully.");
            }
        }
        return fail("Unknown StockID.");
    }

    private JSONObject dailyData(String bid, String day) throws JSONException {
        JSONObject d = new JSONObject();
        JSONObject labour = latest(bid, day, "Labour");
        d.put("Labour", counts(labour, "quantity", "Labour", seed.getJSONArray("Labours"), "ID"));
        d.put("Watchmen", counts(labour, "Watchmen", "Labour", seed.getJSONArray("Watchmen"), "ID"));
        d.put("Machinary", counts(latest(bid, day, "Machinary"), "quantity", "Machinary", seed.getJSONArray("Machines"), "Id"));
        JSONArray stock = new JSONArray();
        JSONArray uses = new JSONArray();
        JSONArray other = new JSONArray();
        for (Rec r : recs) {
            JSONObject b = r.body;
            if (!r.call.equals("Post_SaveDailyData") || !b.optString("BuildingID").equals(bid) || !day(b.optString("Date")).equals(day)) continue;
            String type = b.optString("Type");
            if (type.equals("Material") || type.equals("Usage")) {
                JSONObject[] s = sub(b.optString("Material"));
                JSONObject row = new JSONObject().put("ShortName", s[1].getString("SubMaterial"))
                        .put("Qty", fmt(num(b.optString("Qty")))).put("ShortName1", s[0].getString("UOM"));
                if (type.equals("Material")) stock.put(row.put("SID", r.id));
                else uses.put(row);
            } else if (type.equals("Other")) {
                other.put(pick(b, "ShutteringWork", "ReinforcementWork", "Remarks"));
            }
        }
        return ok("Success.", d.put("Stock", stock).put("Uses", uses).put("Other", other));
    }

    private JSONObject saveTest(JSONObject in) throws JSONException {
        if (!in.optString("Date").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("Date must be yyyy-MM-dd.");
        if (!Arrays.asList("1", "2", "3").contains(in.optString("Type"))) return fail("Type must be 1, 2 or 3.");
        return store("Post_SaveTestData", in, "Test report saved successfully.");
    }

    private JSONObject testData(String bid, JSONObject in) throws JSONException {
        String from = in.optString("From"), to = in.optString("To");
        if (from.isEmpty() || to.isEmpty()) return fail("From and To are required.");
        JSONArray out = new JSONArray();
        for (Rec r : recs) {
            JSONObject b = r.body;
            String date = b.optString("Date");
            if (!r.call.equals("Post_SaveTestData") || !b.optString("BuildingID").equals(bid)
                    || date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            JSONObject tc = find(seed.getJSONArray("TestCases"), "Id", b.optString("TestCase"));
            String path = b.optString("PhotoPath");
            out.put(new JSONObject().put("TestID", r.id).put("Date", date).put("Result", b.optString("Result"))
                    .put("TestCase", b.optString("Type").equals("1") && tc != null ? tc.getString("TestCase") : "")
                    .put("LabName", b.optString("LabName")).put("TesterName", b.optString("Tester"))
                    .put("ContactNo", b.optString("Contact")).put("TestCaseImage", path.isEmpty() ? "" : "~" + path)
                    .put("Type", b.optString("Type")));
        }
        return ok("Success.", data("Get_TestData", out));
    }

    /** Stores a copy of the body under a new id; a Base64 Photo is decoded, kept as an image and replaced by PhotoPath. */
    private JSONObject store(String call, JSONObject in, String message) throws JSONException {
        String id = String.valueOf(nextId++);
        JSONObject copy = new JSONObject(in.toString());
        Object photo = copy.remove("Photo");
        if (photo instanceof String && !((String) photo).trim().isEmpty()) {
            byte[] bytes = Base64.getMimeDecoder().decode((String) photo);
            if (bytes.length == 0) throw new IllegalArgumentException("no bytes");
            String name = call.equals("Post_SaveDailyData") ? "stock_" : call.equals("Post_SaveBillData") ? "bill_"
                    : call.equals("Post_SaveTestData") ? "test_" : "upload_";
            String path = "/Uploads/" + name + id + ext(bytes);
            images.put(path, bytes);
            copy.put("PhotoPath", path);
        }
        recs.add(new Rec(call, copy, id));
        return ok(message, new JSONObject());
    }

    /** The latest stored record of that building, day and Type, or null. */
    private JSONObject latest(String bid, String day, String type) {
        JSONObject last = null;
        for (Rec r : recs) {
            if (r.call.equals("Post_SaveDailyData") && r.body.optString("Type").equals(type)
                    && r.body.optString("BuildingID").equals(bid) && day(r.body.optString("Date")).equals(day)) last = r.body;
        }
        return last;
    }

    /** The Qty stored for that id in rec's array, "0" when none. */
    private static String qtyOf(JSONObject rec, String arrKey, String idKey, String id) {
        JSONArray arr = rec == null ? null : rec.optJSONArray(arrKey);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && o.optString(idKey).equals(id) && !o.optString("Qty").trim().isEmpty()) return o.optString("Qty").trim();
        }
        return "0";
    }

    /** {Id, ShortName, Qty} of every seed entry with a non-zero count in rec's array. */
    private static JSONArray counts(JSONObject rec, String arrKey, String idKey, JSONArray names, String nameId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String id = names.getJSONObject(i).getString(nameId);
            BigDecimal q = num(qtyOf(rec, arrKey, idKey, id));
            if (q != null && q.signum() != 0) {
                out.put(new JSONObject().put("Id", id).put("ShortName", names.getJSONObject(i).getString("ShortName")).put("Qty", fmt(q)));
            }
        }
        return out;
    }

    /** {material, sub-material} of a sub-material id, or null. */
    private JSONObject[] sub(String id) throws JSONException {
        JSONArray mats = seed.getJSONArray("Materials");
        for (int i = 0; i < mats.length(); i++) {
            JSONObject s = find(mats.getJSONObject(i).getJSONArray("SubMaterial"), "id", id);
            if (s != null) return new JSONObject[] {mats.getJSONObject(i), s};
        }
        return null;
    }

    private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).optString(key).equals(value)) return arr.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.optString(k));
        return o;
    }

    /** The yyyy-MM-dd part of a date ("2018-09-15", "2018-09-15 10:20:00" or "15-09-2018"). */
    static String day(String date) {
        String d = date.trim();
        if (d.matches("\\d{2}-\\d{2}-\\d{4}.*")) d = d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
        return d.length() > 10 ? d.substring(0, 10) : d;
    }

    static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(BigDecimal n) {
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    private static String ext(byte[] b) {
        String t = contentType(b);
        return t.equals("image/png") ? ".png" : t.equals("image/jpeg") ? ".jpg" : t.equals("image/gif") ? ".gif" : ".bin";
    }

    private static JSONObject data(String key, JSONArray list) throws JSONException {
        return new JSONObject().put(key, list);
    }

    private static JSONObject ok(String message, JSONObject data) throws JSONException {
        return new JSONObject().put("StatusCode", "100").put("Message", message).put("Data", data);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("StatusCode", "101").put("Message", message).put("Data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
