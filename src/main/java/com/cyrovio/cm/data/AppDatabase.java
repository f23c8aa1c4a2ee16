/*
 * Keeps the app-lock state in a local SQLite database. It holds a list of packages with a lock
 * flag, a one-row settings table, a one-row current-theme table, a theme catalogue and a one-row
 * Cpu value. The constructor opens one writable handle, and every method below reuses it. Getters
 * read the first row through queryColumn. Setters write through updateRow or update calls without
 * a filter, so they change every row. All values are stored as text, booleans included as "true"
 * or "false".
 */
package com.cyrovio.cm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Writable handle opened once in the constructor and used by every query and update below.
     */
    SQLiteDatabase database;

    public AppDatabase(Context context){
        super(context,"applock",null,1);
        // Opening the database here runs onCreate on first use, so the seed rows exist before any
        // getter runs.
        this.database=this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table apps(id INTEGER PRIMARY KEY AUTOINCREMENT,app_name text,app_pkg text,app_status text)");
        db.execSQL("create table current_theme(id INTEGER PRIMARY KEY AUTOINCREMENT,theme_pkg text,theme_name text,bg_theme_pkg text,bg_theme_name text,bg_theme_type text)");
        db.execSQL("create table theme(id INTEGER PRIMARY KEY AUTOINCREMENT,theme_pkg text,theme_name text)");
        // setting has no id column; it holds the single row inserted below, which every settings
        // getter and setter works on.
        db.execSQL("create table setting(password_type text,password text,protect_from_install_uninstall text,hide_pattern_line text,new_app_reminder text,vibrate text,question_no text,answer text)");
        db.execSQL("create table Cpu(last text)");
        // Seeds the only Cpu row; setLast updates existing rows and inserts none, so without this
        // row nothing could be stored.
        db.execSQL("Insert into Cpu(last) values('')");
        db.execSQL("INSERT INTO  current_theme(theme_pkg ,theme_name,bg_theme_pkg,bg_theme_name,bg_theme_type) values('com.cyrovio.cm','0','com.cyrovio.cm','0','app')");
        // Defaults: PIN lock with an empty password, question_no -1 and an empty answer, with each
        // boolean option stored as the text 'true' or 'false'.
        db.execSQL("INSERT INTO  setting(password_type ,password,protect_from_install_uninstall,hide_pattern_line,new_app_reminder,vibrate,question_no,answer) values('pin','','true','false','true','true','-1','')");
        db.execSQL("INSERT INTO  theme(theme_pkg ,theme_name) values('com.cyrovio.cm','0')");
        db.execSQL("INSERT INTO  theme(theme_pkg ,theme_name) values('com.cyrovio.cm','1')");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if existsapps");
        onCreate(db);
    }

    public void insertTheme(String Pkg,String Name){
        // Adds a theme only when no row has the same package and name, so repeated calls keep a
        // single row. String.valueOf turns a null argument into the text "null".
        Cursor cursor=database.rawQuery("SELECT * From theme WHERE theme_pkg=? and theme_name=?",
                new String[]{String.valueOf(Pkg), String.valueOf(Name)});
        if(cursor.getCount()==0){
            ContentValues contentValues=new ContentValues();
            contentValues.put("theme_pkg",Pkg);
            contentValues.put("theme_name",Name);
            database.insert("theme",null,contentValues);
        }
        cursor.close();


    }
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getAllThemes(){
        return database.rawQuery("SELECT * FROM theme",null);
    }

    public String getThemePkg(){
      return queryColumn("theme_pkg","current_theme");
    }

    public String getThemeName(){
        return queryColumn("theme_name","current_theme");
    }

    public String getBgThemeName(){
        return queryColumn("bg_theme_name","current_theme");
    }

    public String getBgThemePkg(){
        return queryColumn("bg_theme_pkg","current_theme");
    }

    public String getBgThemeType(){
        return queryColumn("bg_theme_type","current_theme");
    }

    /**
     * Reads only the first row of the result; setting and current_theme each hold the one row
     * seeded in onCreate. Column and table are pasted into the SQL text, so they must be the fixed
     * names the getters pass.
     */
    public String queryColumn(String column, String table) {
        Cursor cursor = database.rawQuery("SELECT "+column+" FROM "+table,null);
        cursor.moveToNext();
        String att = cursor.getString(0);
        cursor.close();
        return att;
    }


    public void setBgThemePkg(String Pkg){
        this.updateRow("bg_theme_pkg",Pkg, "","current_theme");
    }

    public void setBgThemeName(String value){
        this.updateRow("bg_theme_name",value, "","current_theme");
    }

    public void setBgThemeType(String value){
        this.updateRow("bg_theme_type",value, "","current_theme");
    }

    public void setThemePkg(String Pkg){
        this.updateRow("theme_pkg",Pkg, "","current_theme");
    }

    public void setThemeName(String name){
        this.updateRow("theme_name",""+name, "","current_theme");
    }

    /**
     * Keeps one row per package: if app_pkg is already present nothing changes, even when the name
     * or status differ. The name is stored lowercased, e.g. "Maps" becomes "maps".
     */
    public void insertApp(String AppName, String AppPkg, String AppStatus/*Locked*/) {
        Cursor cc=database.rawQuery("SELECT * FROM apps WHERE app_pkg=?",new String[]{String.valueOf(AppPkg)});
        if(cc.getCount()==0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_name", AppName.toLowerCase());
            contentValues.put("app_pkg", AppPkg);
            contentValues.put("app_status", AppStatus);
            database.insert("apps", null, contentValues);
        }
        cc.close();
    }

    /**
     * Name and package must both match exactly, so the name has to be given in the lowercased form
     * insertApp stored.
     */
    public void deleteApp(String AppName,String AppPkg)
    {
         database.delete("apps","app_name=? and app_pkg=?",
                 new String[]{String.valueOf(AppName), String.valueOf(AppPkg)});
    }

    /**
     * Sets one column. An empty Where makes SQLiteDatabase.update change every row of the table,
     * which for setting and current_theme is their single row. The "" + concatenation turns a null
     * Value into the text "null", e.g. setThemeName(null) stores "null".
     */
    public void updateRow(String Column, String Value,String Where,String table)
    {
        ContentValues contentValues=new ContentValues();
        contentValues.put(""+Column,""+Value);
        database.update(table,contentValues,Where,null);
    }

    public Cursor getAllApps(){
        // app_status is text, so descending order puts "true" (locked) before "false", then sorts
        // by the lowercased name. The caller must close the cursor.
        Cursor c=database.rawQuery("SELECT * FROM apps ORDER BY app_status DESC,app_name",null);
        return c;
    }

    public void setAppStatus(boolean Status,String AppPkg)
    {
        ContentValues contentValues=new ContentValues();
        // Stores the boolean as the text "true" or "false", the form isAppLocked compares against.
        contentValues.put("app_status",""+Status);
        database.update("apps",contentValues,"app_pkg=?",new String[]{String.valueOf(AppPkg)});
    }

    /**
     * Returns false for an unknown package and for any status other than "true", case ignored. It
     * also returns false when the query or read throws, e.g. on a null app_status.
     */
    public boolean isAppLocked(String AppPkg){
        try (Cursor c = database.rawQuery("SELECT app_status FROM apps WHERE app_pkg=?", new String[]{String.valueOf(AppPkg)})) {
            if(c.getCount()>0){
                c.moveToNext();
                if(c.getString(0).compareToIgnoreCase("true")==0){
                    return true;
                }else
                    return false;
            }else
                return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    public String getVibrate(){
       return queryColumn("vibrate","setting");
    }

    public String getQuestionNo(){
        return queryColumn("question_no","setting");
    }

    public String getNewAppReminder(){
        return queryColumn("new_app_reminder","setting");
    }

    public String getHidePatternLine(){
        return queryColumn("hide_pattern_line","setting");
    }

    public String getProtectFromInstallUninstall(){
        return queryColumn("protect_from_install_uninstall","setting");
    }

    public String getPasswordType(){
        return queryColumn("password_type","setting");
    }

    public String getPassword(){
        return queryColumn("password","setting");
    }

    public String getAnswer(){
        return queryColumn("answer","setting");
    }

    /**
     * Like every setting setter here, this writes the single setting row through updateRow with no
     * filter.
     */
    public void setVibrate(String Value){
        this.updateRow("vibrate",Value, "","setting");
    }

    public void setQuestionNo(String Value){
        this.updateRow("question_no",Value, "","setting");
    }

    public void setNewAppReminder(String Value){
        this.updateRow("new_app_reminder",Value, "","setting");
    }

    public void setHidePatternLine(String Value){
        this.updateRow("hide_pattern_line",Value, "","setting");
    }

    public void setProtectFromInstallUninstall(String Value){
        this.updateRow("protect_from_install_uninstall",Value, "","setting");
    }

    public void setPasswordType(String Value){
        this.updateRow("password_type",Value, "","setting");
    }

    public void setPassword(String Value){
        this.updateRow("password",Value, "","setting");
    }

    public void setAnswer(String Value){
        this.updateRow("answer",Value, "","setting");
    }

    /**
     * Returns "" when the read fails, e.g. on an empty table, where moveToNext finds no row and
     * getString throws.
     */
    public String getLast(){
        try (Cursor cursor=database.rawQuery("select * from Cpu",null)) {
            cursor.moveToNext();
            return cursor.getString(cursor.getColumnIndex("last"));
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public void setLast(String last){
        ContentValues contentValues=new ContentValues();
        contentValues.put("last",last);
        // A null where clause updates every row. With no row present nothing is written, which is
        // why onCreate seeds one.
        database.update("Cpu",contentValues,null,null);
    }
}
