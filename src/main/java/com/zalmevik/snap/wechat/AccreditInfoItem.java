/*
 * Plain holder for an authorization share: user, accredit value and the share link url.
 */
package com.zalmevik.snap.wechat;

public class AccreditInfoItem
{
   public String user;
   public String accredit;
   public String url;
}
