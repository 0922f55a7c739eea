/*
 * Local SQLite store named ssk at version 1, holding app data lists and queued material
 * transactions. onCreate builds eight tables through makeDB. materials, suppliers, summary,
 * projects and machinery each hold one text column under an autoincrement key; labours holds two
 * text columns, mattransaction adds TYPE and FLAG, and user holds contact fields keyed by a
 * caller-supplied id. The view methods return cursors for the caller to read and close, the add
 * methods insert one row, and all but one of the delete methods clear a whole table. Transactions
 * are queued with FLAG '0', listed by viewTrasactions while the flag is still '0', and then
 * reflagged through updateDataFlag or removed one at a time by MTID.
 */
package com.sellaza.sskenarc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The table-name constants must match the literal names in makeDB's SQL, so renaming a table means
 * changing both.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASENAME = "ssk";
    public static final String USER = "user";
    public static final String MATERIALS = "materials";
    public static final String SUPPLIERS = "suppliers";
    public static final String SUMMARY = "summary";
    public static final String PROJECTS = "projects";
    public static final String LABOURS = "labours";
    public static final String MACHINERY = "machinery";
    public static final String MATTRANSACTION = "mattransaction";

    public DatabaseHelper(Context context) {
        // Android runs onCreate only when the database file does not exist yet; raising this
        // version number would route an existing database to onUpgrade.
        super(context, DATABASENAME, null, 1);
        Log.d("inside", "DatabaseHelper ctr");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        makeDB(db);
    }

    /**
     * Uses plain CREATE TABLE statements, so calling this on a database that already has these
     * tables throws.
     */
    public void makeDB(SQLiteDatabase db) {
        db.execSQL("create table user(USERID INTEGER PRIMARY KEY,NAME TEXT,"
                + "CONTACT TEXT,EMAILID TEXT,ROLE TEXT)");
        db.execSQL("create table materials(MID INTEGER PRIMARY KEY AUTOINCREMENT,MDATA TEXT)");
        db.execSQL("create table suppliers(SID INTEGER PRIMARY KEY AUTOINCREMENT,SDATA TEXT)");
        db.execSQL("create table summary(SUID INTEGER PRIMARY KEY AUTOINCREMENT,SUDATA TEXT)");
        db.execSQL("create table projects(PID INTEGER PRIMARY KEY AUTOINCREMENT,PRJDATA TEXT)");
        db.execSQL("create table labours(LID INTEGER PRIMARY KEY AUTOINCREMENT,LABOURDATA TEXT,WATCHMENDATA TEXT)");
        db.execSQL("create table machinery(MID INTEGER PRIMARY KEY AUTOINCREMENT,MACHINEDATA TEXT)");
        db.execSQL("create table mattransaction(MTID INTEGER PRIMARY KEY AUTOINCREMENT,USERDATA TEXT,"+
                "TYPE TEXT,FLAG TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("inside", "onUpgrade sqlite");
    }

    /**
     * Returns every user row in storage order; calling getCount makes the query run before the
     * cursor is returned.
     */
    public Cursor viewUser() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + USER, null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    /**
     * Lists newest first: AUTOINCREMENT ids grow with each insert, so ordering by MID DESC puts
     * the last added row at the top. The other list views order their rows the same way on their
     * own keys.
     */
    public Cursor viewMaterials() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + MATERIALS+" ORDER BY MID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    public Cursor viewSuppliers() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + SUPPLIERS +" ORDER BY SID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    public Cursor viewSummary() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + SUMMARY+" ORDER BY SUID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    public Cursor viewProjects() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + PROJECTS+" ORDER BY PID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    public Cursor viewLabours() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + LABOURS+" ORDER BY LID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    public Cursor viewMachines() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + MACHINERY+" ORDER BY MID DESC", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    /**
     * Returns only pending rows, those whose FLAG is still '0' as addTrasactions set it. There is
     * no ORDER BY, so the row order is whatever SQLite returns.
     */
    public Cursor viewTrasactions() {
        Log.d("inside", "viewUser sqlite");
        Cursor res = this.getWritableDatabase().rawQuery("select * FROM " + MATTRANSACTION+" WHERE FLAG = '0'", null);
        Log.d("viewData ", "res count = " + res.getCount());
        return res;
    }
    /**
     * USERID is an integer primary key taken from the caller, so a duplicate or non-integer id
     * makes insert return -1 instead of throwing.
     */
    public long addUser(String userid, String name, String contact, String email, String role) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("USERID", userid);
        content.put("NAME", name);
        content.put("CONTACT", contact);
        content.put("EMAILID", email);
        content.put("ROLE", role);
        return db.insert(USER, null, content);
    }
    /**
     * Each add method inserts one row and returns its new row id, or -1 if the insert fails.
     */
    public long addMaterials(String data) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("MDATA", data);
        return db.insert(MATERIALS, null, content);
    }
    public long addSuppliers(String data) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("SDATA", data);
        return db.insert(SUPPLIERS, null, content);
    }
    public long addSummary(String data) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("SUDATA", data);
        return db.insert(SUMMARY, null, content);
    }
    public long addProjects(String data) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("PRJDATA", data);
        return db.insert(PROJECTS, null, content);
    }
    /**
     * Both payloads are stored in one row, so they are read back together from the same cursor
     * row.
     */
    public long addLabours(String data,String wData) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("LABOURDATA", data);
        content.put("WATCHMENDATA", wData);
        return db.insert(LABOURS, null, content);
    }
    public long addMachines(String data) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("MACHINEDATA", data);
        return db.insert(MACHINERY, null, content);
    }
    /**
     * Queues a transaction as pending with FLAG "0". viewTrasactions returns it until
     * updateDataFlag changes the flag or deleteTrasactions removes the row.
     */
    public long addTrasactions(String data,String type) {
        Log.d("inside", "addData sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("USERDATA", data);
        content.put("TYPE", type);
        content.put("FLAG", "0");
        return db.insert(MATTRANSACTION, null, content);
    }
    /**
     * Each whole-table delete returns true unconditionally; a SQL error surfaces as an exception,
     * not as false.
     */
    public boolean deleteUser() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + USER);
        return true;
    }
    public boolean deleteMaterials() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + MATERIALS);
        return true;
    }
    public boolean deleteSuppliers() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + SUPPLIERS);
        return true;
    }
    public boolean deleteSummary() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + SUMMARY);
        return true;
    }
    public boolean deleteProjects() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + PROJECTS);
        return true;
    }
    public boolean deleteLabours() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + LABOURS);
        return true;
    }
    public boolean deleteMachines() {
        Log.d("inside", "deletePlans sqlite");
        this.getWritableDatabase().execSQL("DELETE FROM " + MACHINERY);
        return true;
    }
    /**
     * Removes one transaction by MTID, with the id bound as an argument; an id that matches no row
     * deletes nothing and still returns true.
     */
    public boolean deleteTrasactions(String id) {
        Log.d("inside", "deletePlans sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + MATTRANSACTION + " WHERE MTID = ?", new Object[]{id});
        return true;
    }
    /**
     * Sets FLAG on the row with the given MTID and reports whether any row changed, so an unknown
     * id gives false. Setting flag back to "0" makes the row appear again in viewTrasactions.
     */
    boolean updateDataFlag(String id, String flag) {
        Log.d("inside ", "updateDataFlag");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("FLAG", flag);
        int rows = db.update(MATTRANSACTION, content, "MTID = ?", new String[]{id});
        Log.d("integer-->", String.valueOf(rows));
        return rows > 0;
    }
}
