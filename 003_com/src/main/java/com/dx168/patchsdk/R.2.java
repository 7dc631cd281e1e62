/*
 * Holds fixed integer resource ids for the patch SDK's update screen, grouped by resource type
 * into nested classes the way Android's R class is: view ids, one layout, one drawable and two
 * margin dimensions.
 */
package com.dx168.patchsdk;

public final class R {
    /**
     * The view ids are declared out of numeric order; each constant carries its own value, so
     * reordering the declarations changes nothing.
     */
    public static final class id{
       public static final int patchsdk_btn_install = 2131492870;

        public static final int patchsdk_content = 2131492871;

        public static final int patchsdk_download = 2131492867;

        public static final int patchsdk_install = 2131492869;


        public static final int patchsdk_pb = 2131492868;

        public static final int patchsdk_tv_desc = 2131492874;
        //最新版本

        public static final int patchsdk_tv_latest_version = 2131492872;
        //显示升级时间
        public static final int patchsdk_tv_update_time = 2131492873;

        public static final int patchsdk_tv_title = 2131492866;
        //不用更新
        public static final int patchsdk_btn_not_update = 2131492875;
        //分割线
        public static final int patchsdk_view_split = 2131492876;
        //升级
        public static final int patchsdk_btn_update = 2131492877;

    }

    public static final class layout{

        public static final int activity_full_update = 2130968577;
    }
    public static final class drawable{

        public static final int patchsdk_pb_color = 2130837505;
    }

    public static final class dimen{
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }
}
