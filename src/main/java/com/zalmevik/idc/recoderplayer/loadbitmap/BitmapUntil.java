package com.zalmevik.idc.recoderplayer.loadbitmap;

/**
 * 本地图片读取（与playback.BitmapUntil相同）
 */
public class BitmapUntil extends com.zalmevik.snap.playback.BitmapUntil {
}
