/*
 * Holds one selectable picture's URL, its id and a selected flag.
 */
package com.zalmevik.snap.hicloud;

public class CustomerPicInfoItem {

    public String picUrl;

    public String picId;

    public boolean isSelected;

}
