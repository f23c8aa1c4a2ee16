/*
 * Plain holder for one app row in a list: label, package, checked flag and icon.
 */
package com.cyrovio.cm.data.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    String label,packageName;
    /**
     * Boxed Boolean, so isChecked returns whatever was passed in, null included.
     */
    Boolean checked;
    Drawable icon;

    public AppInfo(String label,String packageName,Boolean checked,Drawable icon){
        this.label=label;
        this.packageName=packageName;
        this.checked=checked;
        this.icon=icon;
    }

    public String getLabel(){
        return label;
    }

    public String getPackageName(){
        return packageName;
    }

    public Boolean isChecked(){
        return checked;
    }

    public void setChecked(Boolean checked){
        this.checked=checked;
    }

    public Drawable getIcon(){
        return icon;
    }

}
