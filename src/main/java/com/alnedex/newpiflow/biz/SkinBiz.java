/*
 * Holds the detail screen's day and night colours and drawable ids, and exposes a current set that
 * follows the saved theme. The constructor resolves both palettes once from resources.
 * changeStyleResource then copies either the day or the night values into the public current-set
 * fields. getInstance rereads the stored theme on every call, so callers see fields that match the
 * persisted setting. saveThemeModel stores a new theme and switches the fields at once.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.res.Resources;

import com.alnedex.newpiflow.R;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;

public class SkinBiz {
    /**
     * Holds -1 until getThemeModel or saveThemeModel runs, and after that mirrors the stored
     * preference.
     */
    private int theme = -1;

    /**
     * Context from the first getInstance call. Later calls reuse the instance and ignore the
     * context they pass.
     */
    private Context context;
    private static SkinBiz skinBiz;

    private Resources resources;

    /**
     * The day and night colour fields hold resolved colour values, not resource ids.
     */
    public int detail_background_day;
    public int detail_content_color_day;

    public int detail_bottom_text_color_day;
    public int detail_bottom_share_text_color_day;
    public int detail_triangle_text_color_day;
    public int detail_bottom_loading_tv_color_day;
    public int detail_bottom_ad_name_tv_color_day;
    private int detail_small_images_bg_day_id;

    private int detail_small_images_bg_night_id;

    public int detail_background_night;
    public int detail_content_color_night;

    public int detail_bottom_text_color_night;
    public int detail_bottom_share_text_color_night;
    public int detail_triangle_text_color_night;
    public int detail_bottom_loading_tv_color_night;

    /**
     * The fields from here down make up the current set that changeStyleResource fills. Some hold
     * drawable ids, some hold colour values, and one holds a colour resource id.
     */
    public int detail_small_images_bg_id;
    public int detail_small_images_error_bg_id;
    public int detail_bottom_ad_bg_id;

    public int detail_bottom_ad_title_color_res;
    public int detail_bottom_ad_name_color_res;
    public int detail_top_images_bg_id;
    public int detail_bottom_loading_hint_background_res_id;

    private SkinBiz(Context context) {
        this.context = context;
        this.resources = context.getResources();

        detail_background_day = resources.getColor(R.color.detail_background_day);
        detail_content_color_day = resources.getColor(R.color.detail_content_color_day);

        detail_bottom_text_color_day = resources.getColor(R.color.detail_bottom_text_color_day);
        detail_bottom_share_text_color_day = resources.getColor(R.color.detail_bottom_share_text_color_day);
        detail_triangle_text_color_day = resources.getColor(R.color.detail_triangle_text_color_day);
        detail_bottom_loading_tv_color_day = resources.getColor(R.color.detail_bottom_loading_tv_color_day);
        detail_bottom_ad_name_tv_color_day = resources.getColor(R.color.detail_bottom_ad_name_tv_color_day);
        detail_small_images_bg_day_id = R.drawable.detail_small_imags_bg;

        detail_background_night = resources.getColor(R.color.detail_background_night);
        detail_content_color_night = resources.getColor(R.color.detail_content_color_night);

        detail_bottom_text_color_night = resources.getColor(R.color.detail_bottom_text_color_night);
        // The night share-text colour is read from the same resource as the night bottom text
        // colour, so both fields hold the same value.
        detail_bottom_share_text_color_night = resources.getColor(R.color.detail_bottom_text_color_night);
        detail_triangle_text_color_night = resources.getColor(R.color.detail_triangle_text_color_night);
        detail_bottom_loading_tv_color_night = resources.getColor(R.color.detail_bottom_loading_tv_color_night);
        detail_small_images_bg_night_id = R.drawable.detail_small_imags_bg_night;
    }

    /**
     * The instance is created on first use, and its style fields are refreshed from the saved
     * theme on every call.
     */
    public static SkinBiz getInstance(Context context) {
        if (skinBiz == null) {
            skinBiz = new SkinBiz(context);
        }
        skinBiz.changeStyleResource(skinBiz.getThemeModel());
        return skinBiz;
    }

    // 获得主题模式
    public int getThemeModel() {
        // Reads the persisted theme, which defaults to 0 (the day set) when nothing was saved, and
        // caches it in theme.
        theme = Tools.getInformain("theme", 0, context);
        return theme;
    }

    // 保存当前主题模式
    public void saveThemeModel(int theme) {
        Tools.setInformain("theme", theme, context);
        this.theme = theme;
        // The theme is stored before the fields are switched, so the stored value and the fields
        // stay in step and the next getInstance reapplies the same theme.
        changeStyleResource(theme);
    }

    private void changeStyleResource(int theme) {
        LogTools.showLog("abc", "changeStyleResource：" + theme);
        // 0 selects the day set and 1 the night set. Any other value leaves the current fields as
        // they were, which on a fresh instance means they are all zero.
        switch (theme) {
            case 0:
                detail_top_images_bg_id = detail_small_images_bg_day_id;
                detail_small_images_bg_id = R.drawable.load_day;
                detail_small_images_error_bg_id = R.drawable.loaderror_day;
                detail_bottom_ad_bg_id = R.drawable.detail_stroke_background;
                detail_bottom_ad_title_color_res = detail_content_color_day;
                detail_bottom_ad_name_color_res = detail_bottom_ad_name_tv_color_day;
                // This is a colour resource id, unlike detail_bottom_ad_title_color_res, which
                // already holds a resolved colour value.
                detail_bottom_loading_hint_background_res_id = R.color.detail_background_day;
                break;
            case 1:
                detail_top_images_bg_id = detail_small_images_bg_night_id;
                detail_small_images_bg_id = R.drawable.load_night;
                detail_small_images_error_bg_id = R.drawable.loaderror_night;
                detail_bottom_ad_bg_id = R.drawable.detail_stroke_background_night;
                detail_bottom_ad_title_color_res = detail_content_color_night;
                // The night ad-name colour reuses the night bottom text colour, because no night
                // ad-name colour is resolved in the constructor.
                detail_bottom_ad_name_color_res = detail_bottom_text_color_night;
                // The night hint background is the black colour resource rather than the night
                // background colour.
                detail_bottom_loading_hint_background_res_id = R.color.black;
                break;
            default:
                break;
        }
    }

}
