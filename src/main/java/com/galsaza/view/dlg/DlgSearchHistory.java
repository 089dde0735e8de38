/*
 * Shows a popup of saved search keywords for one source type and lets the user type a new search
 * or pick, delete or clear entries. The chosen keyword is reported through
 * OnHistoryItemClickListener. historyList, adapter and the clear-all footer TextView are state
 * shared by the constructor setup, the click listeners, the message handler and dismiss.
 * footerShown records whether the footer is attached. Selection paths end in onItemSelected, which
 * closes the popup and then notifies the listener. dismiss reloads stored history into the adapter
 * before closing, so the next show reflects what was saved, updated or deleted.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.SearchHistoryAction;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MenuSearchHistoryAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.utils.InputerChecker;
import com.galsaza.view.custom_view.SearchView;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer callbacks forward only SkinInstaller.SkinMessageObject payloads to onSkinChanged; other
 * payloads are ignored.
 */
public class DlgSearchHistory extends PopupWindow implements ISkinUpdateWisound, IInitView, Observer {
    Context context;
    private View contentView = null;
    private ListView historyList = null;
    private Button backButton = null;
    private SearchView searchView;

    /**
     * Every add or remove of clearAllFooter updates this flag, and the handler and dismiss check
     * it before adding, so the footer is never added twice.
     */
    private boolean footerShown = false;
    private Resources resources = null;
    /**
     * History type key passed to every load, save and clear through historyAction, and stamped as
     * source on items created here.
     */
    private String searchSource = null;
    private MenuSearchHistoryAdapter adapter = null;
    SearchHistoryAction historyAction = new SearchHistoryAction();
    TextView clearAllFooter;
    OnHistoryItemClickListener itemClickListener;
    // what 1: keyword list as JSON in msg.obj; what 2: reload the saved history
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the popup is hidden are dropped, so a late message never
            // swaps the adapter of a closed list.
            if (historyList != null && context != null) {
                if (!isShowing())
                    return;
                switch (msg.what) {
                    case 1:
                        // Case 1 runs only for the "ttpod_search" source and expects a JSON object
                        // with a "data" array of strings. Each string becomes an item stamped with
                        // the current time and this source, so {"data":["a","b"]} yields two rows.
                        // The adapter is built with true as its third argument, unlike the false
                        // used for stored history.
                        if ("ttpod_search".equals(getSearchSource())) {
                            try {
                                JSONObject jso = new JSONObject((String) msg.obj);
                                if (null != jso) {
                                    JSONArray jsoData = jso.getJSONArray("data");
                                    if (jsoData != null) {
                                        // Both the empty and non-empty branches replace the
                                        // adapter and detach the footer, so clear-all is not
                                        // offered for this keyword list.
                                        if (jsoData.length() <= 0) {
                                            List<SearchHistoryItem> searchList = new ArrayList<SearchHistoryItem>();
                                            adapter = new MenuSearchHistoryAdapter(context, searchList, true);
                                            historyList.setAdapter(adapter);
                                            historyList.removeFooterView(clearAllFooter);
                                            footerShown = false;
                                        } else {
                                            List<SearchHistoryItem> searchList = new ArrayList<SearchHistoryItem>();
                                            for (int i = 0; i < jsoData.length(); i++) {
                                                SearchHistoryItem item = new SearchHistoryItem();
                                                item.keyword = jsoData.getString(i);
                                                item.time = System.currentTimeMillis();
                                                item.source = getSearchSource();
                                                searchList.add(item);
                                            }
                                            adapter = new MenuSearchHistoryAdapter(context, searchList, true);
                                            historyList.setAdapter(adapter);
                                            historyList.removeFooterView(clearAllFooter);
                                            footerShown = false;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed string is only logged, and the list keeps its
                                // previous adapter.
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // Case 2 rebuilds the adapter from storage. setAdapter replaces the
                        // adapter that bindSlots wired, so the delete listener must be attached
                        // again below.
                        List<SearchHistoryItem> list = historyAction.getHistoryByType(getSearchSource());
                        if (list != null) {
                            adapter = new MenuSearchHistoryAdapter(context, list, false);
                            historyList.setAdapter(adapter);

                            if (adapter.getHistoryItems().size() == 0) {
                                historyList.removeFooterView(clearAllFooter);
                                footerShown = false;
                            } else {
                                if (!footerShown) {
                                    historyList.addFooterView(clearAllFooter);
                                    footerShown = true;
                                }
                            }

                            adapter.setDeleteListener(new MenuSearchHistoryAdapter.IDelMenuItemAdapterListener() {

                                @Override
                                public void onDeleteItem(int position, List<SearchHistoryItem> list) {
                                    // Storage is updated before the in-memory list. Removing the
                                    // last row detaches the footer.
                                    SearchHistoryItem item = list.get(position);
                                    historyAction.deleteHistory(item);
                                    list.remove(position);
                                    adapter.notifyDataSetChanged();
                                    if (adapter.getHistoryItems().size() == 0) {
                                        historyList.removeFooterView(clearAllFooter);
                                        footerShown = false;
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Order matters. initView creates the adapter and the footer that bindSlots and initUtils
     * use.
     */
    public DlgSearchHistory(Context context, String sourceType) {
        super(context);
        setSearchSource(sourceType);
        this.context = context;

        // Inflated with no parent; width and height come from the PopupWindow settings that
        // follow.
        contentView = LayoutInflater.from(context).inflate(R.layout.frag_menu_search_history, null);
        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        // A non-null background (here transparent) is what lets PopupWindow close on outside
        // touches. Focus lets the search field take keyboard input.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.dlg_favorite_anim_style);
        initView();
        bindSlots();
        initUtils();
    }

    public String getSearchSource() {
        return searchSource;
    }

    private void setSearchSource(String sourceType) {
        this.searchSource = sourceType;
    }

    @Override
    public void initView() {
        // Dimensions are read from the application's Resources, while the footer text size below
        // uses the popup's context.
        resources = WAApplication.instance.getResources();
        historyList = (ListView) contentView.findViewById(R.id.listhistory);
        backButton = (Button) contentView.findViewById(R.id.vback);
        searchView = (SearchView) contentView.findViewById(R.id.vsearch_view);
        searchView.setParentContext(this);
        backButton.setBackgroundResource(0);
        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        searchView.setVisibility(View.VISIBLE);
        clearAllFooter = new TextView(context);
        FontUtil.setTextWithStyle(clearAllFooter, SkinResourcesUtils.resolveString("search_Remove_all_history"),
                0);
        clearAllFooter.setPadding(15, 15, 15, 15);
        clearAllFooter.setHeight((int) resources.getDimension(R.dimen.width_50));
        clearAllFooter.setGravity(Gravity.CENTER);
        clearAllFooter.setTextColor(GlobalUIConfig.textColor);
        clearAllFooter.setBackgroundResource(R.drawable.select_playing_item_bg);
        clearAllFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.font_18));

        // The list is used without a null check here, unlike in handler case 2, so this setup
        // relies on a non-null result.
        List<SearchHistoryItem> list = historyAction.getHistoryByType(getSearchSource());
        adapter = new MenuSearchHistoryAdapter(context, list, false);
        historyList.setAdapter(adapter);
        if (list.size() > 0) {
            historyList.addFooterView(clearAllFooter);
            footerShown = true;
        }
        // From the constructor footerShown starts false, so this branch matters only if initView
        // is called again on an already populated list.
        if (list.size() == 0 && footerShown) {
            historyList.removeFooterView(clearAllFooter);
            footerShown = false;

        }
    }

    @Override
    public void bindSlots() {
        // This listener binds only to the adapter created in initView. Later adapters get their
        // own listener from the handler, or none at all in case 1.
        adapter.setDeleteListener(new MenuSearchHistoryAdapter.IDelMenuItemAdapterListener() {

            @Override
            public void onDeleteItem(int position, List<SearchHistoryItem> list) {
                SearchHistoryItem item = list.get(position);
                historyAction.deleteHistory(item);
                list.remove(position);
                adapter.notifyDataSetChanged();
                if (adapter.getHistoryItems().size() == 0) {
                    historyList.removeFooterView(clearAllFooter);
                    footerShown = false;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                SearchHistoryItem item;

                // The footer row is recognised by view identity. Clear-all wipes this source in
                // storage, empties the adapter's list and detaches the footer.
                if (view == clearAllFooter) {
                    historyAction.clearHistoryByType(getSearchSource());
                    adapter.getHistoryItems().clear();
                    adapter.notifyDataSetChanged();
                    historyList.removeFooterView(clearAllFooter);
                    footerShown = false;

                } else {
                    // Positions index straight into the adapter's list; the footer is the only
                    // extra row and it sits after the items. An item from a deletable adapter is
                    // saved as a new entry. Otherwise the existing entry gets a fresh time and
                    // this source, and is updated in place.
                    if (adapter.isDeletable()) {
                        item = adapter.getHistoryItems().get(position);
                        historyAction.saveHistory(item);
                    } else {
                        item = adapter.getHistoryItems().get(position);
                        item.time = System.currentTimeMillis();
                        item.source = getSearchSource();
                        historyAction.updateHistoryDate(item);

                    }

                    // The keyword is placed in the field before onItemSelected dismisses the popup
                    // and notifies the listener.
                    searchView.setInputText(item.keyword);
                    searchView.hideSoftKeyboard();
                    onItemSelected(item);
                }
            }
        });

        searchView.setSearchListener(new SearchView.ISearchListener() {

            @Override
            public void onSearch(String key) {
                // Null or blank input shows a prompt toast only when the colour theme is off.
                // Valid input is trimmed before saving, so "  rock " is stored and reported as
                // "rock".
                if (key != null && key.trim().length() != 0) {
                    // Over-long input stops here: nothing is saved and the keyboard stays open.
                    if (!InputerChecker.isNotBlankWithinLimit(key)) {
                        DlgToast.showToast(SkinResourcesUtils.resolveString("mymusic_The_length_of_name_is_too_long"));
                        return;
                    }
                    searchView.hideSoftKeyboard();

                    SearchHistoryItem itemSearch = new SearchHistoryItem();
                    itemSearch.keyword = key.trim();
                    itemSearch.time = System.currentTimeMillis();
                    itemSearch.source = getSearchSource();
                    historyAction.saveHistory(itemSearch);
                    onItemSelected(itemSearch);
                } else {

                    if (!AppConfig.useColorTheme)
                        DlgToast.showToast(SkinResourcesUtils.resolveString("search_Please_enter_a_key"));
                }
            }
        });

        // Cancel behaves like the back button: hide the keyboard, then dismiss, which resyncs the
        // list.
        searchView.setCancelListener(new SearchView.ICancelListener() {

            @Override
            public void onCancel() {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
    }

    @Override
    public void initUtils() {

        // Runs last because updateHeaderStyle resizes clearAllFooter, which initView creates.
        updateHeaderStyle();
    }

    private void updateHeaderStyle() {
        RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.vheader);
        // Both branches set the same content background. The colour theme also tints the header
        // and re-applies the footer text size using the float dimension.
        if (AppConfig.useColorTheme) {
            rl.setBackgroundColor(GlobalUIConfig.headerColor);
            contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            clearAllFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.font_18));
        } else {
            rl.setBackgroundResource(R.drawable.icon_mymusic_top_bg);
            contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }

    }

    public String getInputText() {
        // Returns an empty string if the search view was not found.
        return searchView == null ? "" : searchView.getInputText();
    }

    public void show(View v) {
        // Centres the popup over the given view's window. The input is cleared on each show, so
        // text typed before the last close does not carry over.
        showAtLocation(v, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");

    }

    @Override
    public void dismiss() {
        // Reloads stored history into the current adapter's own list in place, whichever adapter
        // is active, including one built from a handler keyword list. The footer is then matched
        // to the new size before the window closes.
        List<SearchHistoryItem> list = historyAction.getHistoryByType(getSearchSource());
        adapter.getHistoryItems().clear();
        adapter.getHistoryItems().addAll(list);

        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            historyList.removeFooterView(clearAllFooter);
            footerShown = false;
        } else {
            if (!footerShown) {
                historyList.addFooterView(clearAllFooter);
                footerShown = true;
            }
        }
        super.dismiss();
    }

    private void onItemSelected(SearchHistoryItem item) {
        // dismiss runs first, so the listener sees a closed popup whose list already holds the
        // reloaded history.
        dismiss();
        if (itemClickListener != null)
            itemClickListener.onHistoryItemSelected(item);
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setEditHint(String hintStr) {
        searchView.setEditTextHinterStr(hintStr);
    }

    public void setLastSearchText(String lastText) {
        searchView.setLastSearchText(lastText);
    }

    public interface OnHistoryItemClickListener {
        void onHistoryItemSelected(SearchHistoryItem item);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof SkinInstaller.SkinMessageObject) {
            onSkinChanged();
        }
    }

    @Override
    public void onSkinChanged() {
    }

}
