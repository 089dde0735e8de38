/*
 * Shows alias names as radio-style rows; selectItem leaves exactly one accepted name checked.
 * Check state lives in checkedStates keyed by name, not by position: getView reads it for each
 * row, and selectItem rewrites it before refreshing the list. Names in disabledItems cannot be
 * chosen, because their radio is disabled and selecting them reports onItemUnchecked instead. Row
 * 0 never shows a radio. Theme flags in AppConfig decide row colors and text size each time a row
 * is bound.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceAddAliasAdapter extends BaseAdapter {

    Context context;
    Vector<String> names = new Vector<String>();
    List<String> disabledItems = new ArrayList<String>();
    /**
     * Keyed by name, so two rows with the same name share one checked state. Every name shown
     * after row 0 needs an entry here, because getView unboxes the stored Boolean directly.
     */
    Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    ICheckChangedListener listener;
    private boolean useWhiteText = false;
    int choiceIconRes = R.drawable.devicemanage_devicerename_003;
    int defaultIconRes = R.drawable.devicemanage_devicerename_002_default;
    final int baseIconRes = R.drawable.devicemanage_devicerename_002;

    public void setUseWhiteText(boolean useWhiteText) {
        this.useWhiteText = useWhiteText;
    }


    public DeviceAddAliasAdapter(Context context) {
        this.context = context;
        // Checked rows use this icon rather than the field's initial value.
        choiceIconRes = R.drawable.global_choice_an;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the name; callers reach the names through getNames.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        HolderView hv;
        String name = names.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_alias_new, null);
            hv = new HolderView();
            hv.nameText = (TextView) convertView.findViewById(R.id.vdevalias);
            hv.radio = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
            hv.row = convertView;
            convertView.setTag(hv);
            FontManager.applyFont((ViewGroup) convertView);
        } else {
            hv = (HolderView) convertView.getTag();
        }

        hv.nameText.setText(name);
        // Each theme branch sets the background and text color explicitly, so a recycled row takes
        // only the current theme's look.
        if (AppConfig.isTintTheme) {
            hv.row.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            hv.nameText.setTextColor(GlobalUIConfig.themeTextColor);
        } else if (AppConfig.isLargeFontTheme) {
            hv.row.setBackgroundColor(0);
            hv.nameText.setTextColor(GlobalUIConfig.normalTextColor);
            hv.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
        } else {
            hv.row.setBackgroundColor(0);
            hv.nameText.setTextColor(context.getResources().getColor(useWhiteText ? R.color.white : R.color.black));
        }
        // The first row hides its radio and gets no click listener, so a tap can never select it.
        if (position == 0) {
            hv.radio.setButtonDrawable(null);
            hv.radio.setVisibility(View.INVISIBLE);
        } else {
            hv.radio.setVisibility(View.VISIBLE);
            hv.radio.setEnabled(true);
            if (disabledItems != null) {
                for (String disabled : disabledItems) {
                    if (names.get(position).equals(disabled)) {
                        // The radio is re-enabled above for every row, so only a disabled name
                        // leaves a recycled row disabled.
                        hv.radio.setEnabled(false);
                        hv.radio.setButtonDrawable(new ColorDrawable());
                        break;
                    }
                }
            }
            // A checked row gets choiceIconRes tinted with highlightColor. An unchecked row gets
            // an empty ColorDrawable, which leaves the radio with no visible button.
            boolean checked = checkedStates.get(name);
            hv.radio.setChecked(checked);
            if (checked) {
                Drawable drawable = context.getResources().getDrawable(choiceIconRes);
                if (AppConfig.isLargeFontTheme) {
                    if (drawable != null) {
                        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.highlightColor);
                    } else {
                        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.highlightColor);
                    }
                } else {
                    if (drawable != null) {
                        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.highlightColor);
                    } else {
                        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.highlightColor);
                    }
                }

                if (drawable != null) {
                    hv.radio.setButtonDrawable(drawable);
                }

                // setButtonTintList exists only from API 21 onward, hence the version check; on
                // older devices the tinted drawable alone marks the choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (AppConfig.isTintTheme) {
                        hv.radio.setButtonTintList(SkinResourcesUtils.createColorStateList(GlobalUIConfig.accentColor, GlobalUIConfig.inactiveColor));
                    }
                }
            } else {
                hv.radio.setButtonDrawable(new ColorDrawable());
            }
            // Taps go through selectItem rather than the RadioButton's own toggle, so the
            // single-choice rule and the listener callbacks are handled in one place.
            hv.radio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
        }

        return convertView;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(Vector<String> names) {
        this.names = names;
    }

    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    /**
     * Reports the outcome of selectItem: onItemChecked for an accepted choice, and onItemUnchecked
     * when a disabled name is selected.
     */
    public interface ICheckChangedListener {
        void onItemChecked(int position, String name);

        void onItemUnchecked(int position, String name);
    }

    class HolderView {
        TextView nameText;
        RadioButton radio;
        View row;
    }

    public void setDisabledItems(List<String> disabledItems) {
        this.disabledItems = disabledItems;
    }

    /**
     * Select an item in list and notify listener
     *
     * @param position
     */
    public void selectItem(int position) {
        // A disabled name returns before any state changes, and the listener gets onItemUnchecked
        // with that name so the caller can react to the refused choice.
        if (disabledItems != null) {
            for (String disabled : disabledItems) {
                if (names.get(position).equals(disabled)) {
                    if (listener != null) {
                        listener.onItemUnchecked(position, disabled);
                    }
                    return;
                }
            }
        }

        // select one item only
        for (int i = 0; i < checkedStates.size(); i++) {
            if (i < names.size()) {
                checkedStates.put(names.get(i), false);
            }
        }
        // When position is past the end, the clearing above still applies, but no name is checked,
        // the list is not redrawn and the listener hears nothing.
        if (position < names.size()) {
            String name = names.get(position);
            checkedStates.put(name, true);
            // The redraw is requested before the callback, so the adapter's state already reflects
            // the new choice when the listener fires.
            notifyDataSetChanged();

            if (listener != null) {
                listener.onItemChecked(position, name);
            }
        }
    }

    public void setCheckChangedListener(ICheckChangedListener listener) {
        this.listener = listener;
    }

}
