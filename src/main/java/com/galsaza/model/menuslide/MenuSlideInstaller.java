/*
 * Publishes the slide menu and device state changes to observers as MessageMenuObject messages,
 * through one process-wide instance. setUuid records the selected device; when the device changes,
 * it reads the track source into the shared MenuBarConfigure and calls requestRefresh.
 * requestRefresh rebuilds the service entries and publishes the full menu: fixed main entries,
 * then services, an optional add-more entry, then the input sources filtered by device feature
 * bits. Each notify method that has a body holds one reentrant lock, marks the Observable changed
 * and notifies, so observers run on the caller's thread while that lock is held.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.local_music.MusicSourceUtil;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.jabees.MCUJabeesCommandStatus;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

import config.AppConfig;
import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

public class MenuSlideInstaller extends Observable {

    /**
     * The holder class is initialized, and the single instance built, on the first getInstance
     * call; the JVM makes that class initialization thread-safe.
     */
    static private class MenuSlideCreator {
        public static MenuSlideInstaller instance = new MenuSlideInstaller();
    }

    static private class MusicSourceOrder {
        public static final int slot0 = 0;
        public static final int slot1 = 1;
        public static final int slot2 = 2;
        public static final int slot3 = 3;
        public static final int slot4 = 4;
        public static final int slot5 = 5;
        public static final int slot6 = 6;
        public static final int slot7 = 7;
        public static final int slot8 = 8;
        public static final int slot9 = 9;
        public static final int slot10 = 10;
        public static final int slot11 = 11;
        public static final int slot12 = 12;
        public static final int slot13 = 13;
        public static final int slot14 = 14;
    }

    /**
     * Service entries from the last rebuildServiceItems; the list is cleared and refilled in
     * place, and it is appended after the main entries in every published menu.
     */
    private List<MenuSlideItem> serviceItems = new ArrayList<MenuSlideItem>();
    /**
     * Serializes the notifications so that one message at a time is built and delivered; because
     * it is reentrant, an observer that triggers another notify on the same thread does not block
     * itself.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Filled by loadAddMoreText inside notifyMenuSupport; while it is still null, the menu
     * builders resolve the label directly.
     */
    private String addMoreText;
    /**
     * The one source state that callers reach through getInstance; sourceIdOf also reads
     * defaultSource from it.
     */
    MenuBarConfigure menuBarConfigure = new MenuBarConfigure();
    /**
     * True after setUuid saw a first or different uuid, false after it saw the same uuid again.
     */
    private boolean internetChanged = false;
    private String uuid;
    /**
     * Holds the value of uuid before the latest setUuid; on the first call both fields get the
     * same value.
     */
    private String previousUuid;

    /**
     * Private, so getInstance is the only way to reach an instance.
     */
    private MenuSlideInstaller() {
    }

    static public MenuSlideInstaller getInstance() {
        return MenuSlideCreator.instance;
    }

    public MenuBarConfigure getMenuBarConfigure() {
        return menuBarConfigure;
    }

    public boolean isInternetChanged() {
        return internetChanged;
    }

    public void setInternetChanged(boolean internetChanged) {
        this.internetChanged = internetChanged;
    }

    /**
     * Three cases. The first call stores the uuid, marks the internet as changed, loads the source
     * and publishes a uuid change. A later call with the same uuid marks no change and publishes
     * TYPE_UUID_SAME_DISPLAY. A later call with a different uuid reloads the source and publishes
     * TYPE_UUID_CHANGED. A null argument on the first call leaves uuid null, so the next call
     * takes the first-call path again; a null on a later call counts as a change.
     */
    public void setUuid(final String uuid) {
        if (this.uuid == null) {
            this.uuid = uuid;
            previousUuid = uuid;
            setInternetChanged(true);
            // The source is read before observers are notified, so they already see the new
            // device's currentSource.
            updateMenuBarFromDevice();
            onUuidUpdated();
        } else {
            previousUuid = this.uuid;
            this.uuid = uuid;
            // previousUuid is non-null here because this branch runs only when uuid was already
            // set.
            if (previousUuid.equals(this.uuid)) {
                setInternetChanged(false);
                notifyUuidSame();
            } else {
                setInternetChanged(true);
                updateMenuBarFromDevice();
                notifyUuidChanged();
            }
        }

        // This runs in every case, so on a first or changed uuid, observers receive
        // TYPE_INTERNET_CHANGED twice: once inside notifyUuidChanged and again here.
        notifyInternetChanged();
    }

    /**
     * Does nothing when the device manager has no device for the current uuid.
     */
    private void updateMenuBarFromDevice() {
        DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(uuid);
        if (device != null) {
            // The device's track source text becomes a source id; for example, "Bluetooth" gives
            // 2, and an unknown text gives -1.
            int currentSource = MenuBarConstantsImpl.sourceIdOf(device.deviceInfoExt.getTrackSource());
            // This counts as a local change, so the next applyCurrentSource on the configure is
            // ignored once.
            menuBarConfigure.setCurrentSource(currentSource);
        }
    }

    /**
     * Fixed top entries of the slide menu: search, favorites, my music.
     */
    public List<MenuSlideItem> buildMainMenuItems() {
        // Returns a new list on every call because notifyMenuSupport and notifyPlmChanged append
        // their own entries to it.
        List<MenuSlideItem> outMenuItemList = new ArrayList<>();
        WAApplication.instance.getResources();

        String strSearch = SkinResourcesUtils.resolveString("search_Search");
        String strFavorite = SkinResourcesUtils.resolveString("favorite_Favorites");
        String strMyMusic = SkinResourcesUtils.resolveString("mymusic_My_Music");
        String sstrShop = SkinResourcesUtils.resolveString("title_hymshop");
        String strHymMusic = SkinResourcesUtils.resolveString("title_hymmusic");

        // Search and favorites can each be hidden by a global flag; My Music is always added.
        if (!GlobalConstant.hideSearch)
            outMenuItemList.add(new MenuSlideItem(R.drawable.select_icon_menu_search, strSearch, "search"));

        if (!GlobalConstant.hideFavorite)
            outMenuItemList.add(new MenuSlideItem(R.drawable.select_icon_menu_favorite, strFavorite, "favorite"));

        outMenuItemList.add(new MenuSlideItem(R.drawable.select_icon_menu_mymusic, strMyMusic, "music"));

        // The flag adds one more entry with a fixed label that reuses the My Music icon.
        if (GlobalConstant.showXiaoduHome) {
            outMenuItemList.add(new MenuSlideItem(R.drawable.select_icon_menu_mymusic, "小度之家", "BaiduWithXiaodu"));
        }

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
        }

        return outMenuItemList;
    }

    /**
     * Input source (PLM) entries of the current device, or null when they are disabled.
     */
    public List<MenuSlideItem> buildPlmMenuItems() {
        // Either global switch makes this return null, which the callers check; with no current
        // device, the result is an empty list.
        if (GlobalConstant.hidePlmMenu)
            return null;

        if (AppConfig.hideSourceMenu)
            return null;

        List<Object> localItems = new ArrayList<Object>();
        List<MenuSlideItem> outMenuItemList = new ArrayList<MenuSlideItem>();
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            // The device properties fill the MenuBar words: plmSupport becomes the PLM word and
            // capability the low word. Bit 19 of capability gates every PLM check below.
            int featuresPlm = device.deviceProperty.plmSupport;
            int feaHigh = device.deviceProperty.streams;
            int feaLow = device.deviceProperty.capability;
            int mainFea = device.deviceProperty.streamsAll;
            MenuBar menuBar = new MenuBar(feaLow, featuresPlm, feaHigh);
            // A separator heads the section; it is removed at the end if no source entry follows
            // it.
            MenuSlideItem itemTitle = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            itemTitle.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            outMenuItemList.add(itemTitle);
            // Candidate keys in display order; the loop below walks this list, so this order is
            // the order the entries appear in the menu.
            localItems.add("plm_line-in");
            localItems.add("plm_bluetooth");
            localItems.add("plm_line-in2");
            localItems.add("plm_radio");
            localItems.add("plm_ext_usb");
            localItems.add("plm_udisk");
            localItems.add("plm_tfcard");
            localItems.add("plm_optical");
            localItems.add("plm_rca");
            localItems.add("plm_coaxial");
            localItems.add("plm_xlr");
            // With a single line-in, the first line-in entry is dropped, so only the line-in2
            // entry remains, and it is labelled without the "2".
            if (AppConfig.singleLineIn) {
                localItems.remove("plm_line-in");
            }

            // The PLM bit numbers match the ids from sourceIdOf: 1 line-in, 2 bluetooth, 3
            // external USB, 4 optical, 5 RCA, 6 coaxial, 7 FM, 8 second line-in, 9 XLR. For
            // example, with capability bit 19 set (0x80000) and plmSupport 6, line-in and
            // Bluetooth stay and the other bit-gated entries are removed; without bit 19, every
            // bit check fails. forceLineIn keeps line-in even without bit 1, but it does not undo
            // the singleLineIn removal above.
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 1)
                    && !GlobalConstant.forceLineIn) {
                localItems.remove("plm_line-in");
            }
            // Bluetooth needs its bit and can also be hidden by a global flag.
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 2)
                    || GlobalConstant.hideBluetooth) {
                localItems.remove("plm_bluetooth");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 8)) {
                localItems.remove("plm_line-in2");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 7)) {
                localItems.remove("plm_radio");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 3)) {
                localItems.remove("plm_ext_usb");
            }
            // The U-disk and TF card entries depend on the device's online and checked fields, not
            // on feature bits.
            if (!device.online) {
                localItems.remove("plm_udisk");
            }
            if (!device.checked) {
                localItems.remove("plm_tfcard");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 4)) {
                localItems.remove("plm_optical");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 5)) {
                localItems.remove("plm_rca");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 6)) {
                localItems.remove("plm_coaxial");
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 9)) {
                localItems.remove("plm_xlr");
            }
            // menu items for each source
            String strLinein = SkinResourcesUtils.resolveString("devicelist_Line_In");
            MenuSlideItem itemLinein = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfb, strLinein, "plm_line-in");
            itemLinein.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strBT = SkinResourcesUtils.resolveString("content_Bluetooth");
            MenuSlideItem itemBT = new MenuSlideItem(R.drawable.select_icon_menu_plm_bt, strBT, "plm_bluetooth");
            itemBT.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            // Line-in2 normally shows the line-in label with "2" appended.
            String strLinein2 = SkinResourcesUtils.resolveString("content_Line_In") + "2";

            if (AppConfig.singleLineIn) { // 不显示2
                strLinein2 = SkinResourcesUtils.resolveString("content_Line_In");
            }
            MenuSlideItem itemLinein2 = new MenuSlideItem(R.drawable.select_icon_menu_plm_linein2, strLinein2, "plm_line-in2");
            itemLinein2.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strFM = SkinResourcesUtils.resolveString("Radio");
            MenuSlideItem itemFM = new MenuSlideItem(R.drawable.select_icon_menu_plm_radio, strFM, "plm_radio");
            itemFM.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strUSB = SkinResourcesUtils.resolveString("devicelist_USB_Devices");
            MenuSlideItem itemUSB = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, strUSB, "plm_ext_usb");
            itemUSB.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            // The U-disk entry uses the same label and icon as the external USB entry, differing
            // only by key.
            String strUDisk = SkinResourcesUtils.resolveString("devicelist_USB_Devices");
            MenuSlideItem itemUDisk = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, strUDisk, "plm_udisk");
            itemUDisk.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strTF = SkinResourcesUtils.resolveString("mymusic_TF_Card");
            MenuSlideItem itemTF = new MenuSlideItem(R.drawable.select_icon_menu_plm_tf, strTF, "plm_tfcard");
            itemTF.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strOptical = SkinResourcesUtils.resolveString("devicelist_Optical");
            MenuSlideItem itemOptical = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfa, strOptical, "plm_optical");
            itemOptical.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strRCA = SkinResourcesUtils.resolveString("RCA");
            MenuSlideItem itemRCA = new MenuSlideItem(R.drawable.select_icon_menu_plm_rca, strRCA, "plm_rca");
            itemRCA.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strCoaxial = SkinResourcesUtils.resolveString("CO-AXIAL");
            MenuSlideItem itemCoaxial = new MenuSlideItem(R.drawable.selector_icon_menu_coaxial, strCoaxial, "plm_coaxial");
            itemCoaxial.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
            String strXLR = SkinResourcesUtils.resolveString("XLR");
            MenuSlideItem itemXLR = new MenuSlideItem(R.drawable.selector_icon_menu_xlr, strXLR, "plm_xlr");
            itemXLR.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String strLightCtrl = SkinResourcesUtils.resolveString("devicelist_Light_Control");
            MenuSlideItem itemLightCtrl = new MenuSlideItem(R.drawable.select_icon_menu_lightctrl, strLightCtrl, "light_ctrl");
            itemLightCtrl.setGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);
            // Becomes true as soon as any source entry is appended, which decides whether the
            // separator stays.
            boolean addSeparator = false;
            // Each remaining key matches exactly one branch, which appends its prepared item and
            // continues.
            for (int i = 0; i < localItems.size(); i++) {
                if (localItems.get(i).equals("plm_line-in")) {
                    addSeparator = true;
                    outMenuItemList.add(itemLinein);
                    continue;
                }
                if (localItems.get(i).equals("plm_bluetooth")) {
                    addSeparator = true;
                    outMenuItemList.add(itemBT);
                    continue;
                }
                if (localItems.get(i).equals("plm_line-in2")) {
                    addSeparator = true;
                    outMenuItemList.add(itemLinein2);
                    continue;
                }
                if (localItems.get(i).equals("plm_radio")) {
                    addSeparator = true;
                    outMenuItemList.add(itemFM);
                    continue;
                }
                if (localItems.get(i).equals("plm_ext_usb")) {
                    addSeparator = true;
                    outMenuItemList.add(itemUSB);
                    continue;
                }
                if (localItems.get(i).equals("plm_udisk")) {
                    addSeparator = true;
                    outMenuItemList.add(itemUDisk);
                    continue;
                }
                if (localItems.get(i).equals("plm_tfcard")) {
                    addSeparator = true;
                    outMenuItemList.add(itemTF);
                    continue;
                }
                if (localItems.get(i).equals("plm_optical")) {
                    addSeparator = true;
                    outMenuItemList.add(itemOptical);
                    continue;
                }
                if (localItems.get(i).equals("plm_rca")) {
                    addSeparator = true;
                    outMenuItemList.add(itemRCA);
                    continue;
                }
                if (localItems.get(i).equals("plm_coaxial")) {
                    addSeparator = true;
                    outMenuItemList.add(itemCoaxial);
                    continue;
                }
                if (localItems.get(i).equals("plm_xlr")) {
                    addSeparator = true;
                    outMenuItemList.add(itemXLR);
                    continue;
                }
                if (localItems.get(i).equals("light_ctrl")) {
                    addSeparator = true;
                    outMenuItemList.add(itemLightCtrl);
                    continue;
                }

            }
            // Without any source entries, the section would be only a lone separator, so the
            // separator is removed.
            if (addSeparator == false) {
                outMenuItemList.remove(itemTitle);
            }
        }

        return outMenuItemList;
    }

    /**
     * Does nothing when no device is current; otherwise it rebuilds the service entries, which
     * also publishes the menu.
     */
    private void buildAlarmSources() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null)
            rebuildServiceItems(MusicSourceUtil.getMenuItems(null));

    }

    private void loadAddMoreText() {
        addMoreText = SkinResourcesUtils.resolveString("content_Add_More_Services");
    }

    /**
     * The given entries come first, then a voice assistant entry for each assistant whose version
     * string the device reports as non-empty and whose global flag is enabled. The DuerOS skills
     * store entry is added only together with the DuerOS entry. With no current device,
     * serviceItems is left untouched and nothing is published.
     */
    private void rebuildServiceItems(List<MenuSlideItem> menuSlideItems) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            if (serviceItems != null) {
                serviceItems.clear();
            }

            if (menuSlideItems != null) {
                serviceItems.addAll(menuSlideItems);
            }

            if (!StringUtils.isEmpty(device.deviceProperty.alexaVersion)
                    && GlobalConstant.alexaEnabled) {
                String strAmazon = SkinResourcesUtils.resolveString("Amazon Alexa");
                MenuSlideItem itemAmazon = new MenuSlideItem(R.drawable.select_icon_menu_amazon, strAmazon, "Amazon");
                serviceItems.add(itemAmazon);

            }
            if (!StringUtils.isEmpty(device.deviceProperty.tvsVersion)
                    && GlobalConstant.tencentTvsEnabled) {
                String strTencentTVS = SkinResourcesUtils.resolveString("tvs_tencent_title");
                MenuSlideItem itemTencentTVS = new MenuSlideItem(R.drawable.select_icon_menu_tvs, strTencentTVS, "tencent tvs");
                serviceItems.add(itemTencentTVS);

            }
            if (!StringUtils.isEmpty(device.deviceProperty.duerosVersion)
                    && GlobalConstant.duerosEnabled) {
                String strBaiduVoice = SkinResourcesUtils.resolveString("dueros_voice");
                MenuSlideItem itemBaiduvoice = new MenuSlideItem(R.drawable.select_icon_menu_baiduvoice, strBaiduVoice, "baiduvoice");
                serviceItems.add(itemBaiduvoice);

                if (GlobalConstant.duerosSkillsStoreEnabled) {
                    String strDueros = SkinResourcesUtils.resolveString("dueros_skills_store_item");
                    MenuSlideItem itemDueros = new MenuSlideItem(R.drawable.select_icon_menu_dueros_skills, strDueros, "duerosskillsstore");
                    serviceItems.add(itemDueros);
                }
            }

            // Publishes only after serviceItems is complete, because notifyMenuSupport copies it
            // into the message.
            notifyMenuSupport();
        }
    }

    /**
     * Broadcasts an intent with a fixed action only when the device manager knows the current
     * uuid; receivers registered for that action handle it.
     */
    public void sendPlaceholderUpdate() {
        DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(uuid);
        if (device != null) {
            Intent intent = new Intent("update load place holder");
            WAApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * The chain runs buildAlarmSources, then rebuildServiceItems, then notifyMenuSupport, so a
     * refresh publishes a full TYPE_SUPPORT_MENU message when a device is current.
     */
    public void requestRefresh() {
        buildAlarmSources();
    }

    /**
     * setChanged must come before notifyObservers, or Observable delivers nothing; notifyObservers
     * clears the changed flag again.
     */
    private void notifyMenuSupport() {
        lock.lock();
        this.setChanged();
        loadAddMoreText();
        MessageMenuObject obj;
        List<MenuSlideItem> outList;
        obj = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);
        // The published order is main entries, then services, then the optional add-more entry,
        // then the input source section.
        outList = buildMainMenuItems();
        if (serviceItems != null) {
            outList.addAll(serviceItems);
        }

        // Falls back to resolving the label when the cache is still null.
        String strAddMore = addMoreText != null ? addMoreText : SkinResourcesUtils.resolveString("content_Add_More_Services");
        MenuSlideItem itemAddMore = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, strAddMore, "add_musice_service");

        if (GlobalConstant.showAddMoreServices) {
            outList.add(itemAddMore);
        }

        // A null list means the input source section is disabled, so nothing is appended.
        List<MenuSlideItem> outPlmList = buildPlmMenuItems();
        if (outPlmList != null) {
            outList.addAll(outPlmList);
        }
        obj.setPayload(outList);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * Builds the same list as notifyMenuSupport, but under the type TYPE_SUPPORT_PLM_CHANGED and
     * without reloading the cached add-more label.
     */
    public void notifyPlmChanged() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj;
        List<MenuSlideItem> outList;
        obj = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_PLM_CHANGED);

        outList = buildMainMenuItems();
        if (serviceItems != null) {
            outList.addAll(serviceItems);
        }

        String strAddMore = addMoreText != null ? addMoreText : SkinResourcesUtils.resolveString("content_Add_More_Services");
        MenuSlideItem itemAddMore = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, strAddMore, "add_musice_service");

        if (GlobalConstant.showAddMoreServices) {
            outList.add(itemAddMore);
        }
        List<MenuSlideItem> outPlmList = buildPlmMenuItems();
        if (outPlmList != null) {
            outList.addAll(outPlmList);
        }
        obj.setPayload(outList);
        this.notifyObservers(obj);
        lock.unlock();

    }

    /**
     * First-uuid path; it publishes the same sequence as a changed uuid.
     */
    private void onUuidUpdated() {
        notifyUuidChanged();
    }

    /**
     * The order is TYPE_INTERNET_CHANGED, then a refresh that may publish the menu, then
     * TYPE_UUID_CHANGED; the earlier steps take and release the lock themselves before this method
     * takes it.
     */
    private void notifyUuidChanged() {
        notifyInternetChanged();
        requestRefresh();
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_UUID_CHANGED);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * Tells observers that the same device was selected again; the message has no payload.
     */
    private void notifyUuidSame() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_UUID_SAME_DISPLAY);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * Carries no payload; observers can read isInternetChanged for the current value.
     */
    public void notifyInternetChanged() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_INTERNET_CHANGED);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * True while the pager screen shows its slide menu page; RUDY_IndicatorFragmentActivity keeps
     * it current.
     */
    private volatile boolean menuShowing = false;

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setMenuShowing(boolean showing) {
        menuShowing = showing;
    }

    /**
     * Asks the pager screen, which observes this installer, to leave the slide menu page.
     */
    public void closeMenu() {
        // Observers run while this call holds the lock; only the message type tells them what to
        // do.
        lock.lock();
        this.setChanged();
        this.notifyObservers(new MessageMenuObject(MessageMenuType.TYPE_CLOSE_MENU));
        lock.unlock();
    }

    /**
     * Sends a payload-less TYPE_FRAGMENT_HIDE message to observers.
     */
    public void notifyFragmentHide() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_FRAGMENT_HIDE);
        this.notifyObservers(obj);
        lock.unlock();
    }


    /**
     * Sends a payload-less TYPE_MDS_CHANGED message to observers.
     */
    public void notifyMdsChanged() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_MDS_CHANGED);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * Sends a payload-less TYPE_LOC_MUSIC_BARS message to observers.
     */
    public void notifyLocalMusicBars() {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_LOC_MUSIC_BARS);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * The status object travels as an untyped payload, so observers cast it based on
     * TYPE_LOOGWOOD_MCU.
     */
    public void notifyLoogwoodMcu(MCUCommandStatus status) {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_LOOGWOOD_MCU);
        obj.setPayload(status);
        this.notifyObservers(obj);
        lock.unlock();
    }


    /**
     * Same as the Loogwood variant, with the type TYPE_YOUZHUAN_MCU and an MCUYZHCommandStatus
     * payload.
     */
    public void notifyYouzhuanMcu(MCUYZHCommandStatus status) {
        lock.lock();
        this.setChanged();

        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_YOUZHUAN_MCU);
        obj.setPayload(status);
        this.notifyObservers(obj);
        lock.unlock();
    }

    public void notifyJabeesMcu(MCUJabeesCommandStatus status) {
    }


    /**
     * The play queue message travels as the payload under TYPE_PLAYQUEUE_CHANGED.
     */
    public void notifyPlayQueueChanged(PlayQueueMessage playQueueMessage) {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
        obj.setPayload(playQueueMessage);
        this.notifyObservers(obj);
        lock.unlock();
    }

    /**
     * The boolean is autoboxed into the payload as a Boolean.
     */
    public void notifyCtTmptyChanged(boolean changed) {
        lock.lock();
        this.setChanged();
        MessageMenuObject obj = new MessageMenuObject(MessageMenuType.TYPE_CT_TMPTY_CHANGED);
        obj.setPayload(changed);
        this.notifyObservers(obj);
        lock.unlock();
    }
}
