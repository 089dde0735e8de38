/*
 * Lets the user pick which product to set up in the direct link flow and moves on to the next
 * step. It reads the shared product list from the base class, preselects the first entry, and
 * shows its name and icon. Tapping the name opens a drop-down popup backed by an inner adapter,
 * and that popup marks the current choice with an arrow. Each choice, first or picked, goes
 * through `selectProduct`, which updates the static settings later steps read. View setup runs in
 * a fixed order on first creation only: find views and preselect, attach listeners, apply colours,
 * then set up navigation.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

/**
 * Direct Link device selection.
 *
 * Shows the selected product's icon and name; tapping the name opens a popup list
 * to pick another product, and the Next button moves on to the next link step.
 */
public class FragDirectDeviceList extends FragDirectLinkBase implements IInitView {

    /**
     * Kept across `onCreateView` calls so the inflated layout and its state are reused, not
     * rebuilt, when the fragment's view is recreated.
     */
    View rootView;
    private TextView selectedSpeakerText;
    private Button connectButton;
    private TextView selectHintText;
    private ImageView speakerIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and styling are set up only on the first inflation; later calls return
        // the same cached tree with the user's current selection intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_link_select_speaker, null);
            initView();
            setListeners();
            initStyle();
            setupNavigation(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void refreshData() {
    }

    /**
     * Builds a popup list of all products over the anchor, marking the one whose name matches the
     * anchor's current text. A tapped row updates the name, the icon and the shared selection,
     * then closes the popup.
     */
    private void showDeviceListPopup(View anchor) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_select_speaker, null);
        ListView listView = popupView.findViewById(R.id.vlist);

        DeviceSelectAdapter adapter = new DeviceSelectAdapter(getActivity());
        // The adapter is attached and filled only when there are products; with none, the list
        // stays empty and the popup is sized for zero rows.
        if (productList != null && productList.size() > 0) {
            listView.setAdapter(adapter);
            adapter.setProducts(productList);
            adapter.setSelectedName(selectedSpeakerText.getText().toString());
        }

