/*
 * Builds a settings dialog for one item, identified by the id given to Builder, with four
 * font-size buttons, a day/night switch and collect, apper and inform buttons. Builder keeps the
 * caller's state (theme, isCollect, type, id) in fields. create() inflates the layout, wires every
 * listener and then calls changeTheme so the colours and icons match that state. Each action
 * stores or sends on its result: the font size goes to Tools under "fontSize", the theme goes to
 * SkinBiz and out as a broadcast, and the apper state goes to CollectionActivity and out as a
 * broadcast. Every action that changes something is also reported through the optional
 * MoreSettingTypeChange callback. The collect, apper and inform buttons share one clickTime, so a
 * tap on any of them within a second of an accepted tap on another is ignored.
 */
package com.alnedex.newpiflow.widget.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.SlipSwitch;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.Tools;

public class DetailMoreSettingDialog extends Dialog {

    public DetailMoreSettingDialog(Context context, int theme) {
        super(context, theme);
    }

    public DetailMoreSettingDialog(Context context) {
        super(context);
    }


    /**
     * Holds the construction arguments and, in create(), returns a fully wired dialog. The view
     * fields are filled only by create(), so changeTheme and all the listeners depend on create()
     * having run first.
     */
    public static class Builder {
        Context context;

        /**
         * Only stores the arguments; no views exist yet. theme is 0 or 1 as read by changeTheme
         * and the switch, isCollect sets the starting collect icon, and type 4 blocks collecting.
         * mstc may be null, because every call on it is null-checked.
         */
        public Builder(Context context, String newsid, int type,
                PiflowInfoManager piflowInfoManager, int size, int theme, boolean isNoLick,
                boolean isCollect, MoreSettingTypeChange mstc) {
            this.context = context;
            this.piflowInfoManager = piflowInfoManager;

            this.textSize = size;
            this.theme = theme;

            this.isNoLick = isNoLick;
            this.isCollect = isCollect;
            this.type = type;
            this.moreSettingTypeChange = mstc;
            this.id = newsid;
        }

        private int progress;
        private TextView themeTitle;
        private ImageView inform;
        private TextView title;
        private int reportType;
        private int textSize;
        private SeekBar textSizeSeekBar;
        /**
         * The day/night switch overwrites this with 0 or 1.
         */
        int theme;
        private boolean isNoLick;
        /**
         * Flipped by each accepted collect tap and read by changeTheme to choose the collect icon.
         */
        boolean isCollect;
        PiflowInfoManager piflowInfoManager;

        /**
         * Key for the CollectionActivity apper lookup, also sent as the id extra of the apper
         * broadcast.
         */
        String id;

        MoreSettingTypeChange moreSettingTypeChange;

        /**
         * Only the value 4 is checked: it makes the collect button show a toast instead of
         * toggling.
         */
        int type;

        /**
         * Root of the inflated menu; null until create() runs, and changeTheme dereferences it.
         */
        private View layout;

