package kr.raltevia.phonics;

public final class R {

    public static final class bool {
        public static int isTablet = 2130968578;

        private bool() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;

        private color() {
        }
    }

    public static final class drawable {
        public static int checkbox = 2131165314;
        public static int delete_button = 2131165315;
        public static int ic_launcher = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int progressbar = 2131165414;
        public static int progressbar_zip = 2131165415;

        private drawable() {
        }
    }

    public static final class font {
        public static int texgyreadventor = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int bookList = 2131296349;
        public static int btnBook = 2131296355;
        public static int btnCancel = 2131296356;
        public static int btnDelete = 2131296357;
        public static int btnDownload = 2131296358;
        public static int btnNo = 2131296359;
        public static int btnOkay = 2131296360;
        public static int btnYes = 2131296361;
        public static int chkTrash = 2131296377;
        public static int imageView = 2131296486;
        public static int imgAlertBg = 2131296487;
        public static int imgBubble1 = 2131296488;
        public static int imgBubble2 = 2131296489;
        public static int imgBubble3 = 2131296490;
        public static int imgBubble4 = 2131296491;
        public static int imgFish1 = 2131296492;
        public static int imgFish2 = 2131296493;
        public static int imgFish3 = 2131296494;
        public static int imgFish4 = 2131296495;
        public static int imgFish5 = 2131296496;
        public static int imgFish6 = 2131296497;
        public static int imgLogo = 2131296498;
        public static int layoutContents = 2131296511;
        public static int progressBar = 2131296633;
        public static int txtMessage = 2131296757;
        public static int webView = 2131296772;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_contents = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_splash = 2131492894;
        public static int book = 2131492895;
        public static int book_tablet = 2131492896;
        public static int dialog_close_alert = 2131492913;
        public static int dialog_delete_alert = 2131492914;
        public static int dialog_download_alert = 2131492915;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int book1 = 2131623936;
        public static int book2 = 2131623937;
        public static int book3 = 2131623938;
        public static int book_download = 2131623939;
        public static int book_downloading = 2131623940;
        public static int btn_cancel = 2131623941;
        public static int btn_delete_on = 2131623942;
        public static int btn_no = 2131623943;
        public static int btn_ok = 2131623944;
        public static int btn_yes = 2131623945;
        public static int bubble_1 = 2131623946;
        public static int bubble_2 = 2131623947;
        public static int bubble_3 = 2131623948;
        public static int bubble_4 = 2131623949;
        public static int close_alert_bg = 2131623950;
        public static int delete_alert_bg = 2131623951;
        public static int download_alert_bg = 2131623952;
        public static int fish_1 = 2131623953;
        public static int fish_2 = 2131623954;
        public static int fish_3 = 2131623955;
        public static int fish_4 = 2131623956;
        public static int fish_5 = 2131623957;
        public static int fish_6 = 2131623958;
        public static int main_bg = 2131623959;
        public static int main_bg_bak = 2131623960;
        public static int main_copyright = 2131623961;
        public static int main_title = 2131623962;
        public static int splash_1 = 2131623963;
        public static int splash_10 = 2131623964;
        public static int splash_11 = 2131623965;
        public static int splash_12 = 2131623966;
        public static int splash_2 = 2131623967;
        public static int splash_3 = 2131623968;
        public static int splash_4 = 2131623969;
        public static int splash_5 = 2131623970;
        public static int splash_6 = 2131623971;
        public static int splash_7 = 2131623972;
        public static int splash_8 = 2131623973;
        public static int splash_9 = 2131623974;
        public static int splash_bg = 2131623975;
        public static int trash_off = 2131623976;
        public static int trash_on = 2131623977;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int button_click_sound = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int DOWNLOAD_ERROR = 2131820544;
        public static int NOT_ENOUGH_MEMORY_SPACE = 2131820545;
        public static int NOT_EXISTS_SERVER_FILE = 2131820546;
        public static int alert = 2131820574;
        public static int app_name = 2131820576;
        public static int can_not_delete = 2131820591;
        public static int close_app_message = 2131820596;
        public static int delete = 2131820597;
        public static int do_you_want_to_delete = 2131820598;
        public static int do_you_want_to_download = 2131820599;
        public static int do_you_want_to_quit = 2131820600;
        public static int download = 2131820601;
        public static int downloading_file = 2131820602;
        public static int error_by_close = 2131820604;
        public static int no = 2131820712;
        public static int noname = 2131820713;
        public static int okay = 2131820714;
        public static int yes = 2131820727;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int FullScreen = 2131886371;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132017152;

        private xml() {
        }
    }

    private R() {
    }
}