        // The height is one anchor height per row plus 20 px; for example, a 120 px anchor and 3
        // products give 3 × 120 + 20 = 380 px. The width matches the anchor.
        PopupWindow popupWindow = new PopupWindow(popupView, anchor.getMeasuredWidth(), anchor.getMeasuredHeight() * adapter.getCount() + 20);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset shifts the drop-down up by the anchor's height, so the list covers
        // the anchor instead of opening below it.
        popupWindow.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && adapter.getItem(position) != null) {
                    ProductInfo item = (ProductInfo) adapter.getItem(position);
                    selectedSpeakerText.setText(item.productName);
                    Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, item.productImage);
                    speakerIcon.setImageDrawable(d);
                    // Pushes the tapped position into the base class, so the device name, title,
                    // hint key and WPS flags follow this choice in later steps.
                    selectProduct(position);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Looks up views, sets header and label text, and preselects the first product when the list
     * is not empty. It must run before `initStyle`, which may replace the button text set here.
     */
    public void initView() {
        selectHintText = rootView.findViewById(R.id.select_txt);
        connectButton = rootView.findViewById(R.id.btn_connect_speaker);
        selectedSpeakerText = rootView.findViewById(R.id.tv_select_speaker);
        speakerIcon = rootView.findViewById(R.id.iv_speaker_icon);

        // The back arrow is hidden when the flow was entered from the link loader, which matches
        // `onPrevious`: it only finishes the activity in the other case.
        if (LinkDeviceAddActivity.isFromLinkLoader) {
            setPrevVisible(rootView, false);
        } else {
            setPrevVisible(rootView, true);
        }
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Add_Device"));

        selectHintText.setText(SkinResourcesUtils.resolveString("adddevice_Please_select_your_device"));
        connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));

        // Position 0 is the default selection, so the shared product settings are filled even if
        // the user never opens the popup.
        if (productList != null && productList.size() > 0) {
            ProductInfo item = productList.get(0);
            selectedSpeakerText.setText(item.productName);
            Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, item.productImage);
            speakerIcon.setImageDrawable(d);
            selectProduct(0);
        }
    }

    public void setListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        // The selected-name text view itself acts as the drop-down trigger and is also the popup's
        // anchor.
        selectedSpeakerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceListPopup(selectedSpeakerText);
            }
        });
    }

    public void initStyle() {
        applyColors();
    }

    /**
     * Tints the button background with a state list built from the normal and pressed colours.
     * When theme colours are off, the button label is replaced with the connect-speaker string,
     * overriding the "Next" text that `initView` set earlier.
     */
    private void applyColors() {
        applyTheme(rootView);
        connectButton.setTextColor(GlobalUIConfig.btnTextColor);
        Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList colorList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorList);
        connectButton.setBackground(drawable);
        if (AppConfig.useThemeColors) {
            applySpeakerColors();
        } else {
            connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Connect_Speaker"));
        }
    }

    private void applySpeakerColors() {
        if (selectedSpeakerText != null) {
            selectedSpeakerText.setTextColor(GlobalUIConfig.btnTextColor);
            selectedSpeakerText.setBackgroundColor(GlobalUIConfig.btnNormalColor);
        }
        if (selectHintText != null) {
            selectHintText.setTextColor(GlobalUIConfig.highlightTextColor);
        }
    }

    /**
     * Closes the whole add-device activity only when not entered from the link loader; in that
     * case the back arrow is hidden anyway.
     */
    @Override
    public void onPrevious() {
        super.onPrevious();
        if (!LinkDeviceAddActivity.isFromLinkLoader) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Always advances to the `LINK_DIRECT_SELECT_DEVICE` step, and only when attached to a
     * `LinkDeviceAddActivity`.
     */
    @Override
    public void onNext() {
        super.onNext();
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
        }
    }

    /**
     * Backs the popup list. Rows show each product's name, and the arrow icon is visible only on
     * the row whose name equals `selectedName`.
     */
    private class DeviceSelectAdapter extends BaseAdapter {
        private Context context;
        private List<ProductInfo> products;
        private String selectedName = "";

        public DeviceSelectAdapter(Context c) {
            super();
            this.context = c;
        }

        /**
         * Comparison is by exact name string, so two products with the same name would both show
         * the arrow.
         */
        public void setSelectedName(String name) {
            this.selectedName = name;
        }

        public void setProducts(List<ProductInfo> items) {
            products = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return products == null ? 0 : products.size();
        }

        @Override
        public Object getItem(int position) {
            // When no list has been set, an empty string is returned instead of a product.
            return products == null ? "" : products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceSelectHolder vHolder;
            if (convertView == null) {
                // Uses the view-holder pattern: new rows are inflated once and tagged with their
                // holder, and recycled rows reuse the tag to skip `findViewById`.
                convertView = LayoutInflater.from(context).inflate(R.layout.select_speaker_item, null);
                vHolder = new DeviceSelectHolder();
                vHolder.nameText = convertView.findViewById(R.id.tv_name);
                vHolder.arrowIcon = convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(vHolder);
            } else {
                vHolder = (DeviceSelectHolder) convertView.getTag();
            }

            String name = products.get(position).productName;
            vHolder.nameText.setText(name);
            vHolder.arrowIcon.setBackgroundResource(R.drawable.global_choice_an);
            // Visibility is set on every bind because rows are recycled; `INVISIBLE` keeps the
            // arrow's space, so names stay aligned.
            vHolder.arrowIcon.setVisibility(name.equals(selectedName) ? View.VISIBLE : View.INVISIBLE);

            if (AppConfig.useThemeColors) {
                convertView.setBackgroundColor(GlobalUIConfig.btnNormalColor);
                vHolder.nameText.setTextColor(GlobalUIConfig.btnTextColor);
            }

            return convertView;
        }

        class DeviceSelectHolder {
            TextView nameText;
            ImageView arrowIcon;
        }
    }
}