        public DetailMoreSettingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so that the collect, apper and inform listeners can dismiss it after they act.
            final DetailMoreSettingDialog dialog = new DetailMoreSettingDialog(
                    context, R.style.detail_more_setting_dialog);
            // 加载布局文件
            layout = inflater.inflate(
                    R.layout.ya_comment_more_setting_menu,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 设置点击外面可消失
            dialog.setCanceledOnTouchOutside(true);

            // 选择字体大小
            title = ((TextView) layout.findViewById(R.id.menu_text_setting_text));
            // 设置字体
            TextViewTools.setTextViewSizeByComplexUnitPx(context, title, 14);
            // The selectable font sizes come from these four buttons' text sizes as set in the
            // layout, so changing them in the layout changes both the highlighting thresholds and
            // the values saved.
            final TextView small = (TextView) layout.findViewById(R.id.menu_textsize_small);

            final TextView medium = (TextView) layout.findViewById(R.id.menu_textsize_medium);
            final TextView big = (TextView) layout.findViewById(R.id.menu_textsize_big);
            final TextView biger = (TextView) layout.findViewById(R.id.menu_textsize_biger);

            // 获取各字体对应大小
            final int smallSize = DensityUtil.px2dip(context, (int) small.getTextSize());
            // Each size is the pixel text size cast to int and converted to dip, which is the unit
            // the stored fontSize is compared in and saved as.
            final int mediumSize = DensityUtil.px2dip(context, (int) medium.getTextSize());
            final int bigSize = DensityUtil.px2dip(context, (int) big.getTextSize());
            final int bigerSize = DensityUtil.px2dip(context, (int) biger.getTextSize());
            // 设置选中状态
            int oldSize = Tools.getInformain("fontSize", 16, context);
            // Highlights the first button whose size is at least the stored value, so values in
            // between round up and anything above bigSize selects biger. For example, with buttons
            // at 14, 16, 18 and 20 dip, a stored 17 highlights big. Every branch also sets old,
            // which the click listener needs before the first click.
            if (oldSize <= smallSize) {
                small.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                small.setTextColor(Color.parseColor("#ffffff"));
                old = small;
            } else if (oldSize <= mediumSize) {
                medium.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                medium.setTextColor(Color.parseColor("#ffffff"));
                old = medium;
            } else if (oldSize <= bigSize) {
                big.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                big.setTextColor(Color.parseColor("#ffffff"));
                old = big;
            } else {
                biger.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                biger.setTextColor(Color.parseColor("#ffffff"));
                old = biger;
            }

            // 设置点击监听事件
            View.OnClickListener ocl = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fallback used only if the clicked id matches none of the four cases; the
                    // listener is attached only to those four buttons.
                    int size = 15;
                    // Each case unhighlights old, highlights the tapped button and moves old to
                    // it, so exactly one button stays highlighted. Tapping the button that is
                    // already selected just repaints it.
                    switch (v.getId()) {
                        case R.id.menu_textsize_small:
                            size = smallSize;
                            old.setBackgroundResource(R.drawable.comm_msetting_textsize_normal);
                            old.setTextColor(Color.parseColor("#999999"));
                            small.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                            small.setTextColor(Color.parseColor("#ffffff"));
                            old = small;
                            break;

                        case R.id.menu_textsize_medium:
                            size = mediumSize;
                            old.setBackgroundResource(R.drawable.comm_msetting_textsize_normal);
                            old.setTextColor(Color.parseColor("#999999"));
                            medium.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                            medium.setTextColor(Color.parseColor("#ffffff"));
                            old = medium;
                            break;

                        case R.id.menu_textsize_big:
                            size = bigSize;
                            old.setBackgroundResource(R.drawable.comm_msetting_textsize_normal);
                            old.setTextColor(Color.parseColor("#999999"));
                            big.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                            big.setTextColor(Color.parseColor("#ffffff"));
                            old = big;
                            break;

                        case R.id.menu_textsize_biger:
                            size = bigerSize;
                            old.setBackgroundResource(R.drawable.comm_msetting_textsize_normal);
                            old.setTextColor(Color.parseColor("#999999"));
                            biger.setBackgroundResource(R.drawable.comm_msetting_textsize_press);
                            biger.setTextColor(Color.parseColor("#ffffff"));
                            old = biger;
                            break;
                        default:
                            break;
                    }
                    // 保存记录字体大小值
                    Tools.setInformain("fontSize", size, context);
                    // The size is saved before the callback runs, and the dialog stays open after
                    // a size change so the user can keep adjusting.
                    if (moreSettingTypeChange != null) {
                        moreSettingTypeChange.changeTextSize(size);
                    }
                    // 点击字体大小埋点
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B,
                            context.getString(R.string.changeTextSize));

                }
            };

            // One shared listener tells the four buttons apart by view id.
            small.setOnClickListener(ocl);
            medium.setOnClickListener(ocl);
            big.setOnClickListener(ocl);
            biger.setOnClickListener(ocl);

            // 白天和夜间模式
            themeTitle = (TextView) layout
                    .findViewById(R.id.menu_themeMode_text);
            // Checked means day theme (0); any theme value other than 1 starts the switch checked.
            SlipSwitch swi = (SlipSwitch) layout.findViewById(R.id.switch_button);
            swi.setChecked(theme == 1 ? false : true);// 开启为白天皮肤主题，关闭为夜间
            // Order of steps: save through SkinBiz, notify the callback, switch
            // CollectionDataPool's mode, recolour this dialog, then broadcast
            // PiScrollView.CHANGE_THEME with the new value as the int extra "theme".
            swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    theme = isChecked ? 0 : 1;
                    SkinBiz.getInstance(context).saveThemeModel(theme);
                    if (moreSettingTypeChange != null) {
                        moreSettingTypeChange.changeTheme(theme);
                    }
                    // 换肤
                    CollectionDataPool.getInstance(context).changeMode();
                    // The dialog is not dismissed here, so it has to recolour itself right away.
                    changeTheme(theme);
                    Intent intent = new Intent();
                    intent.putExtra("theme", theme);
                    intent.setAction(PiScrollView.CHANGE_THEME);
                    context.sendBroadcast(intent);

                }
            });
            // 收藏
            collect = (ImageView) layout
                    .findViewById(R.id.comm_more_setting_collect);
            // Checks run in this order: network availability, then type 4, then the one-second
            // throttle. The first two toasts therefore appear even on rapid taps, and they do not
            // update clickTime.
            collect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetWorkUtil.isNetworkAvailable(context)) {
                        ToastTools.showToast(context, R.string.no_network);
                    } else {
                        if (type == 4) {
                            ToastTools.showToast(context,
                                    R.string.comm_enable_collect);
                        } else {
                            // clickTime starts at 0, so the first tap passes. Math.abs also lets a
                            // tap through when clickTime lies in the future, for example after the
                            // clock moves back.
                            if (Math.abs(System.currentTimeMillis() - clickTime) > 1000) {
                                clickTime = System.currentTimeMillis();
                                // Logged for both collecting and uncollecting, before the toggle
                                // happens.
                                piflowInfoManager.clickFunction(
                                        PiflowInfoManager.PAGE.PAGE_B,
                                        context.getString(R.string.collected));
                                // Toggles isCollect and the icon. The callback runs before the
                                // icon change when collecting and after it when uncollecting.
                                if (!isCollect) { // 收藏
                                    if (moreSettingTypeChange != null) {
                                        moreSettingTypeChange.collectFavorite(true);
                                    }
                                    collect.setImageResource(R.drawable.comm_more_setting_collect_selected);

                                    isCollect = true;
                                    ToastTools.showToast(context,
                                            R.string.comm_collect_success);
                                } else {

                                    isCollect = false;
                                    collect.setImageResource(R.drawable.comm_more_setting_collect_select);
                                    if (moreSettingTypeChange != null) {
                                        moreSettingTypeChange.collectFavorite(false);
                                    }
                                    ToastTools.showToast(context,
                                            R.string.comm_collect_cancel);
                                }
                                // Only accepted taps close the dialog; throttled taps and the two
                                // early toasts leave it open.
                                dialog.dismiss();
                            }
                        }
                    }

                }
            });

            // The apper state lives in CollectionActivity keyed by id, not in a builder field, so
            // each tap reads it again.
            apper = (ImageView) layout
                    .findViewById(R.id.comm_more_setting_apper);
            apper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Math.abs(System.currentTimeMillis() - clickTime) > 1000) {
                        clickTime = System.currentTimeMillis();
                        // If the id is already present, the icon switches back, the callback gets
                        // 0, the id is removed, and a CHANGE_UI_WHEN_APPER broadcast carries the
                        // id and isApper false.
                        if (CollectionActivity.isApper(id)) {     //已隐没,取消隐没

                            apper.setImageResource(R.drawable.comm_more_setting_apper_select);
                            //取消隐没
                            if (moreSettingTypeChange != null) {
                                moreSettingTypeChange.apperFavorite(0);

                            }
                            CollectionActivity.delApper(id);

                            Intent intent = new Intent();
                            intent.setAction(PiScrollView.CHANGE_UI_WHEN_APPER);
                            intent.putExtra("id", id);
                            intent.putExtra("isApper", false);
                            context.sendBroadcast(intent);

                        } else {
                            ///隐没

                            apper.setImageResource(R.drawable.comm_more_setting_apper_selected);

                            // Adding mirrors removal, with callback value 1 and isApper true, and
                            // only this branch shows a toast.
                            if (moreSettingTypeChange != null) {
                                moreSettingTypeChange.apperFavorite(1);

                            }
                            CollectionActivity.addApper(id);
                            Intent intent = new Intent();
                            intent.setAction(PiScrollView.CHANGE_UI_WHEN_APPER);
                            intent.putExtra("id", id);
                            intent.putExtra("isApper", true);
                            context.sendBroadcast(intent);
                            ToastTools.showToast(v.getContext(), R.string.first_bottom_text);

                        }
                        // Logged for both directions, then the dialog closes; taps inside the
                        // throttle window do neither.
                        piflowInfoManager.clickFunction(
                                PiflowInfoManager.PAGE.PAGE_B,
                                context.getString(R.string.indifference));
                        dialog.dismiss();
                    }


                }
            });

            // 报告
            inform = (ImageView) layout
                    .findViewById(R.id.comm_more_setting_inform);
            // Opens a second dialog listing report reasons instead of acting directly. The main
            // dialog stays open underneath until a report succeeds.
            inform.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Math.abs(System.currentTimeMillis() - clickTime) > 1000) {
                        clickTime = System.currentTimeMillis();
                        // A new option dialog and layout are built on every accepted tap.
                        final Dialog informDialog = new Dialog(
                                context,
                                R.style.detail_more_setting_dialog);
                        View inform = LayoutInflater.from(context)
                                .inflate(
                                        R.layout.ya_comm_msetting_inform_option_dialog,
                                        null);
                        View.OnClickListener listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // This local type shadows the builder's type field. The reasons
                                // map to 1 for ad, 2 for indecent, 3 for content error and 4 for
                                // pseudoscience, and each choice is logged with the inform label
                                // joined to the reason text.
                                int type = 0;
                                switch (v.getId()) {
                                    case R.id.inform_type_ad:
                                        type = 1;
                                        piflowInfoManager.clickFunction(
                                                PiflowInfoManager.PAGE.PAGE_B,
                                                context.getString(R.string.inform)
                                                        + context.getString(R.string.comm_inform_type_ad));
                                        break;
                                    case R.id.inform_type_indecent:
                                        type = 2;
                                        piflowInfoManager.clickFunction(
                                                PiflowInfoManager.PAGE.PAGE_B,
                                                context.getString(R.string.inform)
                                                        + context.getString(R.string.comm_inform_type_indecent));
                                        break;
                                    case R.id.inform_type_content_error:
                                        type = 3;
                                        piflowInfoManager.clickFunction(
                                                PiflowInfoManager.PAGE.PAGE_B,
                                                context.getString(R.string.inform)
                                                        + context.getString(R.string.comm_inform_type_content_error));
                                        break;
                                    case R.id.inform_type_pseudoscience:
                                        type = 4;
                                        piflowInfoManager.clickFunction(
                                                PiflowInfoManager.PAGE.PAGE_B,
                                                context.getString(R.string.inform)
                                                        + context.getString(R.string.comm_inform_type_pseudoscience));
                                        break;
                                    // Cancel closes only the option dialog and returns before the
                                    // network check, so nothing is reported or logged.
                                    case R.id.inform_type_cancel:
                                        informDialog.dismiss();
                                        return;
                                    default:
                                        break;
                                }

                                // When offline, only a toast is shown and both dialogs stay open
                                // so the user can pick again.
                                if (!NetWorkUtil.isNetworkAvailable(context)) {
                                    ToastTools.showToast(context,
                                            R.string.no_network);
                                } else {
                                    // When online, the callback gets the reason number, then the
                                    // option dialog and the main dialog both close.
                                    if (moreSettingTypeChange != null) {
                                        moreSettingTypeChange.informFavorite(type);
                                    }
                                    informDialog.dismiss();
                                    dialog.dismiss();
                                    ToastTools
                                            .showToast(v.getContext(),
                                                    R.string.comm_inform_success);
                                }
                            }
                        };

                        View ad = inform.findViewById(R.id.inform_type_ad);
                        View indecent = inform
                                .findViewById(R.id.inform_type_indecent);
                        View contentError = inform
                                .findViewById(R.id.inform_type_content_error);
                        View pseudoscience = inform
                                .findViewById(R.id.inform_type_pseudoscience);
                        View cancel = inform
                                .findViewById(R.id.inform_type_cancel);

                        ad.setOnClickListener(listener);
                        indecent.setOnClickListener(listener);
                        contentError.setOnClickListener(listener);
                        pseudoscience.setOnClickListener(listener);
                        cancel.setOnClickListener(listener);

                        // Places the option dialog at the bottom. lp is the window's own
                        // attributes object, and its width is set to DeviceConfig's device width
                        // before show().
                        informDialog.setContentView(inform);
                        Window window = informDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.x = 0;
                        lp.width = DeviceConfig.getDeviceWidth();
                        informDialog.show();

                    }
                    // Sits outside the throttle check, so this log runs on every tap, including
                    // taps that do not open the option dialog.
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, context.getString(R.string.inform));


                }
            });
            // Called only after every view field has been assigned, so changeTheme can dereference
            // them all.
            changeTheme(theme);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The font-size button currently highlighted; create() assigns it before any click can
         * arrive.
         */
        TextView old;
        public static final int CHANGE_THEME = 5;

        ImageView apper;
        ImageView collect;
        /**
         * Shared by the collect, apper and inform listeners, so one accepted tap blocks all three
         * for a second.
         */
        long clickTime;

        /**
         * Repaints the background, four divider lines, both titles and the three icons for theme 0
         * or 1; any other value changes nothing. The icons follow the current state: isCollect for
         * collect and CollectionActivity.isApper(id) for apper. The selected drawables are the
         * same in both themes.
         */
        public void changeTheme(int theme) {
            switch (theme) {
                case 0:
                    layout.setBackgroundColor(Color.parseColor("#ffffff"));
                    layout.findViewById(R.id.layout_paper_home_menu_line1)
                            .setBackgroundColor(Color.parseColor("#e2e5e8"));
                    layout.findViewById(R.id.layout_paper_home_menu_line2)
                            .setBackgroundColor(Color.parseColor("#e2e5e8"));
                    layout.findViewById(R.id.layout_paper_home_menu_line3)
                            .setBackgroundColor(Color.parseColor("#e2e5e8"));
                    layout.findViewById(R.id.layout_paper_home_menu_line4)
                            .setBackgroundColor(Color.parseColor("#e2e5e8"));
                    title.setTextColor(Color.parseColor("#585858"));
                    themeTitle.setTextColor(Color.parseColor("#585858"));
                    inform.setImageResource(R.drawable.comm_more_setting_inform_select);
                    if (isCollect) {
                        collect.setImageResource(R.drawable.comm_more_setting_collect_selected);
                    } else {
                        collect.setImageResource(R.drawable.comm_more_setting_collect_select);

                    }


                    if (CollectionActivity.isApper(id)) {
                        apper.setImageResource(R.drawable.comm_more_setting_apper_selected);

                    } else {
                        apper.setImageResource(R.drawable.comm_more_setting_apper_select);

                    }

                    break;
                // Same views as case 0, with the dark colours and the _blank drawables for the
                // unselected icons.
                case 1:
                    layout.setBackgroundColor(Color.parseColor("#2B2B2B"));
                    layout.findViewById(R.id.layout_paper_home_menu_line1)
                            .setBackgroundColor(Color.parseColor("#3e3e3e"));
                    layout.findViewById(R.id.layout_paper_home_menu_line2)
                            .setBackgroundColor(Color.parseColor("#3e3e3e"));
                    layout.findViewById(R.id.layout_paper_home_menu_line3)
                            .setBackgroundColor(Color.parseColor("#3e3e3e"));
                    layout.findViewById(R.id.layout_paper_home_menu_line4)
                            .setBackgroundColor(Color.parseColor("#3e3e3e"));
                    title.setTextColor(Color.parseColor("#e3e3e3"));
                    themeTitle.setTextColor(Color.parseColor("#e3e3e3"));
                    inform.setImageResource(R.drawable.comm_more_setting_inform_select_blank);
                    if (isCollect) {
                        collect.setImageResource(R.drawable.comm_more_setting_collect_selected);
                    } else {
                        collect.setImageResource(R.drawable.comm_more_setting_collect_select_blank);

                    }
                    if (CollectionActivity.isApper(id)) {
                        apper.setImageResource(R.drawable.comm_more_setting_apper_selected);

                    } else {
                        apper.setImageResource(R.drawable.comm_more_setting_apper_select_blank);

                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Callbacks to the dialog's owner. changeTheme gets 0 or 1 and changeTextSize gets a dip size
     * taken from the buttons. apperFavorite gets 1 when the id is added through
     * CollectionActivity.addApper and 0 when it is removed. collectFavorite gets the new collect
     * state, and informFavorite gets a reason from 1 to 4.
     */
    public interface MoreSettingTypeChange {
        void changeTheme(int theme);

        void changeTextSize(int size);

        void apperFavorite(int type);

        void collectFavorite(boolean isCollect);

        void informFavorite(int type);
    }


}
