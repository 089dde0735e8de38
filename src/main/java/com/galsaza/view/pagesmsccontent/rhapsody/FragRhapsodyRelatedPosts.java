/*
 * Shows a list of related posts, with back and more buttons, and opens a post's detail fragment
 * when its row is tapped. onCreateView inflates and wires the view once per instance through
 * initView, bindSlots and initUtils. The posts given to setPosts reach the adapter in
 * onActivityCreated. Row clicks read that same posts field, so rows and click targets line up only
 * while the list is unchanged.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.RhapsodyPostsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragRhapsodyRelatedPosts extends FragRhapsodyBase implements IInitView {
    RhapsodyPostsAdapter adapter;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * This list feeds both the adapter and row clicks. Null or empty leaves the list blank and
     * makes clicks do nothing.
     */
    private List<Posts> posts = null;
    View header;

    public void setPosts(List<Posts> myPoList) {
        this.posts = myPoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and listener binding happen only on the first call
        // for this instance.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Related_Posts").toUpperCase());
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new RhapsodyPostsAdapter(this);
        listView.setAdapter(adapter);
        // A transparent divider with zero height removes any visible separator between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);

    }

    @Override
    public void bindSlots() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (posts == null || posts.size() == 0) {
                    return;
                }

                // the pull-to-refresh list counts its header as the first row
                int index = position - 1;
                // With three posts, positions 1 to 3 map to indices 0 to 2. Position 0 gives -1,
                // and any position past the last post is ignored.
                if (index < 0 || index >= posts.size()) return;
                Posts mPost = posts.get(index);

                FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
                // The detail fragment receives the Posts object taken from this fragment's own
                // list.
                frag.setPost(mPost);

                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    private void applyPullToRefreshMode() {
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyPullToRefreshMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapter built in initView already exists. An empty
        // or null list skips setPosts and leaves the adapter as constructed.
        if (posts != null && posts.size() > 0) {
            adapter.setPosts(posts);
        }
    }

    /**
     * Back pops the stack through FragTabUtils. More opens a new search fragment in R.id.vfrag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        }
    };
}
