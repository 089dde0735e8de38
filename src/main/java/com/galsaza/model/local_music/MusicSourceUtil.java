/*
 * Keeps one static comma-separated list of music source codes and turns it into settings items,
 * slide-menu entries and alarm sources. The static block builds the list once at class load from
 * GlobalConstant switches, fixed removals and the current device's stream capabilities, and it
 * also sets the per-source default flags. Each source's on/off state is read from private
 * SharedPreferences keyed by its code, and the flags serve as the default until saveSourceStates
 * writes a value. getMenuItems goes through getSourceItems, keeps only the enabled sources and
 * records whether every listed source was enabled.
 */
package com.galsaza.model.local_music;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.alarm.bean.ItemAlarmSource;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * MusicSourceUtil。External module management
 * 
 *
 */
public class MusicSourceUtil {
    /**
     * Comma-separated source codes such as "TI,HR,SP". Every public method except
     * getDefaultSources reads it, and only class loading rewrites it, directly or through
     * removeSource and buildSourceList.
     */
    private static String sourceList = null;
    private static String openStatusPrefsKey = "music_open_status_sp";
    private static String openStatusPrefsKeyCn = "music_open_status_sp_cn";
    /**
     * Preferences file holding one boolean per source code; isSourceOpen and saveSourceStates both
     * use it, so reads see what was saved.
     */
    private static String prefsName = openStatusPrefsKey;
    /**
     * Set true at the end of class loading, then overwritten on each getMenuItems call with
     * whether all listed sources were enabled.
     */
    private static boolean allSourcesEnabled = false;
    /**
     * Per-source defaults returned by isSourceFlagEnabled when no preference has been saved for
     * that code; enableAllSources and disableAllSources set all of them together.
     */
    private static boolean pandoraEnabled = false;
    private static boolean tuneInEnabled = false;
    private static boolean doubanEnabled = false;
    private static boolean iHeartRadioEnabled = false;
    private static boolean ximalayaEnabled = false;
    private static boolean spotifyEnabled = false;
    private static boolean qingtingEnabled = false;
    private static boolean qqMusicEnabled = false;
    private static boolean tidalEnabled = false;
    private static boolean vTunerEnabled = false;
    private static boolean napsterEnabled = false;
    private static boolean aldiEnabled = false;
    private static boolean qobuzEnabled = false;
    private static boolean radioNetEnabled = false;
    private static boolean deezerEnabled = false;

    // default enabled sources list:PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALM,QBZ,RN,DZ
    static {
        // Starts from all fifteen codes; the steps below run in order and each can shrink or
        // replace the list, so later steps win.
        sourceList = "PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALM,QBZ,RN,DZ";
        if (UserPhoneInfo.isChineseSimplified()) {
        }
        // Pandora (21) and vTuner (101) are dropped here, which leaves
        // "TI,DB,HR,XM,SP,QT,QQ,TD,NPT,ALM,QBZ,RN,DZ".
        removeSource(21);
        removeSource(101);

        // ALM (31) stays only when GlobalConstant.aldiEnabled is set.
        if (!GlobalConstant.aldiEnabled) {
            removeSource(31);
        }
        
        // Flags are set to true before the switches below, so allSourcesClosedByDefault, checked
        // last, overrides both this and allSourcesOpenByDefault.
        enableAllSources();
        
        // Removes DB, XM, QT and QQ from the list only; their flags keep the values set above.
        if (GlobalConstant.hideChinaSources) {
            removeSource(11);
            removeSource(15);
            removeSource(14);
            removeSource(3);
        }
        if (GlobalConstant.allSourcesOpenByDefault) {
            enableAllSources();
        }
        if (GlobalConstant.allSourcesClosedByDefault) {
            disableAllSources();
        }
        
        // isSourceListConfigured tests a fixed string, so this branch replaces everything built so
        // far with "TI,HR,SP,TD,NPT,ALX". ALX has no case in createSourceItem, so no item is built
        // for it.
        if (isSourceListConfigured()) {
            sourceList = "TI,HR,SP,TD,NPT,ALX";
        }
        
        // Replaces the list wholesale with buildSourceList, so codes removed above, even PD and
        // VT, come back if the current device supports them.
        if (GlobalConstant.filterSourcesByDevice) {
            sourceList = buildSourceList();
        }
        allSourcesEnabled = true;
    }
    
