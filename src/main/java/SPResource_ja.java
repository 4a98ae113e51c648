import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class only through its name, the base name "SPResource" plus
 * the "_ja" locale suffix, and it must sit in the same package as the base bundle. Renaming the
 * class, or moving it to another package, stops Japanese locales from resolving to it, and they
 * fall back to the parent bundles. It needs the public no-argument constructor that Java supplies
 * by default, because the bundle loader creates the instance by reflection.
 */
public class SPResource_ja extends ListResourceBundle {
	
    /**
     * ListResourceBundle calls this to build its key-to-value lookup, and it keeps that lookup for
     * later calls. Editing contents after the bundle has served its first key does not change what
     * it returns.
     */
    public Object [][] getContents()
    {
	    // This returns the shared static array itself, not a copy, so any caller holding the
	    // result sees the same rows this class does.
	    return contents;
	}
      
    /**
     * Each row is a two-element array holding a String key and its value. A row of any other
     * shape, or a null key or value, makes the first lookup on this bundle fail with an exception.
     * Values are not all Strings. The *_ACCEL rows hold KeyEvent virtual-key codes boxed as
     * Integer, so they must be read with getObject and cast. Calling getString on them throws
     * ClassCastException. Leading and trailing spaces, "\n" and HTML tags inside values are
     * returned exactly as written, so the padded tree labels and the status labels keep their
     * width only while those spaces stay. Some values here are English text, and lookup returns
     * them unchanged. A key missing from this table is looked up in the parent bundles of the same
     * base name. If none of them has it, getObject throws MissingResourceException. Because the
     * field is final, only the reference is fixed. The rows and their contents can still be
     * changed through the array.
     */
    static final Object[][] contents = 
    {
		//LOCALIZE THIS
		{"APP_TITLE", "セキュアパス マネージャ"},
		{"APP_NAME", "セキュアパス"},
		{"SPM_VERSION_STRING", "Secure Path Manager, Version 4.0 build 56"},
		{"SPLASH_FILE_NAME", "splash.html" },
		{"HOME_WEBSITE", "//www.vendor.example"},
		{"HMMO_NAME", "AppNtuCpqSecurePath"},
		{"INSTRUCTION_TEXT", "ファイルオープンコマンドはプロファイルをオープンするのに使います\n新規ファイルコマンドは新しいプロファイルを作成するのに使います" }, 

		//Strings displayed in the About dialog
		{"DIALOG_ABOUT", "セキュアパスについて"}, 
		{"ABOUT_TEXT_1", "Secure Path Java client"},
		{"ABOUT_TEXT_2", "Copyright (c) 2000 - 2002, Vendor Systems Inc."},
		{"ABOUT_TEXT_3", "Version 4.0.56"},
		
		//navigation panel
		{"TOOLS_NOTIFY_FRAME", "spnotify"},
		{"TOOLS_NOTIFY_PAGE", "/notification.htm"},
		{"TOOLS_FAILOVER_FRAME", "spfailover"},
		{"TOOLS_FAILOVER_PAGE", "/failover.htm"},
		{"TOOLS_HOME_FRAME", "sphome"},
		{"TOOLS_HOME_PAGE", "/home.htm"},
		{"HELP_HELP_FRAME", "Help"},
		{"HELP_HELP_PAGE", "/files/help_ja/whstart.htm"},
	
		//Strings displayed in the Version Info dialog
		{"VERSION_INFO_HOST", "Host"},
		{"VERSION_INFO_OS", "Operating System"},
		{"VERSION_INFO_AGENT", "Agent Version"},
		{"VERSION_INFO_DRIVER", "Driver Version"},
		{"VERSION_INFO_API", "Agent API Version"},

		//Status descriptions
		{"WORKING_LUN_DESC", "LUNは現在、作動中です"},
		{"DEGRADED_LUN_DESC", "LUNはパス障害により性能低下しています"},
		{"FAILED_LUN_DESC", "LUNはパス全体に渡って障害状態になっています"},
		{"WORKING_CONTROLLER_DESC", "コントローラは作動中です"},
		{"DEGRADED_CONTROLLER_DESC", "コントローラはパス障害により性能低下しています"},
		{"FAILED_CONTROLLER_DESC", "コントローラはパス全体に渡って障害状態になっています"},
		{"WORKING_SUBSYSTEM_DESC", "ストレージサブシステムは作動中です"},
		{"DEGRADED_SUBSYSTEM_DESC", "ストレージサブシステムはパス障害により性能低下しています"},
		{"FAILED_SUBSYSTEM_DESC", "ストレージサブシステムはパス全体に渡って障害状態になっています"},
		{"WORKING_HOST_DESC", "ホストは作動中です"},
		{"DEGRADED_HOST_DESC", "ホストは性能低下しています"},
		{"FAILED_HOST_DESC", "ホストは障害状態になっています"},
		{"DEAD_HOST_DESC", "ホストは以下の機器と通信不能になっています："},
		{"WORKING_CLUSTER_DESC", "クラスターホストは作動中です"},
		{"DEGRADED_CLUSTER_DESC", "クラスターホストは性能低下しています"},
		{"FAILED_CLUSTER_DESC", "クラスターホストは障害状態になっています"},
		{"DEAD_CLUSTER_DESC", "クラスターホストは以下の機器と通信不能になっています："},
		{"FAILOVER_MSG", "セキュアパス マネージャとWebサーバとの接続が消失しました。<p>以下のサーバから代替を選択しクリックして下さい。<p>ログインしセキュアパス マネージャを再開するために、選択したマシンのマネージメントホームページを指示して下さい。"},

		//Strings displayed on the Status Pane
		{"STATUS_HOST_SET_LABEL", " 現在のホストセット: "},
		{"STATUS_FAILABACK_LABEL", "  自動フェイルバック: "},
		{"STATUS_VERIFY_LABEL", "  パス検査: "},
		{"STATUS_LOAD_DISTRIBUTION", "  負荷均一化: "},
		{"STATUS_POLLING_INTERVAL", "  ポーリング間隔: "},
		{"STATUS_POLLING_INTERVAL_TTIP", "秒間隔で更新"},
		{"STATUS_NETWORK", "  ネットワーク活動: "},
		{"STATUS_NETWORK_TTIP", "接続がエージェントとの通信で使われています"},

		//Strings displayed in the Tree
		{"LABEL_NONE", " なし "},
		{"LABEL_UNKNOWN", " 不明"},
		{"LABEL_UNKNOWN2", "不明"},
		{"LABEL_ON", " オン "},
		{"LABEL_OFF", " オフ "},
		{"TREE_HEADER_PROFILE", "現在のプロファイル: "},
		{"TREE_HEADER_SELECTED", "選択されたアイテム: "},
		{"SUBSYSTEM_LABEL", "ストレージサブシステム"},
		{"CONTROLLER_LABEL", "コントローラ"},
		{"CONTROLLER_LABEL_NUM_LUNS", "所有しているLUNs:        "},
		{"SUBSYS_LABEL_HOST", "ホスト:              "},
		{"SUBSYS_LABEL_WEB_HOST", "ウェブホスト:          "},  
		{"SUBSYS_LABEL_CONT", "コントローラSN:     "},
		{"SUBSYS_LABEL_CONT_A", "コントローラA:      "},
		{"SUBSYS_LABEL_CONT_B", "コントローラB:      "},
		{"SUBSYS_LABEL_SUBSYSID", "サブシステムID:      "},
		{"SUBSYS_LABEL_AGENT_VER", "エージェントバージョン:     "},
		{"SUBSYS_LABEL_API_VER", "APIバージョン:       "},
		{"SUBSYS_LABEL_RAIDISK_VER", "ドライバーバージョン:    "},
		{"SUBSYS_LABEL_SYS_TYPE", "システムタイプ:       "},
		{"SUBSYS_LABEL_NUM_LUNS", "LUN の数:    "},
		{"SUBSYS_LABEL_FAILBACK", "自動フェイルバック:     "},
		{"SUBSYS_LABEL_VERIFY", "パス検査: "},
		{"SUBSYS_LABEL_LOAD_DIST", "負荷均一化: "},
		{"SUBSYS_LABEL_OS",  "オペレーティングシステム: "},
		{"SUBSYS_LABEL_OSVER", "OS バージョン: "},
		{"SUBSYS_LABEL_ARCH", "アーキティクチャ: "},
		{"SUBSYS_LABEL_IP_ADDR", "アドレス:  "},
		{"SUBSYS_LABEL_CLUSTER", "クラスタ:  "},
		{"SUBSYS_LABEL_HOST_LIST", "ホスト:"},
		{"SUBSYS_LABEL_CHASSIE", "クラス名:  "},

		{"COMM_STATUS", "通信状態"},
		{"HOST_TREE_ROOT", "ホスト情報"},
		{"TABLE_HOST", "ホスト"},
		{"TABLE_HBA", "SCSI ポート"},
		{"TABLE_SLOT", "HBA スロット"},
		{"TABLE_CONTROLLER", "コントローラ"},
		{"TABLE_B-T-L", "B-T-L"},
		{"TABLE_MODE", "モデル"},
		{"TABLE_STATE", "状態"},
		{"COMM_ERROR_TYPE", "エラータイプ: "},
		{"COMM_ERROR_STRING", "Internal string: "},
		{"COMM_OK", "正常"},
		{"TREE_LABEL_DISKNUM", "ディスク "},
 
		//Strings displayed on the menu bar
		{"MENU_FILE", "ファイル"},
		{"MENU_FILE_ACCEL", new Integer(KeyEvent.VK_F)},
		{"MENU_FILE_TTIP", "ファイル操作"},
		{"MENU_FILE_CONNECT", "接続..."},
		{"MENU_FILE_CONNECT_ACCEL", new Integer(KeyEvent.VK_T)},
		{"MENU_FILE_CONNECT_TTIP", "ウェブサーバに接続"},
		{"MENU_FILE_NEW", "新規プロファイル..."},
		{"MENU_FILE_NEW_ACCEL", new Integer(KeyEvent.VK_N)},
		{"MENU_FILE_NEW_TTIP", "新規プロファイルの作成"},
		{"MENU_FILE_OPEN", "プロファイルを開く..."},
		{"MENU_FILE_OPEN_ACCEL", new Integer(KeyEvent.VK_O)},
		{"MENU_FILE_OPEN_TTIP", "プロファイルを開く"},
		{"MENU_FILE_CLEAR", "プロファイルを閉じる"},
		{"MENU_FILE_CLEAR_ACCEL", new Integer(KeyEvent.VK_C)},
		{"MENU_FILE_CLEAR_TTIP", "現在のプロファイルを閉じる"},
		{"MENU_PROFILE_DELETE", "プロファイルの削除..."},
		{"MENU_PROFILE_DELETE_ACCEL", new Integer(KeyEvent.VK_P)},
		{"MENU_PROFILE_DELETE_TTIP", "プロファイルの削除"},
		{"MENU_FILE_SAVE", "プロファイルの保存"},
		{"MENU_FILE_SAVE_ACCEL", new Integer(KeyEvent.VK_S)},
		{"MENU_FILE_SAVE_TTIP", "現在のプロファイルの保存"},
		{"MENU_FILE_SAVE_AS", "プロファイルを別名で保存..."},
		{"MENU_FILE_SAVE_AS_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_FILE_SAVE_AS_TTIP", "現在のプロファイルを新しい名前で保存"},
		{"MENU_FILE_ADD", "ホストの追加..."},
		{"MENU_FILE_ADD_ACCEL", new Integer(KeyEvent.VK_A)},
		{"MENU_FILE_ADD_TTIP", "現在のプロファイルに新しいホストを追加"},
		{"MENU_FILE_DELETE", "ホストの削除..."},
		{"MENU_FILE_DELETE_ACCEL", new Integer(KeyEvent.VK_D)},
		{"MENU_FILE_DELETE_TTIP", "現在のプロファイルからホストを削除"},
		{"MENU_FILE_CHANGE_PASS", "パスワードの変更..."},
		{"MENU_FILE_CHANGE_PASS_ACCEL", new Integer(KeyEvent.VK_P)},
		{"MENU_FILE_CHANGE_PASS_TTIP", "現在のプロファイルのパスワードを変更"},
		{"MENU_FILE_VIEW_HOSTS", "ホストの表示"},
		{"MENU_FILE_VIEW_HOSTS_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_FILE_VIEW_HOSTS_TTIP", "現在のプロファイルの表示"},
		{"MENU_FILE_CHANGE_LOOK", "表示の変更..."},
		{"MENU_FILE_CHANGE_LOOK_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_FILE_CHANGE_LOOK_TTIP", "アプリケーションのルックアンドフィールの変更"},
		{"MENU_FILE_EXIT", "終了"},
		{"MENU_FILE_EXIT_ACCEL", new Integer(KeyEvent.VK_X)},
		{"MENU_FILE_EXIT_TTIP", "プログラムの終了"},
		{"MENU_FILE_ALTERNATE_ACCESS", "代替サーバ"},
		{"MENU_FILE_ALTERNATE_ACCESS_ACCEL", new Integer(KeyEvent.VK_T)},
		{"MENU_FILE_ALTERNATE_ACCESS_TTIP", "代替サーバの表示"},
		{"MENU_FILE_CONFUSION", "混乱"},
		{"MENU_FILE_CONFUSION_ACCEL", new Integer(KeyEvent.VK_K)},
		{"MENU_FILE_CONFUSION_TTIP", "混乱しているIOCTLの廃棄"},
		{"MENU_EDIT", "編集"},
		{"MENU_EDIT_ACCEL", new Integer(KeyEvent.VK_E)},
		{"MENU_EDIT_TTIP", "システム状態の修正"},
		{"MENU_EDIT_MOVE", "他のコントローラに移動"},
		{"MENU_EDIT_MOVE_ACCEL", new Integer(KeyEvent.VK_M)},
		{"MENU_EDIT_MOVE_TTIP", "他のコントローラの選択されたLUNに移動"},
		{"MENU_EDIT_CLEAN", "LUN の整理"},
		{"MENU_EDIT_CLEAN_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_EDIT_CLEAN_TTIP", "存在しないパスとLUN を整理する"},
		{"MENU_EDIT_REMOVE", "LUN の削除"},
		{"MENU_EDIT_REMOVE_ACCEL", new Integer(KeyEvent.VK_E)},
		{"MENU_EDIT_REMOVE_TTIP", "選択されたLUN をシステムから削除"},
		{"MENU_EDIT_CHANGE_PREF", "優先パスの変更"},
		{"MENU_EDIT_CHANGE_PREF_ACCEL", new Integer(KeyEvent.VK_C)},
		{"MENU_EDIT_CHANGE_PREF_TTIP", "選択されたパスを優先パスに変更します"},
		{"MENU_EDIT_MAKE_PREF", "Make Preferred"},
		{"MENU_EDIT_MAKE_PREF_ACCEL", new Integer(KeyEvent.VK_P)},
		{"MENU_EDIT_MAKE_PREF_TTIP", "Make the selected path a preferred path"},
		{"MENU_EDIT_MAKE_ALT", "Make Alternate"},
		{"MENU_EDIT_MAKE_ALT_ACCEL", new Integer(KeyEvent.VK_A)},
		{"MENU_EDIT_MAKE_ALT_TTIP", "Make the selected path an Alternate path"},
		{"MENU_EDIT_MAKE_OFFLINE", "Make Offline"},
		{"MENU_EDIT_MAKE_OFFLINE_ACCEL", new Integer(KeyEvent.VK_O)},
		{"MENU_EDIT_MAKE_OFFLINE_TTIP", "選択されたパスをオフラインにする"},
		{"MENU_EDIT_MAKE_ONLINE", "Make Online"},
		{"MENU_EDIT_MAKE_ONLINE_ACCEL", new Integer(KeyEvent.VK_N)},
		{"MENU_EDIT_MAKE_ONLINE_TTIP", "選択されたパスをオンラインにする"},
		{"MENU_EDIT_REPAIR", "Repair Path"},
		{"MENU_EDIT_REPAIR_ACCEL", new Integer(KeyEvent.VK_R)},
		{"MENU_EDIT_REPAIR_TTIP", "選択されたパスの修復"},
		{"MENU_EDIT_VERIFY", "パスの検証"},
		{"MENU_EDIT_VERIFY_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_EDIT_VERIFY_TTIP", "選択されたパスの状態を検証する"},
		{"MENU_PROPERTIES", "プロパティ"},
		{"MENU_PROPERTIES_ACCEL", new Integer(KeyEvent.VK_R)},
		{"MENU_PROPERTIES_TTIP", "システムプロパティ"},
		{"MENU_PROPERTIES_SELECT_ALL", "Set all Hosts"},
		{"MENU_PROPERTIES_SELECT_ALL_ACCEL", new Integer(KeyEvent.VK_A)},
		{"MENU_PROPERTIES_SELECT_ALL_TTIP", "Select all hosts for properties setting"},
		{"MENU_PROPERTIES_FAILBACK", "自動フェイルバック"},
		{"MENU_PROPERTIES_FAILBACK_ACCEL", new Integer(KeyEvent.VK_F)},
		{"MENU_PROPERTIES_FAILBACK_TTIP", "自動フェイルバックを有効にする"},
		{"MENU_PROPERTIES_GLOBAL_FAILBACK", "Set all Auto Failback to"},
		{"MENU_PROPERTIES_GLOBAL_FAILBACK_ACCEL", new Integer(KeyEvent.VK_F)},
		{"MENU_PROPERTIES_GLOBAL_FAILBACK_TTIP", "Set Auto Failback policy for all hosts in this profile"},
		{"MENU_PROPERTIES_LOAD", "Load Balancing"},
		{"MENU_PROPERTIES_LOAD_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_PROPERTIES_LOAD_TTIP", "負荷均一化を有効にする"},
		{"MENU_PROPERTIES_GLOBAL_LOAD", "Set all Load Balancing to"},
		{"MENU_PROPERTIES_GLOBAL_LOAD_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_PROPERTIES_GLOBAL_LOAD_TTIP", "このプロファイル中の全てのホストの負荷均一化ポリシーを設定します"},
		{"MENU_PROPERTIES_VERIFY", "パス検証"},
		{"MENU_PROPERTIES_VERIFY_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_PROPERTIES_VERIFY_TTIP", "パス検証を有効にする"},
		{"MENU_PROPERTIES_GLOBAL_VERIFY", "Set all Path Verification to"},
		{"MENU_PROPERTIES_GLOBAL_VERIFY_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_PROPERTIES_GLOBAL_VERIFY_TTIP", "このプロファイルの全てのホストのパス検証ポリシーを設定します"},
		{"MENU_PROPERTIES_ENABLE", "Enable"},
		{"MENU_PROPERTIES_ENABLE_ACCEL", new Integer(KeyEvent.VK_E)},
		{"MENU_PROPERTIES_ENABLE_TTIP", "機能を有効にする"},
		{"MENU_PROPERTIES_DISABLE", "Disable"},
		{"MENU_PROPERTIES_DISABLE_ACCEL", new Integer(KeyEvent.VK_D)},
		{"MENU_PROPERTIES_DISABLE_TTIP", "機能を無効にする"},
		{"MENU_PROPERTIES_POLL", "ポーリング間隔..."},
		{"MENU_PROPERTIES_POLL_ACCEL", new Integer(KeyEvent.VK_P)},
		{"MENU_PROPERTIES_POLL_TTIP", "ポーリング間隔を変更する"},
		{"MENU_VIEW", "View"},
		{"MENU_VIEW_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_VIEW_TTIP", "現在の表示の変更"},
		{"MENU_VIEW_SUBSYS", "サブシステムによるプロファイル"},
		{"MENU_VIEW_SUBSYS_ACCEL", new Integer(KeyEvent.VK_S)},
		{"MENU_VIEW_SUBSYS_TTIP", "View Left pane by Subsystems"},
		{"MENU_VIEW_HOST", "Profile by Host"},
		{"MENU_VIEW_HOST_ACCEL", new Integer(KeyEvent.VK_H)},
		{"MENU_VIEW_HOST_TTIP", "View Left pane by Hosts"},
		{"MENU_VIEW_LUNS", "LUNS by..."},
		{"MENU_VIEW_LUNS_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_VIEW_LUNS_TTIP", "Change how LUNS are viewed"},
		{"MENU_VIEW_LUNS_DEF", "Default View"},
		{"MENU_VIEW_LUNS_DEF_ACCEL", new Integer(KeyEvent.VK_D)},
		{"MENU_VIEW_LUNS_DISK", "ディスク番号"},
		{"MENU_VIEW_LUNS_DISK_ACCEL", new Integer(KeyEvent.VK_K)},
		{"MENU_VIEW_LUNS_DRIVE", "ドライブ文字"},
		{"MENU_VIEW_LUNS_DRIVE_ACCEL", new Integer(KeyEvent.VK_R)},
		{"MENU_VIEW_LUNS_UUID", "ディスクLUN UUID"},
		{"MENU_VIEW_LUNS_UUID_ACCEL", new Integer(KeyEvent.VK_U)},
		{"MENU_VIEW_LUNS_BTL", "Bus,Target,LUN"},
		{"MENU_VIEW_LUNS_BTL_ACCEL", new Integer(KeyEvent.VK_B)},
		{"MENU_VIEW_LUNS_LABEL", "ボリュームラベル"},
		{"MENU_VIEW_LUNS_LABEL_ACCEL", new Integer(KeyEvent.VK_L)},
		{"MENU_VIEW_SET", "Set Default Views"},
		{"MENU_VIEW_SHOW", "Show Default Views"},
		{"MENU_VIEW_LEGEND", "Icon Legend"},
		{"MENU_VIEW_LEGEND_ACCEL", new Integer(KeyEvent.VK_G)},
		{"MENU_VIEW_LEGEND_TTIP", "Show what the Icons mean"},
		{"MENU_VIEW_HOSTS", "ホストバー"},
		{"MENU_VIEW_HOSTS_ACCEL", new Integer(KeyEvent.VK_H)},
		{"MENU_VIEW_HOSTS_TTIP", "現在のホストの表示"},
		{"MENU_VIEW_TOOLBAR", "ツールバー"},
		{"MENU_VIEW_TOOLBAR_ACCEL", new Integer(KeyEvent.VK_T)},
		{"MENU_VIEW_TOOLBAR_TTIP", "ツールバーの表示"},
		{"MENU_VIEW_STATUSBAR", "ステータスバー"},
		{"MENU_VIEW_STATUSBAR_ACCEL", new Integer(KeyEvent.VK_T)},
		{"MENU_VIEW_STATUSBAR_TTIP", "ステータスバーの表示"},
		{"MENU_VIEW_REFRESH", "リフレッシュ"},
		{"MENU_VIEW_REFRESH_ACCEL", new Integer(KeyEvent.VK_F)},
		{"MENU_VIEW_REFRESH_TTIP", "全ての情報のリフレッシュ"},
		{"MENU_TOOLS", "設定"},
		{"MENU_TOOLS_ACCEL", new Integer(KeyEvent.VK_C)},
		{"MENU_TOOLS_TTIP", "エレメントマネージャの管理"},
		{"MENU_TOOLS_FAILOVER", "ウェブアクセスの代替"},
		{"MENU_TOOLS_FAILOVER_ACCEL", new Integer(KeyEvent.VK_A)},
		{"MENU_TOOLS_FAILOVER_TTIP", "代替セキュアパスエレメントマネージャの設定"},
		{"MENU_TOOLS_NOTIFY", "イベント通知"},
		{"MENU_TOOLS_NOTIFY_ACCEL", new Integer(KeyEvent.VK_N)},
		{"MENU_TOOLS_NOTIFY_TTIP", "エレメントマネージャのアクセス設定"},
		{"MENU_TOOLS_HOME", "Home"},
		{"MENU_TOOLS_HOME_ACCEL", new Integer(KeyEvent.VK_H)},
		{"MENU_TOOLS_HOME_TTIP", "このセキュアパスエレメントマネージャの設定"},
		{"MENU_HELP", "ヘルプ"},
		{"MENU_HELP_ACCEL", new Integer(KeyEvent.VK_H)},
		{"MENU_HELP_TTIP", "ヘルプ"},
		{"MENU_HELP_ABOUT", "セキュアパスマネージャについて"},
		{"MENU_HELP_ABOUT_ACCEL", new Integer(KeyEvent.VK_A)},
		{"MENU_HELP_ABOUT_TTIP", "概要の表示"},
		{"MENU_HELP_ONLINE", "オンラインヘルプ"},
		{"MENU_HELP_ONLINE_ACCEL", new Integer(KeyEvent.VK_O)},
		{"MENU_HELP_ONLINE_TTIP", "オンラインヘルプの起動"},
		{"MENU_HELP_WEBSITE", "ウェブサイトへ行く"},
		{"MENU_HELP_WEBSITE_ACCEL", new Integer(KeyEvent.VK_W)},
		{"MENU_HELP_WEBSITE_TTIP", "Open a browser on our website"},
		{"MENU_HELP_SHOW_VERSIONS", "バージョン情報の表示"},
		{"MENU_HELP_SHOW_VERSIONS_ACCEL", new Integer(KeyEvent.VK_V)},
		{"MENU_HELP_SHOW_VERSIONS_TTIP", "全てのホストのバージョン情報の表示"},
		{"MENU_VIEW_VIEWTYPE_DEFAULTS", "Defaults"},
		{"MENU_VIEW_VIEWTYPE_PREFS", "Preferences"},
		{"MENU_VIEW_VIEWTYPE_UNKNOWN", "Unknown"},
		{"MENU_VIEW_VIEWTYPE_HOST", "Host OS"},
		{"MENU_VIEW_VIEWTYPE_TYPE", "View Type"},
		{"MENU_VIEW_VIEWTYPE_SOURCE", "Source"},  
		{"VIEW_SHOW_DEF_LABELS", "Blue=SystemDefaults, Black=Preference, Red=Unknown"},

		//Strings for the Add Host Dialog
		{"DIALOG_ADD_HOST", "セキュアパス: ホストの追加"},
		{"DIALOG_ADD_HOST_PROMPT", "<HTML><B>ホスト名</B> か <B>ホスト名:クラスタ</B> を入力して下さい</HTML>"},
		{"DIALOG_ADD_HOST_ALREADY_PRESENT1", "ホスト"},
		{"DIALOG_ADD_HOST_ALREADY_PRESENT2", " はすでに存在します。"},
		{"DIALOG_ADD_HOST_CLUSTER_MISMATCH", "新しいホストは同じクラスタになければなりません"},
		{"DIALOG_ADD_HOST_CLUSTER_MISMATCH2", "新しいホストはクラスタに所属していてはいけません"},
		{"DIALOG_ADD_HOST_ADD", "追加"},
		{"DIALOG_ADD_HOST_DONE", "実行"},
		{"DIALOG_ADD_HOST_CANCEL", "キャンセル"},

		//Strings for the Delete Host Dialog
		{"DIALOG_DEL_HOST", "セキュアパス: ホストの削除"},
		{"DIALOG_DEL_HOST_PROMPT", "削除するホストを選択して下さい"},

		//Strings for the Connect Dialog
		{"DIALOG_CONNECT", "Connect to"},
		{"DIALOG_CONNECT_PROMPT", "新しいホスト名を入力して下さい: "},

		//Strings for the Save Dialog
		{"DIALOG_SAVE_HOST_ERROR_OVEWRITE", "すでに存在するファイルには上書きできません"},
		{"DIALOG_SAVE_HOST_ERROR_FILE_OPEN", "オープンできません"},
		{"DIALOG_SAVE_HOST_ERROR_FILE_WRITE", "書き込みエラー"},
		{"DIALOG_SAVE_HOST_ERROR", "ホストプロファイルの保存に失敗しました"},
		{"DIALOG_SAVE_HOST_ERROR_NOTHING", "何も保存されていません"},
		{"DIALOG_SAVE_PASSWORD_PROMPT", "パスワードを保存しますか？"},
		{"DIALOG_SAVE_FILE_DIALOG", "セキュアパスホストファイルの保存"},
		{"DIALOG_SAVE_FILE_PROMPT", "プロファイル名の入力"},

		//Strings for the SaveFileAs Dialog
		{"DIALOG_SAVE_FILEAS_DIALOG", "セキュアパス: プロファイルの別名保存"},
		{"DIALOG_SAVE_FILEAS_PROMPT", "新しいプロファイル名を入力して下さい:"},

		//Strings for the Open Dialog
		{"DIALOG_SELECT_PROFILEO", "セキュアパス: プロファイルのオープン"},
		{"DIALOG_SELECT_PROFILED", "セキュアパス: プロファイルの削除"},
		{"DIALOG_SELECT_PROFILE_PROMPT_OPEN", "オープンするプロファイルを選択して下さい"},
		{"DIALOG_SELECT_PROFILE_PROMPT_DELETE", "削除するプロファイルを選択して下さい"},
		{"DIALOG_SELECT_LOOK", "表示の選択"},
		{"DIALOG_SELECT_LOOK_PROMPT", "使用するルックアンドフィールを選択して下さい"},
		{"DIALOG_OPEN", "セキュアパス: プロファイルのオープン"},
		{"DIALOG_OPEN_ERROR_FILE_OPEN", "オープンエラー："},
		{"DIALOG_OPEN_ERROR_FILE_OPEN_NOTHING", "プロファイルはありません"},
		{"DIALOG_OPEN_ERROR_NO_HOSTS_FOUND", "ファイル中にホストがありません"},
		{"DIALOG_OPEN_PASSWORD_PROMPT", "以下のファイルのパスワードを入力して下さい："},
		{"DIALOG_OPEN_PASSWORD_DIALOG", "セキュアパス: パスワード"},
		{"DIALOG_OPEN_ERROR_READING", "ファイルリードエラー"},
		{"DIALOG_OPEN_ERROR_NO_PASSWORD", "パスワードがありません"},
		{"DIALOG_OPEN_ERROR_CLUSTER", "Profile contains mixed clusters"},


		//Strings for the Delete Dialog
		{"DIALOG_DELETE", "プロファイルの削除"},
		{"DIALOG_DELETE_CONFIRM", "セキュアパス: 削除の確認"},
		{"DIALOG_DELETE_CONFIRM_PROMPT", "本当に削除しますか？"},
		{"DIALOG_DELETE_BUTTON", "削除"},
		{"DIALOG_DELETE_TTIP", "プロファイルの削除"},
		{"DIALOG_DELETE_ACCEL", new Integer(KeyEvent.VK_D)},
		{"DIALOG_DELETE_ERROR", "ファイルが削除できません"},

		//Strings for the Clear Dialog
		{"DIALOG_CLEAR_HOST_SAVE_PROMPT", "現在の変更を保存しますか？"},

		//Strings for the New Poll interval Dialog
		{"DIALOG_NEW_POLL", "新しいポーリング間隔を入力して下さい"},
		{"DIALOG_NEW_POLL_ERROR_RANGE", "時間は5 から1800 秒(30分)までの値である必要があります: "},

		//Strings for the New Password Dialog
		{"DIALOG_NEW_PASS", "セキュアパス: パスワードの変更"},
		{"DIALOG_NEW_PASS_PROMPT", "新しいパスワードを入力して下さい: "},

		//Strings for the New File Name Dialog
		{"DIALOG_NEW_FILE_NAME", "セキュアパス: 新しいプロファイル"},
		{"DIALOG_NEW_FILE_NAME_PROMPT", "新しいプロファイル名を入力して下さい: "},
		{"DIALOG_LEGEND", "凡例"},
		{"DIALOG_REFRESH", "リフレッシュ"},
		{"DIALOG_REFRESH_TEXT", "データ取得中です。しばらくお待ち下さい..."},
		{"DIALOG_MACHINE_STATUS", "Machine Status for "},

		//Similar to the Save_As Dialog
		{"DIALOG_DISPOSE_SAVE_PROMPT", "現在のホストリストを保存しますか？"},

    
		//Tree labels
		{"TREE_LABEL_STORAGE_SYSTEM", "ストレージシステム"},
		{"TREE_LABEL_CONTROLLER", "コントローラ"},

		//Strings for the filter
		{"FILTER_DESC", "セキュアパスホストファイル"},

		//Strings for the tool tips
		{"TOOLTIP_HOST", "ホスト"}, //Individual Host
		{"TOOLTIP_UNREACHABLE_HOST", "Unreachable Host"},
		{"TOOLTIP_DEGRADED_HOST", "性能低下ホスト"},
		{"TOOLTIP_FAILED_HOST", "障害ホスト"},
		{"TOOLTIP_CLUSTER_HOST", "クラスタホスト"},  //Individual Cluster
		{"TOOLTIP_CLUSTER_UNREACHABLE_HOST", "Unreachable Cluster Host"},
		{"TOOLTIP_CLUSTER_DEGRADED_HOST", "性能低下クラスタホスト"},
		{"TOOLTIP_CLUSTER_FAILED_HOST", "障害クラスタホスト"},
		{"TOOLTIP_WORKING_LUN", "作動中LUN"},
		{"TOOLTIP_DEGRADED_LUN", "性能低下LUN"},
		{"TOOLTIP_FAILED_LUN", "障害LUN"},
		{"TOOLTIP_WORKING_CONTROLLER", "作動中コントローラ"},
		{"TOOLTIP_DEGRADED_CONTROLLER", "性能低下コントローラ"},
		{"TOOLTIP_FAILED_CONTROLLER", "障害コントローラ"},
		{"TOOLTIP_WORKING_SUBSYS", "作動中サブシステム"},
		{"TOOLTIP_DEGRADED_SUBSYS", "性能低下サブシステム"},
		{"TOOLTIP_FAILED_SUBSYS", "障害サブシステム"},
		{"TOOLTIP_LEGEND", "表示凡例"},
		{"TOOLTIP_REFRESH", "全ての情報のリフレッシュ"},
		{"TOOLTIP_HELP", "ヘルプの表示"},

		//Popups
		{"VERIFY_PATH_OK", "利用可能な全てのパスの検証"},
		{"VERIFY_PATH_BAD", "障害パスの検証"},
		{"VERIFY_PATH_REPAIR", "パスは修復試行により利用可能と検証されました"},
		{"REPAIR_PATH_SUCCESS", "パスは修復されました"},


		{"LOAD_DIST_RR", "負荷均一化: ラウンドロビング"},
		{"LOAD_DIST_OFF", "負荷均一化: 無効"},
		{"LOAD_DIST_MIXED", "負荷均一化: 混在"},
		{"LOAD_DIST_UNK", "負荷均一化: 不明"},

		{"ITEM_ENABLED", "有効"},
		{"ITEM_DISABLED", "無効"},
		{"ITEM_MIXED", "混在"},
		{"SUBSYS_POPUP_TITLE_HOST", "ホストプロパティの設定"},
		{"SUBSYS_POPUP_TITLE_STORAGE", "ストレージシステムプロパティの設定"},
		{"SUBSYS_POPUP_TITLE_HOST_STORAGE", "ストレージシステムプロパティの設定"},
		{"SUBSYS_POPUP_EXPLAIN_HOST", "このホストの全てのストレージのプロパティの設定"},
		{"SUBSYS_POPUP_EXPLAIN_STORAGE", "現在のプロファイルの全てのホストのストレージシステムの設定"},
		{"SUBSYS_POPUP_EXPLAIN_HOST_STORAGE", "このホストのストレージシステムのプロパティの設定"},
		{"SUBSYS_POPUP_EXPLAIN_BAD_AGENT", "以前のバージョンのエージェントが検出されました。ここにはプロパティをセットできません。ホスト表示のホストを使って下さい"},

		//Property change results
		{"PROPERTY_SUCCESS_LOAD_1", "負荷均一化は以下に設定されました："},
		{"PROPERTY_SUCCESS_FAILBACK_1", "自動ファイルバックは以下に設定されました："},
		{"PROPERTY_SUCCESS_VERIFY_1", "パス検証設定は以下に設定されました："},
		{"PROPERTY_SUCCESS_1", " for "},
		{"PROPERTY_SUCCESS_2", " of "},
		{"PROPERTY_SUCCESS_3", " のホスト"},

		{"ERROR_UNSUPPORTED", "未対応の操作"},
		{"REMOVE_LUN_SUCCESS", "全てのホストのLUNを削除することに成功しました"},
		{"REMOVE_LUN_FAIL1", "Remove LUN succeeded for "},
		{"REMOVE_LUN_FAIL2", " of "},
		{"REMOVE_LUN_FAIL3", " hosts"},

		{"CLEAN_LUN_SUCCESS", "全てのホストのLUNをクリーンアップすることに成功しました"},
		{"CLEAN_LUN_FAIL1", "Cleanup LUN succeeded for "},
		{"CLEAN_LUN_FAIL2", " of "},
		{"CLEAN_LUN_FAIL3", " hosts"},

		{"MACHINE_BTN_TTIP_GOOD", " communication status good, press for more information about this host"},
		{"MACHINE_BTN_TTIP_BAD", " communication status bad, press for more information about this host"},

		{"PASSWORD_ERROR_DIALOG_TITLE", "認証エラー" },
		{"PASSWORD_ERROR_DIALOG_HEADER", "以下のホストで認証エラーが発生しました:" },
		{"PASSWORD_ERROR_DIALOG", "了解" },
		{"ERROR_TYPE_NET", "ネットワーク"},
		{"ERROR_TYPE_PASSWORD", "パスワード"},
		{"ERROR_TYPE_AUTH", "Authorization"},
		{"ERROR_TYPE_URL", "URL"},

		//Internal error messages
		{"ERROR_MOVE_LUN", "移動コマンドが以下のエラーにより失敗しました\n"},
		{"ERROR_CHANGE_PREFERRED", "優先変更コマンドが以下のエラーにより失敗しました\n"},
		{"ERROR_MAKE_PREFERRED", "優先作成コマンドが以下のエラーにより失敗しました\n"},
		{"ERROR_MAKE_ALTERNATE", "代替作成コマンドが以下のエラーにより失敗しました\n"},
		{"ERROR_CHANGE_OFFLINE", "オフラインコマンドが以下のエラーにより失敗しました\n"},
		{"ERROR_REPAIR_PATH", "修正が以下のエラーにより失敗しました\n"},
		{"ERROR_VERIFY_PATH", "検証が以下のエラーにより失敗しました\n"},
		{"ERROR_FAILBACK1", "自動フェイルバック設定コマンドが失敗しました。ホスト："},
		{"ERROR_FAILBACK2", " エラー："},
		{"ERROR_VERIFY1", "パス検証設定コマンドが失敗しました。ホスト："},
		{"ERROR_VERIFY2", " エラー："},
		{"ERROR_LOADDIST1", "負荷均一化設定コマンドが失敗しました。ホスト："},
		{"ERROR_LOADDIST2", " エラー："},
		{"ERROR_OPEN_HTTP_STREAM", "ホストはリクエストを理解できません"},
		{"ERROR_CONNECT", "以下のホストとの接続に失敗しました："},
		{"ERROR_EMPTY_RESULT", "データがありません"},
		{"ERROR_INTERNAL", "内部エラー"},
		{"ERROR_TIMEOUT", "ネットワークデータ読込みタイムアウト"},

		{"ERROR_CLEANUP", "クリーンアップエラー LUN "},
		{"ERROR_REMOVE", "削除エラー LUN "},
    };
}
