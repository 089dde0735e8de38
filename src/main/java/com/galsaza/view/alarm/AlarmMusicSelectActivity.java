/*
 * Shows the music-source screen used to pick what an alarm plays, chosen by the launching intent's
 * "MusicSourceType" extra. The screen is the browse or login fragment for that source, placed into
 * R.id.vfrag. If the intent has no such extra, the activity closes at once. The static
 * sourceSelected flag is raised once a source type arrives and is cleared in onDestroy.
 * applyAlarmContext passes the chosen item to AlbumMetadataUpdater and closes the screen.
 * clearBackStack empties the fragment back stack.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class AlarmMusicSelectActivity extends FragmentActivity implements IInitView {

    // true while a music source is being picked for an alarm
    public static boolean sourceSelected = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(com.galsaza.R.layout.frag_alarm_activity);
        // openMusicSource may call finish(), yet onCreate still goes on to initView and initUtils;
        // both are empty here, so nothing depends on the screen having stayed open.
        openMusicSource();
        this.initView();
        this.initUtils();
    }


    public void openMusicSource() {


        Intent intent = getIntent();
        // A missing "hasLogin" extra counts as logged out, so iHeartRadio, Rhapsody and Douban
        // open their index or login fragments instead of their content fragments.
        final boolean islogin = intent.getBooleanExtra("hasLogin", false);
        if (intent.hasExtra("MusicSourceType")) {
            // The flag is set before the type is matched, so an unknown type (for example
            // "Spotify") leaves it true with no fragment shown and the activity still open.
            sourceSelected = true;
            String selectedMusicSourceType = intent.getStringExtra("MusicSourceType");

            // The type match is an exact, case-sensitive string comparison, so "tunein" matches no
            // branch.
            if (selectedMusicSourceType.equals("iHeartRadio")) {
                if (islogin) {
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new NFragPrivateMainContent(), false);
                } else {
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new NFragTabIndexPage(), false);
                }
            } else if (selectedMusicSourceType.equals("Rhapsody")) {
                // This static mode on FragRhapsodyBase is set before either Rhapsody fragment is
                // created, so both branches see it.
                FragRhapsodyBase.setRhapsodyMode(true);
                if (islogin) {
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragRhapsodyMainContent(), false);
                } else {
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragRhapsodyLogin(), false);
                }
            } else if (selectedMusicSourceType.equals("TuneIn")) {
                FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragTabRadioTuneMain(), false);
            } else if (selectedMusicSourceType.equals("Qingtingfm")) {
                FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragQingTingFMMain(), false);
            } else if (selectedMusicSourceType.equals("Douban")) {

                if (islogin) {
                    // The logged-in Douban path rebuilds the channel item from five string extras;
                    // any extra that is absent leaves its field null on the item passed to the
                    // fragment.
                    SourceItemDouban item = new SourceItemDouban();
                    item.markSearch = intent.getStringExtra("MarkSearch");
                    item.name = intent.getStringExtra("Name");
                    item.icon = intent.getStringExtra("Icon");
                    item.loginUsername = intent.getStringExtra("Login_username");
                    item.loginPassword = intent.getStringExtra("Login_password");
                    FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
                    frag.setSelectedItem(item);
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, frag, false);
                } else {
                    FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragTabDoubanLogin(), false);
                }

            } else if (selectedMusicSourceType.equals("Tidal")) {
                // This static flag on FragTidalInit is raised before the fragment is attached, so
                // it is already set when that fragment starts.
                FragTidalInit.pendingLoginRefresh = true;
                FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragTidalInit(), false);

            } else if (selectedMusicSourceType.equals("Ximalaya")) {
                FragTabUtils.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragTabXmlyNewMain(), false);
            }
        } else {
            // Without a source type there is nothing to show, so the activity closes instead of
            // staying open with an empty container.
            this.finish();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initUtils() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowering the static flag here means code that checks sourceSelected after this screen is
        // destroyed sees false.
        sourceSelected = false;
    }

    public void applyAlarmContext(AlarmContextItem contextItem) {

        // AlarmSettingMainActivity observes this same updater and keeps any AlarmContextItem it is
        // notified with. The activity is finished only after the call, so the context is handed
        // over before the screen goes away.
        AlbumMetadataUpdater.getInstance().alarmContextChanged(contextItem);
        this.finish();

    }


    /**
     * The first loop pops entries synchronously until the stack is empty or a pop throws. The
     * second loop therefore only has work after such an exception. It reads the count once and
     * queues that many asynchronous popBackStack calls, stopping early if one throws.
     */
    public synchronized void clearBackStack() {
        final FragmentManager manager = this.getSupportFragmentManager();
        if (manager != null) {
            while (manager != null && manager.getBackStackEntryCount() > 0) {
                try {
                    manager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            for (int i = manager.getBackStackEntryCount(); i > 0; i--) {
                try {
                    manager.popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }


}
