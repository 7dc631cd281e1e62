package com.dx168.patchsdk;

public final class R {

    public static final class layout {
        public static final int activity_full_update;

        static {
            activity_full_update = 2130968577;
        }
    }

    public static final class id {
        public final static int patchsdk_btn_install;
        public final static int patchsdk_btn_not_update;
        public final static int patchsdk_btn_update;
        public final static int patchsdk_content;
        public final static int patchsdk_download;
        public final static int patchsdk_install;
        public final static int patchsdk_pb;
        public final static int patchsdk_tv_desc;
        public final static int patchsdk_tv_latest_version;
        public final static int patchsdk_tv_title;
        public final static int patchsdk_tv_update_time;
        public final static int patchsdk_view_split;

        static {
            patchsdk_btn_install=2131492870;
            patchsdk_btn_not_update=2131492875;
            patchsdk_btn_update=2131492877;
            patchsdk_content=2131492871;
            patchsdk_download=2131492867;
            patchsdk_install=2131492869;
            patchsdk_pb=2131492868;
            patchsdk_tv_desc=2131492874;
            patchsdk_tv_latest_version=2131492872;
            patchsdk_tv_title=2131492866;
            patchsdk_tv_update_time=2131492873;
            patchsdk_view_split=2131492876;
        }
    }

    public static final class drawable {
        public static final int patchsdk_pb_color = 2130837509;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin   = 2131165185;
    }
}
