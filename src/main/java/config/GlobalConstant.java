package config;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Project constants and feature switches.
 * Flags are false unless noted: the plain default variant of each screen, with optional
 * vendor features and restrictions off.
 */
public class GlobalConstant {

    /** On: Alexa account row in device settings. */
    public static boolean ALEXA_ENABLED = true;
    public static boolean C = false;
    public static boolean H = false;
    public static boolean I = false;
    /** On: iHeartRadio live-stream handling. */
    public static boolean IHEARTRADIO_ENABLED = true;
    /**
     * Fields here are not final, so code can change them at run time and later reads see the new
     * value. Names that differ only in case or spelling are separate fields: LIMIT_SONG_OPTIONS
     * and limitSongOptions are set independently.
     */
    public static boolean LIMIT_SONG_OPTIONS = false;
    public static boolean MENU_PAGE_ENABLED = false;
    public static boolean PRESET_LIGHT_STYLE = false;
    /**
     * PRESET_MAX_NUM, maxPresetCount, maxPresetKeyCount and maxPresetNumber are four separate
     * ints, each 10; changing one leaves the others as they are.
     */
    public static int PRESET_MAX_NUM = 10;
    /**
     * SHOW_GROUP_NAME, showGroupName, groupNameShown and groupNameEnabled are independent flags,
     * all false.
     */
    public static boolean SHOW_GROUP_NAME = false;
    /** On: Alexa offered after setup when the speaker supports it. */
    public static boolean SUPPORT_ALEXA = true;
    /** On: a source-specific player hands back to the normal one for other sources. */
    public static boolean SWITCH_PLAY_VIEW_BY_SOURCE = true;
    public static boolean USE_WPS = false;
    public static boolean aA = false;
    /** On: album metadata updates. */
    public static boolean albumMetadataEnabled = true;
    public static boolean aldiEnabled = false;
    public static boolean alexaEcho = false;
    /** On: Amazon Alexa service. */
    public static boolean alexaEnabled = true;
    /**
     * ALEXA_ENABLED, alexaEnabled, SUPPORT_ALEXA, alexaSupported and amazonEnabled are separate
     * fields, all true; turning the feature off means changing each one the calling code reads.
     */
    public static boolean alexaFarField = false;
    public static boolean alexaPlayViewEnabled = false;
    /** On: Alexa offered for speakers that report it. */
    public static boolean alexaSupported = true;
    public static boolean alexaWakeWord = false;
    public static boolean allSourcesClosedByDefault = false;
    public static boolean allSourcesOpenByDefault = false;
    /** On: Amazon Alexa after setup. */
    public static boolean amazonEnabled = true;
    /** On: the phone downloads a speaker's new firmware (FirmwareDownloadService) that CheckFirmware finds. */
    public static boolean appFirmwareUpdateEnabled = true;
    /** On: same, iHeartRadio player. */
    public static boolean autoSwitchPlayView = true;
    public static boolean baiduLinkEnabled = false;
    public static boolean baiduLoginEnabled = false;
    public static boolean checkBlockedSource = false;
    public static boolean checkLockedSource = false;
    public static boolean colorBackground = false;
    /**
     * coverRotationEnabled and rotateCover are separate fields.
     */
    public static boolean coverRotationEnabled = false;
    /** On: offline speakers are removed from the list. */
    public static boolean deviceManagementEnabled = true;
    public static boolean directDeviceListEnabled = false;
    public static boolean directLinkEnabled = false;
    public static boolean directSwitchNetworkEnabled = false;
    public static boolean directWpsLink = false;
    public static boolean disablePreset = false;
    public static boolean disableWifiPasswordClick = false;
    public static boolean dossTingbaEnabled = false;
    public static boolean dragDisabled = false;
    public static boolean dragSelectBackground = false;
    /** On: DuerOS (Baidu voice) service. */
    public static boolean duerosEnabled = true;
    /** On: DuerOS skills store entry. */
    public static boolean duerosSkillsStoreEnabled = true;
    /** On: DuerOS offered for speakers that report it. */
    public static boolean duerosSupported = true;
    /** On: more button of the phone-music page. */
    public static boolean phoneMusicMoreEnabled = true;
    public static boolean enableBugly = false;
    public static boolean enableDirectLink = false;
    public static boolean enableDirectLinkAndroidO = false;
    /** On: DuerOS SDK start-up. */
    public static boolean enableDuer = true;
    /** On: new firmware offered by a speaker is checked on its update server (CheckFirmware) and then shown. */
    public static boolean enableFirmwareCheck = true;
    /**
     * enableOnOfflineTest and onOffLineUnitTestEnabled are separate fields, and so are
     * enableRebootTest and rebootUnitTestEnabled.
     */
    public static boolean enableOnOfflineTest = false;
    public static boolean enableRebootTest = false;
    /** On: EQ setting. */
    public static boolean eqSupported = true;
    public static boolean fastSearch = false;
    public static boolean favoriteDisabled = false;
    public static boolean favoriteLocked = false;
    /** On: feedback row in the settings. */
    public static boolean feedbackEnabled = true;
    /** On: feedback hint in the device search. */
    public static boolean feedbackHintEnabled = true;
    /**
     * Set true, unlike the other flags without a note.
     */
    public static boolean filterSourcesByDevice = true;
    public static boolean firmwareUpdateWithApp = false;
    public static boolean forceLineIn = false;
    public static boolean globalMenuEnabled = false;
    public static boolean groupNameEnabled = false;
    public static boolean groupNameShown = false;
    /** On: a speaker joining a group takes the group volume. */
    public static boolean groupVolumeSync = true;
    public static boolean hasLink2p4gStep = false;
    public static boolean hideBluetooth = false;
    public static boolean hideChinaSources = false;
    public static boolean hideFavorite = false;
    public static boolean hideFavoriteButton = false;
    /**
     * hideFavorite, hideFavorites and hideFavoriteButton are separate fields.
     */
    public static boolean hideFavorites = false;
    public static boolean hideHeartButton = false;
    public static boolean hideLanguageItem = false;
    public static boolean hideLocalFolderTab = false;
    public static boolean hideMoreButton = false;
    public static boolean hidePlmMenu = false;
    public static boolean hidePreset = false;
    public static boolean hidePresetButton = false;
    public static boolean hidePresetContent = false;
    public static boolean hideSearch = false;
    public static boolean hideSleepTimer = false;
    public static boolean hideWlanSharing = false;
    /**
     * iHeartPlayViewEnabled and iHeartRadioPlayViewEnabled are separate fields, both false.
     */
    public static boolean iHeartPlayViewEnabled = false;
    public static boolean iHeartRadioBackupQueue = false;
    /** On: iHeartRadio album infos. */
    public static boolean iHeartRadioEnabled = true;
    public static boolean iHeartRadioPlayViewEnabled = false;
    /** On: iHeartRadio song options. */
    public static boolean iheartRadioEnabled = true;
    public static boolean isAlibabaEzlink = false;
    public static boolean isBeta = false;
    public static boolean isCustomStyle = false;
    public static boolean isNewUi = false;
    public static boolean wifiPasswordInputEnabled = false;
    public static boolean keepAlexaPositionOnSkip = false;
    public static boolean rhapsodyPresetHidden = false;
    public static boolean legacyDirectLinkSupported = false;
    public static boolean limitSongOptions = false;
    public static boolean link2p4gEnabled = false;
    public static int maxPresetCount = 10;
    public static int maxPresetKeyCount = 10;
    public static int maxPresetNumber = 10;
    /** On: more button. */
    public static boolean moreButtonEnabled = true;
    /** On: the iHeartRadio pages. */
    public static boolean newIHeartRadioEnabled = true;
    public static boolean newLocalMusicSearchEnabled = false;
    public static boolean newPlayViewEnabled = false;
    public static boolean newUiEnabled = false;
    public static boolean onOffLineUnitTestEnabled = false;
    public static boolean popOnDirectLinkBack = false;
    /**
     * presetDisabled, presetHidden, disablePreset and hidePreset are separate flags, all false.
     */
    public static boolean presetDisabled = false;
    public static boolean presetHidden = false;
    public static boolean presetHighlightEnabled = false;
    public static boolean primarySearchButtonText = false;
    public static boolean pwdInputRequired = false;
    public static boolean rebootUnitTestEnabled = false;
    public static boolean renameFromOption = false;
    public static boolean restrictedMode = false;
    public static boolean rotateCover = false;
    /** On: tapping a device row selects it. */
    public static boolean rowClickSelects = true;
    public static boolean show2P4GNotice = false;
    /** On: "Add more services" menu entry. */
    public static boolean showAddMoreServices = true;
    public static boolean showAlexaAlarms = false;
    /** On: every speaker found stays in the device list. */
    public static boolean showAllDevices = true;
    public static boolean showDeviceStatusDirectly = false;
    public static boolean showDirectDeviceList = false;
    /** On: DuerOS settings button. */
    public static boolean showDuerosSetting = true;
    public static boolean showGlobalMenu = false;
    public static boolean showGroupName = false;
    public static boolean showLinkStatusPage = false;
    public static boolean showSubmitRequest = false;
    /** On: upgrade button on the About page. */
    public static boolean showUpgradeButton = true;
    /** On: version info on the About page. */
    public static boolean showVersionInfo = true;
    public static boolean showWifiInfoPage = false;
    /** On: Xiaodu home row in the main menu. */
    public static boolean showXiaoduHome = true;
    public static boolean slaveBatteryShown = false;
    public static boolean solidBackground = false;
    /**
     * speakerCompatibility, speakerCompatibleEnabled, speakerCompatibleStepEnabled and
     * supportsSpeakerCompatible are separate fields.
     */
    public static boolean speakerCompatibility = false;
    public static boolean speakerCompatibleEnabled = false;
    public static boolean speakerCompatibleStepEnabled = false;
    public static boolean spotifyPlayViewEnabled = false;
    /** On: the speaker hotspot name can be edited. */
    public static boolean ssidEditable = true;
    public static boolean submitRequestEnabled = false;
    /** On: alarm clock setting. */
    public static boolean supportAlarm = true;
    public static boolean supportHexDeviceName = false;
    public static boolean supportProductList = false;
    public static boolean supportSilenceOta = false;
    /** On: firmware upgrade rows in device info. */
    public static boolean supportSilenceUpgrade = true;
    public static boolean supportsSpeakerCompatible = false;
    /** On: same, Alexa player. */
    public static boolean switchNonAlexaPlayView = true;
    /** On: same, xiaodu player. */
    public static boolean switchPlayViewEnabled = true;
    /** On: Tencent TVS service. */
    public static boolean tencentTvsEnabled = true;
    public static boolean tintPlayIcons = false;
    public static boolean useAlibabaProvision = false;
    public static boolean useAltAliasCheck = false;
    /**
     * useColorBackground, colorBackground and solidBackground are separate fields.
     */
    public static boolean useColorBackground = false;
    public static boolean useCustomAlarmSources = false;
    /**
     * useDirectLink, directLinkEnabled and enableDirectLink are separate fields.
     */
    public static boolean useDirectLink = false;
    public static boolean useEmptyLayout = false;
    public static boolean useLanguageSheet = false;
    public static boolean useLocalAlarmList = false;
    public static boolean useNewWifiListUi = false;
    public static boolean useSubmitFeedback = false;
    /**
     * useWpsLink, wpsLinkEnabled, USE_WPS and directWpsLink are separate fields.
     */
    public static boolean useWpsLink = false;
    public static boolean userCancelStep = false;
    public static boolean alibabaProvisionEnabled = false;
    public static boolean wpsLinkEnabled = false;
    public static boolean wpsStepEnabled = false;
    /**
     * xiaoDuPlayViewEnabled and xiaoduPlayViewEnabled differ only in case and are two fields.
     */
    public static boolean xiaoDuPlayViewEnabled = false;
    public static boolean xiaoduPlayViewEnabled = false;

    /** The app's folder on the phone's storage. */
    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "galsaza";
    /** Log files; emptied on the first session. */
    public static final String logDirPath = APP_DIR + File.separator + "log";
    /** Firmware images, served to the speaker on port 5000 and downloaded by the app. */
    public static final String firmwareDirectory = APP_DIR + File.separator + "firmware";
    /**
     * fwDirString and firmwareDownloadDir hold the same string as firmwareDirectory, so code using
     * any of the three names shares one folder, e.g. <external storage>/galsaza/firmware. The
     * paths are fixed when the class loads, and the folders are not created here.
     */
    public static final String fwDirString = firmwareDirectory;
    public static final String firmwareDownloadDir = firmwareDirectory;
    /** Last album title shown per device uuid. */
    public static final Map<String, Object> albumTitleCache = new HashMap<String, Object>();
}