    // Builds the source list from the sources supported by the current device.
    private static String buildSourceList() {
        // The order of this array fixes the order of codes in the result; 31 is not in it, so this
        // path never yields ALM.
        int[] models = new int[] { 21, 16, 11, 17, 15, 22, 14, 3, 18, 101, 23, 27, 29, 28 };

        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < models.length; i++) {
            if(!isSourceSupported(models[i])){
                continue;
            }
            String t = getSourceCode(models[i]);
            sb.append(t + ",");
        }
        
        // Drops the trailing comma: if only 16 and 22 are supported, "TI,SP," becomes "TI,SP". If
        // nothing is supported the result is empty, and getSourceItems then returns null.
        String ret = sb.toString();
        if (ret.endsWith(",")) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }
    
    /**
     * Returns true when there is no current device, so device filtering then keeps all fourteen
     * codes. Otherwise it builds a MenuBar from capability, plmSupport and a stream value and
     * takes the answer from hasHighFeature. streamsAll is used unless it is -1, in which case
     * streams is used.
     */
    public static boolean isSourceSupported(int model) {
        DeviceItem deviceIt = WAApplication.instance.currentDevice;
        boolean supported = true;
        if (deviceIt != null) {
            int product = deviceIt.deviceProperty.streams;
            int hostPro = deviceIt.deviceProperty.plmSupport;
            int projectId = deviceIt.deviceProperty.capability;
            if (deviceIt.deviceProperty.streamsAll != -1) {
                if (!MenuBarConstantsImpl.hasHighFeature(new MenuBar(projectId, hostPro, deviceIt.deviceProperty.streamsAll), model)) {
                    supported = false;
                }
            }else if (!MenuBarConstantsImpl.hasHighFeature(new MenuBar(projectId, hostPro, product), model)) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * 从sourceList中删除指定的source.
     * @param source
     */
    private static void removeSource(int source) {
        // Non-positive ids are ignored. An unknown positive id maps to an empty code, so only the
        // edge commas are trimmed.
        if (source <= 0) {
            return;
        }

        String lst = sourceList;
        if (TextUtils.isEmpty(lst.trim())) {
            return;
        }

        String sourceName = getSourceCode(source);
        if (!TextUtils.isEmpty(sourceName)) {
            // Removing a code leaves a double comma mid-list, which is collapsed, or an edge
            // comma, which is trimmed below. For example, "PD,TI,DB" minus TI gives "PD,,DB" and
            // then "PD,DB"; minus PD gives ",TI,DB" and then "TI,DB".
            lst = lst.replaceAll(sourceName, "").replaceAll(",,", ",");
        }

        if (lst.startsWith(",")) {
            lst = lst.substring(1, lst.length());
        }

        if (lst.endsWith(",")) {
            lst = lst.substring(0, lst.length() - 1);
        }
        sourceList = lst;
    }

    private static void enableAllSources() {
        pandoraEnabled = 
                tuneInEnabled = iHeartRadioEnabled = ximalayaEnabled = 
                spotifyEnabled = qingtingEnabled = qqMusicEnabled = 
                tidalEnabled = vTunerEnabled = napsterEnabled = 
                aldiEnabled = qobuzEnabled = radioNetEnabled = 
                deezerEnabled = doubanEnabled = true;
    }

    private static void disableAllSources() {
        pandoraEnabled = tuneInEnabled = iHeartRadioEnabled = ximalayaEnabled = spotifyEnabled = qingtingEnabled = qqMusicEnabled = tidalEnabled = vTunerEnabled = napsterEnabled = aldiEnabled = qobuzEnabled = radioNetEnabled = deezerEnabled = doubanEnabled = false;
    }

    /**
     * Maps a numeric source id to its short code, the reverse of the ids set in createSourceItem.
     * Unknown ids give an empty string, which removeSource and saveSourceStates treat as nothing
     * to do.
     */
    private static String getSourceCode(int source) {
        String ret = "";
        switch (source) {
            case 21:
                ret = "PD";
                break;
            case 16:
                ret = "TI";
                break;
            case 11:
                ret = "DB";
                break;
            case 17:
                ret = "HR";
                break;
            case 3:
                ret = "QQ";
                break;
            case 14:
                ret = "QT";
                break;
            case 22:
                ret = "SP";
                break;
            case 18:
                ret = "TD";
                break;
            case 101:
                ret = "VT";
                break;
            case 23:
                ret = "NPT";
                break;
            case 15:
                ret = "XM";
                break;
            case 31:
                ret = "ALM";
                break;
            case 27:
                ret = "QBZ";
                break;
            case 29:
                ret = "RN";
                break;
            case 28:
                ret = "DZ";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * A saved preference for the code wins; otherwise the flag from isSourceFlagEnabled is the
     * default. An empty code counts as closed.
     */
    private static boolean isSourceOpen(Context context, String sourceName) {
        if (TextUtils.isEmpty(sourceName)) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean ret = sp.getBoolean(sourceName, isSourceFlagEnabled(sourceName));
        return ret;
    }

    /**
     * Codes not matched here, such as ALX, return false.
     */
    private static boolean isSourceFlagEnabled(String sourceCode) {
        boolean ret = false;
        if (sourceCode.equals("PD")) {
            ret = pandoraEnabled;
        } else if (sourceCode.equals("TI")) {
            ret = tuneInEnabled;
        } else if (sourceCode.equals("DB")) {
            ret = doubanEnabled;
        } else if (sourceCode.equals("HR")) {
            ret = iHeartRadioEnabled;
        } else if (sourceCode.equals("XM")) {
            ret = ximalayaEnabled;
        } else if (sourceCode.equals("SP")) {
            ret = spotifyEnabled;
        } else if (sourceCode.equals("QT")) {
            ret = qingtingEnabled;
        } else if (sourceCode.equals("QQ")) {
            ret = qqMusicEnabled;
        } else if (sourceCode.equals("TD")) {
            ret = tidalEnabled;
        } else if (sourceCode.equals("VT")) {
            ret = vTunerEnabled;
        } else if (sourceCode.equals("NPT")) {
            ret = napsterEnabled;
        } else if (sourceCode.equals("ALM")) {
            ret = aldiEnabled;
        } else if (sourceCode.equals("QBZ")) {
            ret = qobuzEnabled;
        } else if (sourceCode.equals("RN")) {
            ret = radioNetEnabled;
        } else if (sourceCode.equals("DZ")) {
            ret = deezerEnabled;
        }
        return ret;
    }

    /**
     * Builds the settings item for one code with its resolved display name, icon and numeric id.
     * enabled, configured and supported are left false for the caller to set. Unknown codes return
     * null, and callers skip them.
     */
    private static MainItem createSourceItem(Context context, String sourceCode) {
        context.getResources();
        MainItem ret = null;
        
        int sourceId;
        int iconResId;
        String sourceName = null;
        if (sourceCode.equals("PD")) {
            sourceName = SkinResourcesUtils.resolveString("Pandora");
            iconResId = R.drawable.sourcemanage_sourcehome_005_selected;
            sourceId = 21;
        } else if (sourceCode.equals("TI")) {
            sourceName = SkinResourcesUtils.resolveString("content_TuneIn");
            iconResId = R.drawable.sourcemanage_sourcehome_006_selected;
            sourceId = 16;
        } else if (sourceCode.equals("DB")) {
            sourceName = SkinResourcesUtils.resolveString("content_DOUBAN");
            iconResId = R.drawable.sourcemanage_sourcehome_007_selected;
            sourceId = 11;
        } else if (sourceCode.equals("HR")) {
            sourceName = SkinResourcesUtils.resolveString("iHeartRadio");
            iconResId = R.drawable.sourcemanage_sourcehome_008_selected;
            sourceId = 17;
        } else if (sourceCode.equals("XM")) {
            sourceName = SkinResourcesUtils.resolveString("content_XIMALAYA");
            iconResId = R.drawable.sourcemanage_sourcehome_009_selected;
            sourceId = 15;
        } else if (sourceCode.equals("SP")) {
            sourceName = SkinResourcesUtils.resolveString("Spotify");
            iconResId = R.drawable.sourcemanage_sourcehome_010_default;
            sourceId = 22;
        } else if (sourceCode.equals("QT")) {
            sourceName = SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM");
            iconResId = R.drawable.sourcemanage_sourcehome_011_selected;
            sourceId = 14;
        } else if (sourceCode.equals("QQ")) {
            sourceName = SkinResourcesUtils.resolveString("content_QQMusic");
            iconResId = R.drawable.sourcemanage_sourcehome_012_selected;
            sourceId = 3;
        } else if (sourceCode.equals("TD")) {
            sourceName = SkinResourcesUtils.resolveString("TIDAL");
            iconResId = R.drawable.sourcemanage_sourcehome_013_selected;
            sourceId = 18;
        } else if (sourceCode.equals("VT")) {
            sourceName = SkinResourcesUtils.resolveString("content_vTuner");
            iconResId = R.drawable.sourcemanage_sourcehome_018_selected;
            sourceId = 101;
        } else if (sourceCode.equals("NPT")) {
            sourceName = SkinResourcesUtils.resolveString("Napster");
            iconResId = R.drawable.sourcemanage_sourcehome_016_selected;
            sourceId = 23;
        } else if (sourceCode.equals("ALM")) {
            sourceName = SkinResourcesUtils.resolveString("Aldi Life Musik");
            iconResId = R.drawable.sourcemanage_sourcehome_aldi_selected;
            sourceId = 31;
        } else if (sourceCode.equals("QBZ")) {
            sourceName = SkinResourcesUtils.resolveString("content_Qobuz");
            iconResId = R.drawable.sourcemanage_sourcehome_022_selected;
            sourceId = 27;
        } else if (sourceCode.equals("RN")) {
            sourceName = SkinResourcesUtils.resolveString("radio.net");
            iconResId = R.drawable.sourcemanage_sourcehome_025_selected;
            sourceId = 29;
        } else if (sourceCode.equals("DZ")) {
            sourceName = SkinResourcesUtils.resolveString("Deezer");
            iconResId = R.drawable.sourcemanage_sourcehome_024_selected;
            sourceId = 28;
        } else {
            return null;
        }
        
        ret = new MainItem();
        ret.name = sourceName;
        ret.sourceId = sourceId;
        ret.iconResId = iconResId;
        
        return ret;
    }

    /**
     * 判断是否使用了自定义的source list.
     */
    private static boolean isSourceListConfigured() {
        // The string compared is fixed, and it is neither the unconfigured marker nor blank, so
        // the method returns true.
        String c = "TI,HR,SP,TD,NPT,ALX";
        return !"music_source_unconfiged".equals(c) && !TextUtils.isEmpty(c.trim());
    }

    /**
     * Turns a settings item into a slide-menu entry by its numeric id: a menu icon, a display name
     * and a fixed identifier string. Ids without a branch return null, and getMenuItems skips
     * them.
     */
    private static MenuSlideItem createMenuItem(Context context, MainItem mainItem) {
        context.getResources();
        MenuSlideItem musicItem = null;

        if (mainItem.sourceId == 21) {
            String name = SkinResourcesUtils.resolveString("Pandora");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_pandora, name, "pandora");
        } else if (mainItem.sourceId == 16) {
            String name = SkinResourcesUtils.resolveString("content_TuneIn");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_tune, name, "TuneIn");
        } else if (mainItem.sourceId == 11) {
            String name = SkinResourcesUtils.resolveString("content_DOUBAN");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_douban, name, "douban");
        } else if (mainItem.sourceId == 15) {
            String name = SkinResourcesUtils.resolveString("content_XIMALAYA");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_ximalaya, name, "Ximalaya");
        } else if (mainItem.sourceId == 3) {
            String name = SkinResourcesUtils.resolveString("content_QQMusic");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_qqplayer, name, "QQPlayer");
        } else if (mainItem.sourceId == 17) {
            String name = SkinResourcesUtils.resolveString("iheartradio_iHeartRadio");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_iheartradio, name, "IHeartRadio");
        } else if (mainItem.sourceId == 14) {
            String name = SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_qingting, name, "Qingtingfm");
        } else if (mainItem.sourceId == 22) {
            String name = SkinResourcesUtils.resolveString("Spotify");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_spotify, name, "spotify");
        } else if (mainItem.sourceId == 18) {
            String name = SkinResourcesUtils.resolveString("TIDAL");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_tidal, name, "TiDal");
        } else if (mainItem.sourceId == 101) {
            String name = SkinResourcesUtils.resolveString("content_vTuner");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_vtuner, name, "vTuner");
        } else if (mainItem.sourceId == 23) {
            String name = "Napster";
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_rhapsody, name, "Rhapsody");
        } else if (mainItem.sourceId == 31) {
            String name = SkinResourcesUtils.resolveString("Aldi Life Musik");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_aldi, name, "Aldi Life Muisk");
        } else if (mainItem.sourceId == 27) {
            String name = SkinResourcesUtils.resolveString("content_Qobuz");
            musicItem = new MenuSlideItem(R.drawable.selector_icon_menu_qobuz, name, "Qobuz");
        } else if (mainItem.sourceId == 29) {
            String name = SkinResourcesUtils.resolveString("radio.net");
            musicItem = new MenuSlideItem(R.drawable.select_icon_menu_radionet, name, "radiode");
        } else if (mainItem.sourceId == 28) {
            String name = SkinResourcesUtils.resolveString("Deezer");
            musicItem = new MenuSlideItem(R.drawable.selector_icon_menu_deezer, name, "deezer");
        }

        return musicItem;
    }

    /**
     * 返回默认的播放源获取
     */
    public static List<MainItem> getDefaultSources(Context context) {
        // Uses its own fixed four-code list instead of sourceList, so the class-load filtering
        // does not apply. The enabled state still comes from saved preferences or the flags.
        String sourceList = "DB,XM,QT,QQ";
        String[] sources = sourceList.split(",");
        List<MainItem> items = new ArrayList<MainItem>();

        for (int i = 0; i < sources.length; i++) {
            String code = sources[i];
            MainItem it = createSourceItem(context, code);
            if (it != null) {
                it.enabled = isSourceOpen(context, code);
                it.configured = true;
                it.supported = true;
                items.add(it);
            }
        }

        return items;
    }

    /**
     * 获取当前设置好的播放源
     */
    public static List<MainItem> getSourceItems(Context context) {
        // A null context falls back to the application context. If that is also null, or the list
        // is empty, the method returns null.
        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }

        if (context == null) {
            return null;
        }

        String sl = sourceList;

        if (TextUtils.isEmpty(sl)) {
            return null;
        }

        // Splitting "TI,HR,SP" gives three codes, and each known code becomes one item, so item
        // order follows sourceList.
        String[] sources = sl.split(",");
        List<MainItem> items = null;

        if (sources == null || sources.length == 0) {
            return null;
        }
        items = new ArrayList<MainItem>();

        for (int i = 0; i < sources.length; i++) {
            String code = sources[i];
            MainItem it = createSourceItem(context, code);
            if (it != null) {
                it.enabled = isSourceOpen(context, code);
                // Every listed source is marked configured and supported; only enabled varies.
                it.configured = true;
                it.supported = true;
                items.add(it);
            }
        }

        return items;
    }

    /**
     * 获取菜单栏
     */
    public static List<MenuSlideItem> getMenuItems(Context context) {
        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }

        if (context == null) {
            return null;
        }

        // A disabled source gets no menu entry but clears the all-enabled flag. For example, TI,
        // HR and SP with HR off give two entries and allSourcesEnabled false. A null or empty list
        // leaves the flag true.
        List<MainItem> mis = getSourceItems(context);
        List<MenuSlideItem> items = new ArrayList<MenuSlideItem>();
        boolean isAllSourceEnabled = true;// 所有的第三方播放源均为enabled

        if (mis != null) {
            for (int i = 0; i < mis.size(); i++) {
                MainItem it = mis.get(i);
                if (!it.enabled) {
                    isAllSourceEnabled = false;
                    continue;
                }

                MenuSlideItem msi = createMenuItem(context, it);
                if (msi != null) {
                    items.add(msi);
                }
            }
        }

        allSourcesEnabled = isAllSourceEnabled;
        return items;
    }

    /**
     * 当设置发生变化时，保存最新的数据
     */
    public static void saveSourceStates(Context context, List<MainItem> items) {

        // Null or empty input writes nothing and leaves earlier saved states in place.
        if (items == null || items.size() == 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        for (int i = 0; i < items.size(); i++) {
            MainItem mi = items.get(i);
            boolean enabled = mi.enabled;
            int source = mi.sourceId;
            // Keys are the short codes that isSourceOpen reads, so a saved value replaces the flag
            // default from then on. Items whose id has no code are skipped.
            String code = getSourceCode(source);
            if (!TextUtils.isEmpty(code)) {
                editor.putBoolean(code, enabled);
            }
        }

        // commit writes synchronously, so a later getSourceItems or getMenuItems call sees the new
        // states.
        editor.commit();
    }

    /**
     * Tests sourceList by substring for seven codes in the fixed order TI, DB, HR, XM, QT, NPT,
     * TD, whatever their order in the list. It does not look at the enabled state, and other codes
     * are never offered.
     */
    public static List<ItemAlarmSource> getAlarmSources(Context context) {
        context.getResources();
        List<ItemAlarmSource> result = new ArrayList<ItemAlarmSource>();

        if (sourceList.contains("TI")) {
            String name = SkinResourcesUtils.resolveString("content_TuneIn");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "TuneIn");
            result.add(ias);
        }

        if (sourceList.contains("DB")) {
            String name = SkinResourcesUtils.resolveString("content_DOUBAN");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "Douban");
            result.add(ias);
        }

        if (sourceList.contains("HR")) {
            String name = SkinResourcesUtils.resolveString("iHeartRadio");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "iHeartRadio");
            result.add(ias);
        }

        if (sourceList.contains("XM")) {
            String name = SkinResourcesUtils.resolveString("content_XIMALAYA");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "Ximalaya");
            result.add(ias);
        }

        if (sourceList.contains("QT")) {
            String name = SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "Qingtingfm");
            result.add(ias);
        }

        if (sourceList.contains("NPT")) {
            String name = SkinResourcesUtils.resolveString("NAPSTER");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "Rhapsody");
            result.add(ias);
        }

        if (sourceList.contains("TD")) {
            String name = SkinResourcesUtils.resolveString("TIDAL");
            ItemAlarmSource ias = new ItemAlarmSource(name, 2, "Tidal");
            result.add(ias);
        }

        return result;
    }
}
