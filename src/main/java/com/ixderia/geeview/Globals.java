/*
 * Holds app-wide settings as interface fields, which Java makes public static final. They cover
 * the OEM choice, SSID prefixes, language and model tables, UI sizes, player message codes, FTP
 * and socket settings, packet sizes and storage paths. Most values are compile-time constants that
 * callers inline. The system-property and Environment lookups run once, when the interface is
 * first initialized.
 */
package com.ixderia.geeview;

import android.os.Environment;

public interface Globals {
    OEM APP_OEM = OEM.GNET;
    /*****************************************************/
    /******************      SSID     *******************/
    /*****************************************************/
    // ** SSID.
    String SSID_DEFINE                  = "janus_bb";
    int SSID_DEFINE_LENGTH             = 9;
    String SSID_DEFINE_NEW              = "GNET_BB";
    int SSID_DEFINE_NEW_LENGTH         = 8;
    /*****************************************************/
    /******************   DEFAULT VALUE   ****************/
    /*****************************************************/
    // ** 프로그램 기본값 설정.
    // ** Language Flag.
    int LANG_KO                  = 0;
    int LANG_EN                  = 1;
    int LANG_JP                  = 2;
    int LANG_CN                  = 3;
    int LANG_RU                  = 4;

    // ** product model
    enum MODEL {UNKNOWN, G3000, JCH, ECHO, GN100, GN200, GW200, GL200, DN200, V3, GF300K};
    // * 모델별 SSID 배열.
    String MODEL_SSID[] = {
            "unknown",          /* 0 unknown */
            "gn100",            /* 1 GN100 */
            "gn200",            /* 2 GN200 */
            "gw200",            /* 3 GW200 */
            "gl200",            /* 4 GL200 */
            "dn200",            /* 5 DN200 */
            "v2",               /* 6 V2 */
            "v3",               /* 7 V3 */
            "gf300k"            /* 8 GF300K */
    };

    // *** 플레이어 화면 크기.
    int PLAYER_WIDTH             = 480;
    int PLAYER_HEIGHT            = 272;
    int PLAYER_SIDE_MENU_WIDTH   = 63;
    int PLAYER_SIDE_MENU_HEIGHT  = 54;

    // * List or Thumbnail 화면의 Elements -> Rows 크기.
    int LIST_ELEMENTS_HEIGHT_SIZE       = 40;
    int LIST_IMAGE_ELEMENTS_HEIGHT_SIZE = 60;

    // * Status and Device 크기.
    int STATUS_SIZE_HEIGHT       = 48;
    int STATUS_SIZE_WIDTH        = 480;
    int DEVICE_SIZE_HEIGHT       = 360;
    int DEVICE_SIZE_WIDTH        = 480;
    int BANNER_SIZE_HEIGHT       = 40;
    int BANNER_SIZE_WIDTH        = 480;

    String WIFI_PASSWORD       = "qwertyuiop";
    /**
     * Codes for player UI events and the password exchange.
     */
    int PLAYER_UI_UPDATE         = 0;
    int PLAYER_UI_TOUCH          = 1;
    int PLAYER_REQUEST_PASSWORD  = 2;
    int PLAYER_INVALID_PASSWORD  = 3;
    int PLAYER_CORRECT_PASSWORD  = 4;
    int PLAYER_ERROR             = 4;

    /*****************************************************/
    /******************      NETWORK      ****************/
    /*****************************************************/
    // * FTP.
    String FTP_ADDRESS = System.getProperty("geeview.ftp.address", "www.firmware-host.example");
    int FTP_PORT = Integer.getInteger("geeview.ftp.port", 13246);
    String FTP_ID      = "anonymous";
    String FTP_PW      = "";

    String FTP_FOLDER_APP_VERSION = "/BlackBox/App_Version";
    String FTP_FOLDER_MODEL_VERSION = "/BlackBox";
    String FTP_FOLDER_TEST = "BlackBox/App_Test";


    // * Socket
    int SOCKET_BUFFER_SIZE  = 8012;
    int SOCKET_TIMEOUT      = 5000;
    /**
     * Ports are kept as strings, so callers must parse them before opening a socket.
     */
    String DEFAULT_DVR_PORT = "9091";
    String DEFAULT_PORT     = "9091";
    String DEFAULT_IP_ADDRESS = System.getProperty("geeview.camera.address", "192.168.1.100");

    // * Swing 처리.
    int SWING_SENSITIVITY = 50;

    // * Packet 처리.
    int CFS_FRAME_SIZE          = 44;
    int FRAME_INFO_2_SIZE       = 36;
    int DAY_BUF_SIZE            = 48960;
    int DAY2_BUF_SIZE           = 103680;
    int MONTH_BUF_SIZE          = 36;

    // * Thread Sleep Time
    int VIEW_THREAD_DRAW_SLEEP = 10;

    // * Network Keep Alive.
    int NETWORK_PING_TIME       = 30000;

    String CONFIG_FILE_NAME     = "config.dat";
    /**
     * Given as file: URLs, unlike the plain filesystem paths built from Environment below.
     */
    String CONFIG_FILE_PATH     = "file:///store/home/user/geeview/";
    String CONFIG_DATA          = "CONFIG-DATA";
    String SAVE_IMAGE_PATH      = "file:///store/home/user/pictures/geeview/";

    /**
     * Both name the same GeeView folder under external storage, once through getPath and once
     * through getAbsolutePath, each ending in a slash.
     */
    String APP_GET_PATH = Environment.getExternalStorageDirectory().getPath()+"/GeeView/";
    String APP_GET_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/GeeView/";

    /**
     * DCIM has no trailing slash, while the three vendor folders built from it end in one, so
     * joining a file name onto DCIM needs an added separator.
     */
    String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    String DCIM_GNET = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +"/gnet/";
    String DCIM_ELECOM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +"/ELECOM/";
    String DCIM_IROAD = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +"/IROAD/";
    // * Version Check File
    String FILE_NAME_APPVERSION = "version_app.txt";
    /**
     * Fixed notification ID, so posting again with it replaces the earlier notification instead of
     * adding another.
     */
    int NOTIFY_SERVICE_SYSTEM_ID = 6975;


    /**
     * Intent extra keys shared between sender and receiver; both sides must use these exact
     * strings.
     */
    String INTENT_NOTIFY_EVENT_NAME = "event_string";
    String INTENT_NOTIFY_MODE = "notify_mode";
    String ACTIVITY_COMMUNICATION_SELECTED_IMAGE = "ACTIVITY_CUMMUNICATION_SELECTED_IMAGE";
    String APP_BUILD_DATE = "19.03.22";
}
