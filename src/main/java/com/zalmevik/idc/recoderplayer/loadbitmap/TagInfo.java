package com.zalmevik.idc.recoderplayer.loadbitmap;

/**
 * 图片加载标签：列表位置、文件路径和加载到的图片（与playback.TagInfo相同）
 */
public class TagInfo extends com.zalmevik.snap.playback.TagInfo {
}
