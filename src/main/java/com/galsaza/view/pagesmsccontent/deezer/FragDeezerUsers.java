/*
 * Lists the sections of a Deezer user entry and opens the matching profile, library, followings or
 * followers fragment when a row is tapped. onResume requests userEntry.summary through a
 * UserEntryListener only when userEntry carries no content entries. Both the value returned at
 * once and the callback go to onUserLoaded, which fills DeezerUserInfoAdapter with
 * content.entries. setTitle and setUserEntry must be called before the view is created and
 * resumed.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

/**
 * 用户信息
 */

public class FragDeezerUsers extends FragDeezerBase {
    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private String title = "";
    /**
     * Its summary is the request id. Loads never write content back into it, so onResume checks
     * the content the entry was passed in with.
     */
    private DeezerEntry userEntry = null;
    DeezerUserInfoAdapter userAdapter;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserEntry(DeezerEntry entry) {
        // Replaced only by a non-null entry whose summary differs from the current one; an entry
        // with the same summary is ignored, even if it carries content.
        if (entry != null &&
                (userEntry == null || !userEntry.summary.equals(entry.summary))) {
            this.userEntry = entry;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound once and then reused on later calls.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = cview.findViewById(R.id.vback);
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        this.listView = cview.findViewById(R.id.vlist);
        this.listView.getRefreshableView().setDivider(null);
        userAdapter = new DeezerUserInfoAdapter();
        this.listView.setAdapter(userAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        }
    };

    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        userAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // Both the list and the tapped item must be non-null before the key is read.
                if (entries != null && entries.get(position) != null) {
                    DeezerEntry entry = entries.get(position);

                    // The lowercased key is tested against four patterns in order, and the first
                    // match wins: "user:42" opens the profile, "user.42.library" the library,
                    // "user.42.followings" and "user.42.followers" the follow lists. Keys matching
                    // none do nothing, and each target gets the uppercased title.
                    String key = entry.key.toLowerCase();
                    if (key.matches(".*[u][s][e][r][:][0-9]+.*")) {// 用户信息
                        FragDeezerUserFlow frag = new FragDeezerUserFlow();
                        frag.setTitle(entry.title.toUpperCase());
                        frag.setCurrentEntry(entry);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);

                    } else if (key.matches(".*[u][s][e][r][.][0-9]+[.][l][i][b][r][a][r][y].*")) { // My Collection

                        FragDeezerUserLibrary frag = new FragDeezerUserLibrary();
                        frag.setTitle(entry.title.toUpperCase());
                        frag.setEntry(entry);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);

                    } else if (key.matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][i][n][g][s].*")) { // Following

                        FragDeezerUserFollowing frag = new FragDeezerUserFollowing();
                        frag.setTitle(entry.title.toUpperCase());
                        frag.setEntry(entry);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);

                    } else if (key.matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][e][r][s].*")) { // Followers
                        FragDeezerUserFollower frag = new FragDeezerUserFollower();
                        frag.setTitle(entry.title.toUpperCase());
                        frag.setEntry(entry);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        });
    }

    ;

    public void initUtils() {

    }


    /**
     * Created once, so its retry id stays the summary current at that first creation.
     */
    UserEntryListener userListener = null;
    public void onResume() {
        super.onResume();
        if (userEntry != null &&
                (userEntry.content == null ||
                        userEntry.content.entries == null ||
                        userEntry.content.entries.size() == 0)) {

            String entryId = userEntry.summary;
            if (userListener == null) {
                userListener = new UserEntryListener(entryId);
            }

            showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            // The immediate result goes in with isFailed true, so an empty one keeps the loading
            // message up until the callback arrives.
            DeezerEntry user = DeezerRequestAction.getEntry(entryId, userListener);
            onUserLoaded(user, true);
        }
    }

    /**
     * Non-empty data replaces the adapter's list and hides loading. Empty data hides loading only
     * when isFailed is false, which is the case from the listener.
     */
    private void onUserLoaded(DeezerEntry data, boolean isFailed) {
        if (data != null && data.content != null && data.content.entries != null && data.content.entries.size() != 0) {
            List<DeezerEntry> users = data.content.entries;
            userAdapter.setUsers(users);
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else if (!isFailed) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

    }

    class UserEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        String userId;
        private int failures = 0;

        UserEntryListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onSuccess(DeezerEntry data) {
            if (data != null) {
                failures = 0;
                onUserLoaded(data, false);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Failures 1 to 3 resend the request for the same id. The fourth failure logs, hides
            // loading and asks for user info through the base class.
            failures++;
            if (failures <= 3) {
                DeezerRequestAction.getEntry(userId, this);
            } else {
                LogsUtil.logVerbose("Deezer", "FragDeezerUserInfo中获取userEntry失败超过3次");
                WAApplication.instance.showLoading(getActivity(), false, null);
                requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
            }
        }


    }

    /**
     * Shows each entry's title; a row tap reports its position and the whole list to the click
     * listener held by the base adapter.
     */
    class DeezerUserInfoAdapter extends DeezerBaseAdadpter {

        List<DeezerEntry> users;

        private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);


        public void setUsers(List<DeezerEntry> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView text = null;
            // The row's TextView is kept as the view tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                text = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(text);
            } else {
                text = (TextView) convertView.getTag();
            }
            text.setText(users.get(position).title);
            text.setTextColor(GlobalUIConfig.textColor);
            // A new listener is set on every bind so that it captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (DeezerUserInfoAdapter.this.clickListener != null) {
                        DeezerUserInfoAdapter.this.clickListener.onItemClick(position, users);
                    }
                }
            });
            return convertView;
        }
    }
}
