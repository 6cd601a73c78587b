/*
 * Loads the fourteen icons used by the collection page's delete and select buttons and sizes each
 * of them once per instance. Together they cover the day and night themes, the normal, disabled
 * and pressed looks, and the selected and unselected states. The constructor reads a square size
 * from the toolbar icon dimension and gives every drawable bounds of that size. A caller can
 * therefore draw a drawable, or pass it to setCompoundDrawables, without measuring it first. The
 * getters return the same drawable instances on every call, so a change made to one, such as its
 * state or alpha, is seen by every user of this group.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.alnedex.newpiflow.R;

/**
 * @Description: 收藏页面图标组
 */
public class CollectIconGroup {
    private Drawable deleteDay;		// 白天删除按钮
    private Drawable deleteDisDay;	// 白天不可用删除按钮
    private Drawable deleteDayPress;// 白天删除按钮，按下状态
    private Drawable deleteNight;	// 夜晚删除按钮
    private Drawable deleteDisNight;// 夜晚不可用删除按钮
    private Drawable deleteNightPress;// 夜晚删除按钮，按下状态
    private Drawable selectDay;		// 白天选择按钮 未选中状态
    private Drawable selectDayPress;// 白天未选中，按下状态
    private Drawable selectOkDay;	// 白天选择按钮  选中状态
    private Drawable selectOkDayPress;// 白天选中，按下状态
    private Drawable selectNight;	// 夜晚选择按钮 未选中状态
    private Drawable selectNightPress;// 夜晚未选中，按下状态
    private Drawable selectOkNight;	// 夜晚选择按钮  选中状态
    private Drawable selectOkNightPress;// 夜晚选中，按下状态

    public CollectIconGroup(Context context) {
        // getDimensionPixelSize turns the dimen into whole pixels for the current density; for
        // example, a 24dp value at density 3.0 gives bounds of 72 by 72 px.
        int icSize = context.getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size);
        init(context, icSize);
    }

    private void init(Context context, int icSize) {
        Resources res = context.getResources();

        // Bounds are set on each drawable because a freshly loaded drawable has empty bounds and
        // would draw as nothing.
        deleteDay = res.getDrawable(R.drawable.icon_delete);
        deleteDay.setBounds(0, 0, icSize, icSize);
        deleteDisDay = res.getDrawable(R.drawable.icon_delete_disable);
        deleteDisDay.setBounds(0, 0, icSize, icSize);
        deleteDayPress = res.getDrawable(R.drawable.icon_delete_press);
        deleteDayPress.setBounds(0, 0, icSize, icSize);
        deleteNight = res.getDrawable(R.drawable.icon_delete_dark);
        deleteNight.setBounds(0, 0, icSize, icSize);
        deleteDisNight = res.getDrawable(R.drawable.icon_delete_disable_dark);
        deleteDisNight.setBounds(0, 0, icSize, icSize);
        deleteNightPress = res.getDrawable(R.drawable.icon_delete_press_dark);
        deleteNightPress.setBounds(0, 0, icSize, icSize);

        // Select icons come four per theme, unselected and selected, each with a pressed look;
        // there is no disabled select icon.
        selectDay = res.getDrawable(R.drawable.icon_ok);
        selectDay.setBounds(0, 0, icSize, icSize);
        selectDayPress = res.getDrawable(R.drawable.icon_ok_press);
        selectDayPress.setBounds(0, 0, icSize, icSize);
        selectOkDay = res.getDrawable(R.drawable.icon_ok_actived);
        selectOkDay.setBounds(0, 0, icSize, icSize);
        selectOkDayPress = res.getDrawable(R.drawable.icon_ok_actived_press);
        selectOkDayPress.setBounds(0, 0, icSize, icSize);

        selectNight = res.getDrawable(R.drawable.icon_ok_dark);
        selectNight.setBounds(0, 0, icSize, icSize);
        selectNightPress = res.getDrawable(R.drawable.icon_ok_press_dark);
        selectNightPress.setBounds(0, 0, icSize, icSize);
        selectOkNight = res.getDrawable(R.drawable.icon_ok_actived_dark);
        selectOkNight.setBounds(0, 0, icSize, icSize);
        selectOkNightPress = res.getDrawable(R.drawable.icon_ok_actived_press_dark);
        selectOkNightPress.setBounds(0, 0, icSize, icSize);
    }

    /**
     * Nothing here follows a theme change, so the caller must pick the day or night getter itself.
     */
    public Drawable getDeleteDay() {
        return deleteDay;
    }

    public Drawable getDeleteDisDay() {
        return deleteDisDay;
    }

    public Drawable getDeleteDayPress() {
        return deleteDayPress;
    }

    public Drawable getDeleteNight() {
        return deleteNight;
    }

    public Drawable getDeleteDisNight() {
        return deleteDisNight;
    }

    public Drawable getDeleteNightPress() {
        return deleteNightPress;
    }

    public Drawable getSelectDay() {
        return selectDay;
    }

    public Drawable getSelectDayPress() {
        return selectDayPress;
    }

    public Drawable getSelectOkDay() {
        return selectOkDay;
    }

    public Drawable getSelectOkDayPress() {
        return selectOkDayPress;
    }

    public Drawable getSelectNight() {
        return selectNight;
    }

    public Drawable getSelectNightPress() {
        return selectNightPress;
    }

    public Drawable getSelectOkNight() {
        return selectOkNight;
    }

    public Drawable getSelectOkNightPress() {
        return selectOkNightPress;
    }
}
