/*
 * Shows the tags of one category as a list. The caller sets a title and a category before the
 * fragment is shown. onCreateView builds and wires the view. Every onResume then requests the
 * category's tags with a loading indicator up, and the callback passes the result to updateItems,
 * which posts the adapter refresh through a Handler. Tapping a tag opens an album list for that
 * category id and tag name, the more button opens the search page, and back pops the stack.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.IXmlyNewCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewFenleiTagListAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

public class FragTabXmlyNewTagList extends FragTabXmlyNewBase implements IInitView {

    /**
     * Both loadTagList and the item click cast this to XmlyNewCategoriesListItem and read
     * categoryId, so it must be set to such an item before the fragment resumes; null throws
     * there.
     */
    private XmlyNewBaseItem category = null;

    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private XmlyNewFenleiTagListAdapter adapter = null;
    private Handler handler = new Handler();

    private Resources resources = null;

    /**
     * Copied into titleView only once, in initView, so setTitle has effect only when called before
     * onCreateView.
     */
    private String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(XmlyNewBaseItem category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in the inherited cview, which initView and the base methods initPageView and
        // initPTRBox read, so this must come before initView.
        cview = inflater.inflate(R.layout.frag_xmly_new_fenlei_detail, null);

        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a page pushed on top, so the tags are
        // requested again each time.
        loadTagList();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView.setText(title);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        // Both pull directions are switched off right after, leaving onResume as the only trigger
        // for a load.
        initPTRBox(cview);
        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);
        emptyLabel.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        // Stays hidden until a fetch ends with no items or with an error.
        emptyLabel.setVisibility(View.GONE);
        adapter = new XmlyNewFenleiTagListAdapter(getActivity());
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain main = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, main, true);
            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The click position indexes the adapter's items directly, and each item is
                    // assumed to be an XmlyNewTagListItem.
                    XmlyNewTagListItem item = (XmlyNewTagListItem) adapter.getItems().get(position);

                    FragTabXmlyNewAlbumList list = new FragTabXmlyNewAlbumList();
                    list.setCategory(((XmlyNewCategoriesListItem)category).categoryId, item.tagName);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, list, true);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     加载分类详情
     */
    private void loadTagList() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("ximalaya_Loading____"));

        XmlyNewHttpRequestAction.fetchTags(((XmlyNewCategoriesListItem)category).categoryId, callback);
    }

    IXmlyNewCallback callback = new IXmlyNewCallback() {
        @Override
        public void onSuccess(List<XmlyNewBaseItem> list) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            updateItems(list);
        }

        @Override
        public void onError(Throwable ex) {
            // Only the indicator and the label change; the adapter keeps its earlier items, so an
            // old list can remain visible under the label.
            WAApplication.instance.showLoading(getActivity(), false, null);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    };

    private void updateItems(final List<XmlyNewBaseItem> items) {
        if (handler != null && adapter != null) {
            // Posted to the Handler made when the fragment was constructed, so the view changes
            // run on that thread; nothing happens if the handler or adapter is null, as before
            // initView.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty result shows the label, yet is still passed to setItems,
                    // replacing the earlier items.
                    if (items != null && items.size() > 0) {
                        emptyLabel.setVisibility(View.GONE);
                    } else {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
