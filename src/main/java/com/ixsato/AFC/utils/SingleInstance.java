/*
 * Process-wide holder, created when the class loads, for values shared between screens: screen
 * width and height, the menus array, the home page object, the selected menu id and a slider flag.
 * Callers reach it only through getInstance and plain getters and setters. Nothing is
 * synchronized, and the setters store the given JSON objects by reference, so later changes by the
 * caller show through.
 */
package com.ixsato.AFC.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleInstance {

    /**
     * Eager initialization yields one instance per class loader without any locking.
     */
    private static SingleInstance singleInstance = new SingleInstance();
    JSONArray jArrayMenus;
    private int screenWidth;
    private int screenHeight;
    private JSONObject JObjHome;
    /**
     * Starts at 0. The screen sizes also start at 0, the slider flag at false and the JSON fields
     * at null until a setter runs.
     */
    private int selectedMenuId = 0;
    private boolean isShowSliderDefault;
    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private SingleInstance() {

    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Static method to get instance.
     *
     * @return the shared instance
     */
    public static SingleInstance getInstance() {
        return singleInstance;
    }

    public JSONArray getMenus() {
        return jArrayMenus;
    }

    public void setMenus(JSONArray JObjReceive) {

        jArrayMenus = JObjReceive;
    }

    public JSONObject getHomepage() {
        return JObjHome;
    }

    public void setHomepage(JSONObject JObjReceive) {

        JObjHome = JObjReceive;
    }

    public int getSelectedMenuId() {
        return selectedMenuId;
    }

    public void setSelectedMenuId(int selectedMenuItemId) {
        this.selectedMenuId = selectedMenuItemId;
    }

    public boolean isShowSliderDefault() {
        return isShowSliderDefault;
    }

    public void setShowSliderDefault(boolean showSliderDefault) {
        isShowSliderDefault = showSliderDefault;
    }

}
