package com.torverel.ivorysdk.core;

public final class R {
    private R() {}
    public static final class layout {
        public static final int layout_privacy_button = 2131558504;
        public static final int privacycenterfragment = 2131558702;
        public static final int ivorydebugfragment = 2131558503;
        public static final int webviewfragment = 2131558735;

        private layout() {}
    }
    public static final class drawable {
        public static final int ic_terms = 2131231063;
        public static final int ic_do_not_sell = 2131231046;
        public static final int ic_privacy_prefs = 2131231060;
        public static final int background_button = 2131230948;
        public static final int ic_privacy_center = 2131231058;
        public static final int ic_close = 2131231045;
        public static final int ic_requests = 2131231061;
        public static final int ic_privacy_policy = 2131231059;

        private drawable() {}
    }
    public static final class id {
        public static final int imagePrivacyLogo = 2131362438;
        public static final int button = 2131362077;
        public static final int buttonClose = 2131362080;
        public static final int topBar = 2131363111;
        public static final int textSubtitle = 2131363083;
        public static final int glSurfaceViewID = 2131362299;
        public static final int icon = 2131362429;
        public static final int layoutButtons = 2131362475;
        public static final int text = 2131363075;
        public static final int textTitle = 2131363084;
        public static final int webView = 2131363271;

        private id() {}
    }
    public static final class string {
        public static final int app_name = 2131886169;

        private string() {}
    }
    public static final class color {
        public static final int privacy_center_background = 2131100385;
        public static final int privacy_center_text = 2131100387;
        public static final int privacy_center_close_button = 2131100386;

        private color() {}
    }
}
