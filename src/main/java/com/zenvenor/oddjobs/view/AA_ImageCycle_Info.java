package com.zenvenor.oddjobs.view;

/**
 * 轮播图的一项。
 */
public class AA_ImageCycle_Info {
    /** 轮播/公告 id */
    public String id;
    /** 标题 */
    public String title;
    /** 图片地址（交给 displayImage） */
    public String url;
    /** 点击后打开的详情地址 */
    public String src;
}
