/*
 * Plain holder pairing a title with a second text string; both are public fields that start as
 * null.
 */
package com.ixsato.AFC.utils;

public class ListShrtDesc_Util {

    public String title;
    public String shrtDesc;

}
