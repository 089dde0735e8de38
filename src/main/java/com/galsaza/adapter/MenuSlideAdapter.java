/*
 * Supplies the rows of a slide-out menu list, drawing each MenuSlideItem with one of three row
 * layouts chosen by its group: a plain content entry, an input-source entry with a check mark, or
 * a separator. Items come in through setItems and the highlighted row through setSelectedPosition.
 * getView then sends each position to a group-specific builder that reuses recycled views through
 * a MenuHolderView tag, binds icon, title and click handler, and styles the row from the global
 * AppConfig flags and GlobalUIConfig colours. Row clicks do not go through the list's own
 * item-click path; each row's inner layout forwards them to the registered
 * onItemClickCallbackListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

/**
 * Every public query except isEnabled reads items directly, so setItems must be called before the
 * adapter is attached to a list.
 */
public class MenuSlideAdapter extends BaseAdapter{
    /**
     * Used both to inflate row layouts and to read colours and dimensions; drawables are instead
     * loaded through WAApplication.instance.
     */
    Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up on the next redraw.
     */
    List<MenuSlideItem>items;
    /**
     * Position of the highlighted content row; the initial -1 matches no position, so no row
     * starts highlighted.
     */
    int selectedPosition=-1;

    public MenuSlideAdapter(Context ctx){
        this.context=ctx;
    }

    public void setItems(List<MenuSlideItem>items){
        this.items=items;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows; a null list fails here.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the MenuSlideItem; rows reach their item through
        // the click callback instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One recycling pool per group constant, so a convertView handed back by the list always
        // comes from the same group's layout and its tag is the holder that layout produced.
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is always below the value returned by getViewTypeCount, as the list
        // requires.
        return items.get(position).group.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be selected or clicked; every other row, and any row while items
        // is null, falls back to BaseAdapter, which reports true.
        if ((items != null) && (items.get(position).group == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP))
            return false;
        return super.isEnabled(position);
    }

    /**
     * Separator holders never have their fields assigned, so for them both checks fail and nothing
     * is bound.
     */
    private void bindHolderData(MenuHolderView holder, MenuSlideItem item){
        // item.icon is a drawable resource id; later styling in the callers may replace the image
        // set here.
        if(holder.icon!=null){
            holder.icon.setImageResource(item.icon);
        }

        if(holder.title!=null){
            holder.title.setText(item.title);
        }
    }

