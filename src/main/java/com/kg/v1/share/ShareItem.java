/*
 * Plain holder for one share target: label, icon resource, ShareType.
 */
package com.kg.v1.share;

public class ShareItem {
    public String title;
    public int iconRes;
    public ShareType shareType;
}
