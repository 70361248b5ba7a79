package drarerex.sdk;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f02002b;

        public static final int test_banner = 0x7f02004a;
    }

    public static final class id {
        public static final int btnAdd = 0x7f060037;

        public static final int button1 = 0x7f060014;

        public static final int button2 = 0x7f060013;

        public static final int button3 = 0x7f060016;

        public static final int frameAdContent;

        public static final int interstitialAd;

        static {
            interstitialAd = 0x7f060035;
            frameAdContent = 0x7f060036;
        }

        public static final int linearLayout1 = 0x7f060012;

        public static final int linearLayout2 = 0x7f060015;

        public static final int listView = 0x7f060038;

        public static final int main = 0x7f060034;

        public static final int scrollView1 = 0x7f060039;
    }

    public static final class layout {
        public static final int externel_browser = 0x7f030004;

        public static final int list_item;

        public static final int main_advanced;

        public static final int main_list = 0x7f030012;

        public static final int main_list_ = 0x7f030013;

        static {
            main_advanced = 0x7f030011;
            list_item = 0x7f030010;
        }
    }

    public static final class string {
        public static final int admob_download_error = 0x7f080012;

        public static final int app_id = 0x7f080013;

        public static final int app_name = 0x7f08000e;

        public static final int grey_stripe_download_error = 0x7f080010;

        public static final int hello = 0x7f08000d;

        public static final int ivdopia_download_error = 0x7f080011;

        public static final int millennial_download_error = 0x7f08000f;

        public static final int use_test_servers = 0x7f080014;
    }
}