    /**
     * Runs on every getView, not only when the row is inflated, because a recycled row would
     * otherwise report the position and item it was first built for.
     */
    private void bindClickListener(final int position, final MenuSlideItem item, MenuHolderView holder){
        if(holder!=null&&holder.layout!=null){
            // itemClickListener is read when the click happens, not when the handler is made, so a
            // listener registered after the rows are drawn is still called.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(position,item);
                    }
                }
            });

        }
    }

    /**
     * Builds a content row. The selected row gets tinted icon, title and background, and every
     * other row gets the neutral style. Inside each half, two brand-named entries are handled
     * apart from the rest, and at most one tint mode applies, with theme-colour tinting taking
     * priority over highlight tinting.
     */
    private View getContentView(final MenuSlideItem item, int position, View convertView, ViewGroup parent){
        MenuHolderView holder;
        View v=convertView;
        if(convertView==null){
            holder=new MenuHolderView();
            // Inflated without a parent, so the list lays out the root itself.
            v= LayoutInflater.from(context).inflate(R.layout.item_menu_slide,null);
            holder.icon=(ImageView)v.findViewById(R.id.vicon);
            holder.title=(TextView)v.findViewById(R.id.vtitle);
            holder.layout=(RelativeLayout)v.findViewById(R.id.vlayout);
            // The holder is stored on the root view so that a recycled convertView can skip the
            // findViewById lookups in the else branch.
            v.setTag(holder);
        }else{
            holder=(MenuHolderView)convertView.getTag();
        }
        // Click handler and basic data are bound before styling, so the steps below only change
        // colours, images and backgrounds.
        bindClickListener(position,item,holder);
        bindHolderData(holder,item);

        // Only the row whose position equals selectedPosition takes this branch; with the initial
        // -1 every row takes the unselected branch.
        if(selectedPosition==position)
        {
            // item.name is dereferenced without a check, so a content item must carry a non-null
            // name.
            String mID = item.name;
            int resId = getIconResource(item);
            // The two brand entries keep their own icon resource here unless large-font style is
            // on, in which case applyItemStyle decides whether it is tinted.
            if (mID.equals("spotify") || mID.equals("deezer")) {
                if (AppConfig.largeFontMenuStyle) {
                    // applyItemStyle gets v, the row root, as the view for the tinted background,
                    // and mIsSelected true so that keepBrandIcons can leave the brand icon
                    // untinted.
                    applyItemStyle(1, holder.icon, holder.title, v, resId, "", true);
                } else {
                    holder.icon.setImageResource(resId);

                    // The selection background is always tinted with themeColor in this path,
                    // whichever tint flag is set; only the title colour follows the flags.
                    Drawable drawableBgSelected = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                    Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableBgSelected, GlobalUIConfig.themeColor);
                    if(!AppConfig.tintMenuWithThemeColor)
                    {
                        if(AppConfig.tintMenuWithHighlightColor){
                            holder.title.setTextColor(GlobalUIConfig.highlightColor);
                        }
                        else
                        {
                            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                        }
                    }
                    else
                    {
                        holder.title.setTextColor(GlobalUIConfig.themeColor);
                    }
                    // If tinting gives back nothing, the untinted selection background is used so
                    // the row still shows as selected.
                    if (drawable != null)
                        holder.layout.setBackgroundDrawable(drawable);
                    else
                        holder.layout.setBackground(drawableBgSelected);
                }
            } else {
                // For example, a selected "music" row with theme tinting on gets
                // sourcemanage_sourcehome_003_selected tinted themeColor, a themeColor background
                // and a themeColor title.
                Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(resId);
                Drawable drawableBgSelected = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                Drawable drawableIcon = null;
                Drawable drawableBg = null;

                // Theme tinting is tested first, so when both tint flags are set the highlight
                // branch never runs.
                if (AppConfig.tintMenuWithThemeColor) {
                    drawableIcon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.themeColor);
                    drawableBg = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableBgSelected, GlobalUIConfig.themeColor);
                    holder.title.setTextColor(GlobalUIConfig.themeColor);
                } else if (AppConfig.tintMenuWithHighlightColor) {
                    drawableIcon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.highlightColor);
                    drawableBg = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableBgSelected, GlobalUIConfig.themeColor);
                    holder.title.setTextColor(GlobalUIConfig.highlightColor);
                } else {
                    drawableBg = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableBgSelected, GlobalUIConfig.themeColor);
                    holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                }


                // Falls back to the untinted icon both when no tint flag is set and when tinting
                // returns null.
                if(drawableIcon!=null)
                    holder.icon.setImageDrawable(drawableIcon);
                else
                    holder.icon.setImageDrawable(drawableIconUnselecetd);

                if(drawableBg != null)
                    holder.layout.setBackgroundDrawable(drawableBg);
                else
                    holder.layout.setBackgroundDrawable(drawableBgSelected);

                // Large-font style runs last and restyles the icon and title set above; it passes
                // mIsSelected false, so even with keepBrandIcons set these icons are tinted.
                if (AppConfig.largeFontMenuStyle) {
                    applyItemStyle(1, holder.icon, holder.title, v, resId, "", false);
                }
            }
        }
        else
        {

            String mID = item.name;
            int resId = getIconResource(item);
            // Unselected brand rows swap the icon from getIconResource for a separate resource
            // chosen here.
            if (mID.equals("spotify") || mID.equals("deezer")) {
                if (mID.equals("spotify")) {
                    resId = R.drawable.sourcemanage_spotify_012_unselected;
                    if (AppConfig.tintMenuWithThemeColor) {
                        // The skin lookup can give back R.drawable.global_images, and in that case
                        // the fixed unselected icon is used instead.
                        resId = SkinResourcesID.getDrawableId("sourcemanage_sourcehome_010_default_black");
                        if (resId == R.drawable.global_images) {
                            resId = R.drawable.sourcemanage_spotify_012_unselected;
                        }
                    }
                } else if (mID.equals("deezer")) {
                    // This is the same resource getIconResource already gives for this name, so
                    // the deezer icon is the same selected or not.
                    resId = R.drawable.sourcemanage_sourcehome_024_selected;
                }

                // In large-font style mode 2 sets icon and title, and the row background is then
                // set to the unselected selector.
                if (AppConfig.largeFontMenuStyle) {
                    applyItemStyle(2, holder.icon, holder.title, null, resId, mID, true);
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    holder.icon.setImageResource(resId);
                    // Both tint modes give the same unselectedTextColor; only the untinted case
                    // uses the menu_choosed_none colour.
                    if (AppConfig.tintMenuWithHighlightColor) {
                        holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
                    } else if (AppConfig.tintMenuWithThemeColor) {
                        holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                    }
                }
            } else {
                // resId comes from getIconResource, so any name not in its table uses the item's
                // own icon here.
                Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(resId);
                Drawable drawableIconSelecetd = null;

                if (AppConfig.tintMenuWithThemeColor) {
                    // The add-service entry gets a state drawable built from a default and a
                    // selected skin image, grey and themeColor, rather than a plain tint of its
                    // icon.
                    if (mID.equals("add_musice_service")) {
                        drawableIconSelecetd = SkinResourcesUtils.createStateDrawable(WAApplication.instance
                                , "sourcemanage_sourcehome_017_default", WAApplication.instance.getResources().getColor(R.color.gray)
                                , "sourcemanage_sourcehome_017_selected", GlobalUIConfig.themeColor);
                    } else {
                        drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, context.getResources().getColor(R.color.gray));
                    }
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
                } else if (AppConfig.tintMenuWithHighlightColor) {
                    // With highlight tinting, unselected icons are tinted with themeColor, not
                    // highlightColor.
                    drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.themeColor);
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                }

                // A null drawableIconSelecetd, either from the untinted branch or a failed tint,
                // leaves the plain icon in place.
                if (drawableIconSelecetd != null)
                    holder.icon.setImageDrawable(drawableIconSelecetd);
                else
                    holder.icon.setImageDrawable(drawableIconUnselecetd);

                // Called after the icon and title colours above, so in large-font style its
                // normalColor styling is what the row ends up with.
                if (AppConfig.largeFontMenuStyle) {
                    applyItemStyle(2, holder.icon, holder.title, null, resId, mID, false);
                    holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                }
            }
        }
        return v;
    }

    // mode 1 styles the selected item, mode 2 an unselected one
    private void applyItemStyle(int mode, ImageView mIcon, TextView mTitle, View layoutChoosed, int mResId, String mID, boolean mIsSelected) {
        // Both drawables are loaded for every call even though mode 2 uses only the first; a
        // mResId of -1 would already fail this load before the mode 2 guard is reached.
        Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(mResId);
        Drawable drawableBgSelected = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
        Drawable drawableIconSelecetd = null;

        // Any mode other than 1 or 2 changes nothing.
        switch (mode) {
            case 1:
                // keepBrandIcons applies only when the caller passes mIsSelected true, which
                // getContentView does for the two brand entries alone.
                if (mIsSelected && AppConfig.keepBrandIcons) {
                    mIcon.setImageResource(mResId);
                } else {
                    drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.highlightColor);
                    // A null tint result leaves whatever image the caller already set.
                    if (drawableIconSelecetd != null) {
                        mIcon.setImageDrawable(drawableIconSelecetd);
                    }
                }

                // The background is wrapped before tinting, and the result goes on layoutChoosed,
                // so mode 1 needs a non-null view; getContentView passes the row root.
                Drawable dChoosebgWrapped = SkinResourcesUtils.wrapDrawable(drawableBgSelected);
                drawableBgSelected = SkinResourcesUtils.tintDrawableWithResColor(dChoosebgWrapped, GlobalUIConfig.highlightColor);
                if (drawableBgSelected != null)
                    layoutChoosed.setBackgroundDrawable(drawableBgSelected);

                // ColorStateList takes the first entry whose states match, so a checked title
                // shows normalColor and every other state highlightColor; the empty state set must
                // come last because it matches everything.
                int textColor[] = new int[]{GlobalUIConfig.normalColor, GlobalUIConfig.highlightColor};
                int textColorState[][] = new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}};
                ColorStateList colorStateList = new ColorStateList(textColorState, textColor);
                mTitle.setTextColor(colorStateList);
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                mTitle.setTypeface(Typeface.DEFAULT);
                break;
            case 2:
                // A resource id of -1 skips all of mode 2, leaving icon, title colour and text
                // size as they were.
                if (mResId != -1) {
                    if (mID.equals("add_musice_service")) {

                        // Uses normalColor and highlightColor for the two states, where the
                        // non-large-font path in getContentView uses grey and themeColor.
                        drawableIconSelecetd = SkinResourcesUtils.createStateDrawable(WAApplication.instance
                                , "sourcemanage_sourcehome_017_default", GlobalUIConfig.normalColor
                                , "sourcemanage_sourcehome_017_selected", GlobalUIConfig.highlightColor);
                        if (drawableIconSelecetd != null)
                            mIcon.setImageDrawable(drawableIconSelecetd);

                        // Pressed state first, then the catch-all, so the title shows
                        // highlightColor only while the row is pressed.
                        int textColor2[] = new int[]{GlobalUIConfig.highlightColor, GlobalUIConfig.normalColor};
                        int textColorState2[][] = new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}};
                        ColorStateList colorStateList2 = new ColorStateList(textColorState2, textColor2);
                        mTitle.setTextColor(colorStateList2);
                    } else {
                        if(mIsSelected && AppConfig.keepBrandIcons) {
                            mIcon.setImageResource(mResId);
                        } else {
                            drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.normalColor);
                            if (drawableIconSelecetd != null) {
                                mIcon.setImageDrawable(drawableIconSelecetd);
                            }
                        }
                        // Other entries get a fixed colour with no pressed state, unlike the
                        // add-service entry above.
                        mTitle.setTextColor(GlobalUIConfig.normalColor);
                    }

                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                    mTitle.setTypeface(Typeface.DEFAULT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds an input-source row. The item name is mapped to a source code and a row icon, and the
     * code is compared with the configured current and default sources. The row then gets one of
     * three styles: no source chosen, this source chosen with its check mark shown, or another
     * source chosen. Within each, the first set flag among theme tinting, large-font style and
     * highlight tinting decides colours.
     */
    private View getSwitchModeView(MenuSlideItem item, int position, View convertView, ViewGroup parent){

        MenuHolderView holder;
        View v=convertView;
        if(convertView==null){
            holder=new MenuHolderView();
            v= LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode,null);
            holder.icon=(ImageView)v.findViewById(R.id.vicon);
            holder.title=(TextView)v.findViewById(R.id.vtitle);
            holder.switchMode=(ImageView)v.findViewById(R.id.vswitchmode);
            holder.layout=(RelativeLayout)v.findViewById(R.id.vlayout);
            v.setTag(holder);
        }else{
            holder=(MenuHolderView)convertView.getTag();
        }
        bindClickListener(position,item,holder);
        bindHolderData(holder,item);

        // The current and default source are read again on every getView, so rows follow the
        // configure object without being told of changes.
        MenuBarConfigure menuBarConfigure= MenuSlideInstaller.getInstance().getMenuBarConfigure();
        int currSource=menuBarConfigure.getCurrentSource();
        int defaultSource=menuBarConfigure.defaultSource();
        // source mode of this item and the icon shown for it
        int seItemSrc_int=0;
        int iconRes=0;
        String configureName=item.name;
        // Names are matched exactly; any other name takes the final else.
        if(configureName.equals("plm_line-in")){
            seItemSrc_int= 1;
            iconRes=R.drawable.icon_menu_interf_bp;
        }
        else if(configureName.equals("plm_radio")){
            seItemSrc_int= 7;
            iconRes=R.drawable.sourcemanage_sourcehome_radio_selected;
        }
        else if(configureName.equals("plm_line-in2")){
            seItemSrc_int= 8;
            iconRes=R.drawable.sourcemanage_sourcehome_linein2_selected;
        }
        else if(configureName.equals("plm_bluetooth")){
            seItemSrc_int=2;
            iconRes=R.drawable.icon_menu_bt_p;
        }
        else if(configureName.equals("plm_udisk")){
            seItemSrc_int=9999;
            iconRes=R.drawable.icon_menu_usb_p;
        }
        else if(configureName.equals("plm_tfcard")){
            seItemSrc_int=9998;
            iconRes=R.drawable.icon_menu_tf_pressed;
        }
        else if(configureName.equals("plm_optical")){
            seItemSrc_int=4;
            iconRes=R.drawable.icon_menu_interf_ap;
        }
        else if(configureName.equals("plm_ext_usb")){
            seItemSrc_int=3;
            iconRes=R.drawable.icon_menu_usb_p;
        }
        else if(configureName.equals("plm_rca")){
            seItemSrc_int=5;
            iconRes=R.drawable.icon_menu_rcaf;
        }
        else if(configureName.equals("plm_coaxial")){
            seItemSrc_int=6;
            iconRes=R.drawable.sourcemanage_sourcehome_037_selected;
        }
        else if(configureName.equals("plm_xlr")){
            seItemSrc_int=9;
            iconRes=R.drawable.sourcemanage_sourcehome_035_selected;
        }
        else{
            // An unmatched name takes the default source as its code and keeps iconRes 0. Such a
            // row can only equal the current source when the current source is the default, and
            // that case is caught by the first branch, so it is never styled as the chosen source.
            seItemSrc_int=defaultSource;
        }
        // The current source being the default counts as no source chosen, so every switch-mode
        // row is drawn unchecked.
        if(currSource==defaultSource){
            // The normal-state background colour is transparent in all three cases; only the
            // highlighted colour varies, and large-font style changes it to highlightColor.
            int c_normal=WAApplication.instance.getResources().getColor(R.color.transparent);
            int c_highlighted= GlobalUIConfig.themeColor;
            if(AppConfig.tintMenuWithThemeColor){
                // iconRes 0 means the name was not matched, and the icon from bindHolderData is
                // kept.
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, context.getResources().getColor(R.color.gray));
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(context.getResources().getColor(R.color.gray));
                holder.title.setTypeface(Typeface.DEFAULT);
            } else if (AppConfig.largeFontMenuStyle) {
                c_highlighted=GlobalUIConfig.highlightColor;
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.normalColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }

                holder.title.setTextColor(GlobalUIConfig.normalColor);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                holder.title.setTypeface(Typeface.DEFAULT);
            }else if(AppConfig.tintMenuWithHighlightColor){
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.highlightColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
            }else{
                holder.icon.setImageResource(item.icon);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            }
            // The state drawable is built from two skin images and goes on the row root v, not
            // holder.layout, replacing any background left on a recycled view.
            Drawable drawable= SkinResourcesUtils.createStateDrawable(WAApplication.instance
                    ,"icon_menu_choosed_none",c_normal
                    ,"icon_menu_choosed",c_highlighted);

            v.setBackground(drawable);
            // INVISIBLE rather than GONE keeps the check mark's space, so titles line up whether a
            // row is checked or not.
            holder.switchMode.setVisibility(View.INVISIBLE);
        }else if(currSource==seItemSrc_int){
            int c_normal=WAApplication.instance.getResources().getColor(R.color.transparent);
            int c_highlighted= GlobalUIConfig.themeColor;
            if(AppConfig.tintMenuWithThemeColor){
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.themeColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(GlobalUIConfig.highlightColor);

                // The check mark is wrapped before tinting; if loading or wrapping gives null,
                // switchMode keeps its previous image.
                Drawable dChecked=WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
                if(dChecked!=null) {
                    dChecked = SkinResourcesUtils.wrapDrawable(dChecked);
                    if (dChecked!=null) {
                        dChecked=SkinResourcesUtils.tintDrawableWithResColor(dChecked,GlobalUIConfig.themeColor);
                        holder.switchMode.setImageDrawable(dChecked);
                    }
                }
            }else if(AppConfig.largeFontMenuStyle) {
                c_highlighted = GlobalUIConfig.highlightColor;
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.highlightColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }

                holder.title.setTextColor(GlobalUIConfig.highlightColor);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                holder.title.setTypeface(Typeface.DEFAULT);
                Drawable dChecked = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
                if (dChecked != null) {
                    dChecked = SkinResourcesUtils.wrapDrawable(dChecked);
                    if (dChecked != null) {
                        dChecked = SkinResourcesUtils.tintDrawableWithResColor(dChecked, GlobalUIConfig.highlightColor);
                        holder.switchMode.setImageDrawable(dChecked);
                    }
                }
            }else if(AppConfig.tintMenuWithHighlightColor){
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.themeColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(GlobalUIConfig.themeColor);

                Drawable dChecked=WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
                if(dChecked!=null) {
                    dChecked = SkinResourcesUtils.wrapDrawable(dChecked);
                    if (dChecked!=null) {
                        dChecked=SkinResourcesUtils.tintDrawableWithResColor(dChecked,GlobalUIConfig.themeColor);
                        holder.switchMode.setImageDrawable(dChecked);
                    }
                }
            }else{
                // iconRes is never 0 here, because only matched names can reach this branch, as
                // the unmatched-name case above shows.
                holder.icon.setImageResource(iconRes);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
            }
            Drawable drawable= SkinResourcesUtils.createStateDrawable(WAApplication.instance
                    ,"icon_menu_choosed_none",c_normal
                    ,"icon_menu_choosed",c_highlighted);

            v.setBackground(drawable);
            // This is the only path that shows the check mark, so at most the rows whose code
            // equals the current source display it.
            holder.switchMode.setVisibility(View.VISIBLE);
        }else {
            // A source other than this row's is chosen; the styling matches the no-source case
            // apart from the default branch's plain colours.
            int c_normal=WAApplication.instance.getResources().getColor(R.color.transparent);
            int c_highlighted= GlobalUIConfig.themeColor;
            if(AppConfig.tintMenuWithThemeColor){
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, context.getResources().getColor(R.color.gray));
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(context.getResources().getColor(R.color.gray));
            }else if(AppConfig.largeFontMenuStyle) {
                c_highlighted = GlobalUIConfig.highlightColor;
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.normalColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }

                holder.title.setTextColor(GlobalUIConfig.normalColor);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                holder.title.setTypeface(Typeface.DEFAULT);
            }else if(AppConfig.tintMenuWithHighlightColor){
                if (iconRes != 0) {
                    Drawable drawableIconUnselecetd = WAApplication.instance.getResources().getDrawable(iconRes);
                    Drawable drawableIconSelecetd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawableIconUnselecetd, GlobalUIConfig.highlightColor);
                    if (drawableIconSelecetd != null)
                        holder.icon.setImageDrawable(drawableIconSelecetd);
                }
                holder.title.setTextColor(GlobalUIConfig.unselectedTextColor);
            }else{
                holder.icon.setImageResource(item.icon);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            }
            Drawable drawable= SkinResourcesUtils.createStateDrawable(WAApplication.instance
                    ,"icon_menu_choosed_none",c_normal
                    ,"icon_menu_choosed",c_highlighted);

            v.setBackground(drawable);
            holder.switchMode.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Builds separator rows, and also coming-soon rows, which getView routes here too.
     */
    private View getSeparatorView(MenuSlideItem item, int position, View convertView, ViewGroup parent){

        MenuHolderView holder;
        View v=convertView;
        if(convertView==null){
            holder=new MenuHolderView();
            // No child views are looked up, so the holder's fields stay null and bindHolderData
            // below does nothing.
            v= LayoutInflater.from(context).inflate(R.layout.item_menu_slide_sperator,null);
            v.setTag(holder);
        }else{
            holder=(MenuHolderView)convertView.getTag();
        }
        // In large-font style the row is hidden but still counted, so positions do not shift.
        if (AppConfig.largeFontMenuStyle) {
            v.setVisibility(View.GONE);
        }
        bindHolderData(holder,item);
        return v;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatch follows the same group that getItemViewType reports, so the recycled
        // convertView given to each builder was inflated by that builder.
        final MenuSlideItem item=items.get(position);
        View v=null;
        if(item.group== MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP){
            return getContentView(item,position,convertView,parent);
        }else if(item.group== MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP){
            return getSwitchModeView(item,position,convertView,parent);
        }else if(item.group== MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return getSeparatorView(item,position,convertView,parent);
        }else if(item.group== MenuSlideItem.EnumSlideGroup.TYPE_PLM_COMING_SOON) {
            // Coming-soon rows reuse the separator layout, but their separate view type keeps them
            // in their own recycling pool.
            return getSeparatorView(item,position,convertView,parent);
        }

        return v;
    }
    /**
     * Caches the views found in a row so rebinding skips findViewById; switchMode is set only by
     * the switch-mode layout, and separator holders keep every field null.
     */
    class MenuHolderView {
        public ImageView icon;
        public TextView title;
        public ImageView switchMode;
        RelativeLayout layout;
    }

    /**
     * Null until a listener is registered; clicks are then ignored.
     */
    onItemClickCallbackListener itemClickListener;
    public interface onItemClickCallbackListener{
        public void onItemClick(int position, MenuSlideItem item);
    }
    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickCallbackListener(onItemClickCallbackListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    /**
     * Maps item names to a fixed icon resource, with case-sensitive exact matches, so "Music"
     * falls through to the item's own icon while "music" gets
     * sourcemanage_sourcehome_003_selected. Every name takes some branch, and the last one returns
     * item.icon.
     */
    private int getIconResource(MenuSlideItem item){
        int iconRes=R.drawable.sourcemanage_sourcehome_003_selected;
        String inputId=item.name;
        // "BaiduWithXiaodu" shares the "music" icon, and "spotify" gets a resource without the
        // _selected suffix.
        if(inputId.equals("favorite"))iconRes=R.drawable.sourcemanage_sourcehome_002_selected;
        else if(inputId.equals("music"))iconRes=R.drawable.sourcemanage_sourcehome_003_selected;
        else if(inputId.equals("search"))iconRes=R.drawable.sourcemanage_sourcehome_001_selected;
        else if(inputId.equals("douban"))iconRes=R.drawable.sourcemanage_sourcehome_007_selected;
        else if(inputId.equals("pandora"))iconRes=R.drawable.sourcemanage_sourcehome_005_selected;
        else if(inputId.equals("TuneIn"))iconRes=R.drawable.sourcemanage_sourcehome_006_selected;
        else if(inputId.equals("Ximalaya"))iconRes=R.drawable.sourcemanage_sourcehome_009_selected;
        else if(inputId.equals("spotify")) iconRes=R.drawable.sourcemanage_spotify_012;
        else if(inputId.equals("light_ctrl")) iconRes=R.drawable.icon_menu_lightctrl_pressed;
        else if(inputId.equals("IHeartRadio"))iconRes=R.drawable.sourcemanage_sourcehome_008_selected;
        else if(inputId.equals("Qingtingfm"))iconRes=R.drawable.sourcemanage_sourcehome_011_selected;
        else if(inputId.equals("tfcard"))iconRes=R.drawable.sourcemanage_home_004_selected;
        else if(inputId.equals("downloaded"))iconRes=R.drawable.sourcemanage_home_005_selected;
        else if(inputId.equals("QQPlayer"))iconRes=R.drawable.sourcemanage_sourcehome_012_selected;
        else if(inputId.equals("TiDal")) iconRes=R.drawable.sourcemanage_sourcehome_013_selected;
        else if(inputId.equals("Rhapsody")) iconRes=R.drawable.sourcemanage_sourcehome_016_selected;
        else if(inputId.equals("Aldi Life Muisk")) iconRes=R.drawable.sourcemanage_sourcehome_aldi_selected;
        else if(inputId.equals("Amazon")) iconRes=R.drawable.sourcemanage_sourcehome_023_selected;
        else if(inputId.equals("Qobuz")) iconRes=R.drawable.sourcemanage_sourcehome_022_selected;
        else if(inputId.equals("add_musice_service")) iconRes=R.drawable.sourcemanage_sourcehome_017_selected;
        else if(inputId.equals("deezer")) iconRes=R.drawable.sourcemanage_sourcehome_024_selected;
        else if(inputId.equals("radiode")) iconRes=R.drawable.sourcemanage_sourcehome_025_selected;
        else if(inputId.equals("baiduvoice")) iconRes=R.drawable.sourcemanage_sourcehome_029_selected;
        else if(inputId.equals("duerosskillsstore")) iconRes=R.drawable.sourcemanage_sourcehome_034_selected;
        else if(inputId.equals("tencent tvs")) iconRes=R.drawable.sourcemanage_sourcehome_030_selected;
        else if(inputId.equals("vTuner")) iconRes=R.drawable.sourcemanage_sourcehome_018_selected;
        else if(inputId.equals("BaiduWithXiaodu")) iconRes=R.drawable.sourcemanage_sourcehome_003_selected;
        else iconRes=item.icon;
        return iconRes;
    }

    /**
     * Only stores the value; rows restyle when the list next calls getView, for example after
     * notifyDataSetChanged. A value outside the item range highlights no row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
