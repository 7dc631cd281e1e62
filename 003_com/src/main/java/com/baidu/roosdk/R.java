package com.baidu.roosdk;

public final class R {
    public static final class drawable {
        public static final int bk_hong=2130837504;
        public static final int bk_hui=2130837505;
        public static final int bk_lan=2130837506;
        public static final int competing_text_frame=2130837507;
        public static final int download_process_drawable=2130837508;
        public static final int rec_text_frame=2130837513;
        public static final int rec_frame=2130837512;
        public static final int radius_background=2130837511;
        public static final int triangle_blue=2130837519;
        public static final int triangle_black=2130837518;
        public static final int yanwang=2130837521;
        public static final int xinsai=2130837520;
    }

    public static final class layout {

        public static final int download_view=2130968584;
        public static final int speech_toast=2130968587;
        public static final int pre_toast=2130968586;
        public static final int activity_ijkplayer = 2130968578;
        public static final int activity_show_capture_result=2130968582;
        public static final int activity_show_result=2130968583;
    }

    public static final class anim {
        public static final int slide_in_from_right=2131034118;
        public static final int rotate_clockwise_infinite=2131034116;
        public static final int activity_no_anim=2131034112;
        public static final int slide_in_from_left=2131034117;
        public static final int refresh_rotate_infinite=2131034115;
        public static final int slide_out_to_right=2131034120;
        public static final int slide_out_to_left=2131034119;

    }

    public static final class string {
        public static final int TrackType_metadata=2131361794;
        public static final int N_A=2131361792;
        public static final int TrackType_unknown=2131361797;
        public static final int video=2131361870;
        public static final int storage_permission_denied=2131361861;
        public static final int pref_title_using_mediadatasource=2131361859;
        public static final int pref_title_using_opensl_es=2131361860;
        public static final int ijkplayer_dummy=2131361826;
        public static final int player_loading=2131361827;
        public static final int VideoView_error_text_unknown=2131361807;
        public static final int pref_key_player=2131361836;
        public static final int VideoView_ar_16_9_fit_parent=2131361799;
        public static final int toast_quit=2131361865;
        public static final int VideoView_player_IjkMediaPlayer=2131361810;
        public static final int VideoView_ar_aspect_fit_parent=2131361802;
        public static final int text=2131361863;
        public static final int TrackType_subtitle=2131361795;
        public static final int pref_key_enable_no_view=2131361830;

        public static final int VideoView_ar_4_3_fit_parent=2131361800;
        public static final int VideoView_render_surface_view=2131361813;
        public static final int pref_key_enable_surface_view=2131361831;
        public static final int pref_title_media_codec_handle_resolution_change=2131361851;
        public static final int pref_title_pixel_format=2131361853;
        public static final int unexpected_intent_action=2131361868;
        public static final int VideoView_player_none=2131361811;
        public static final int pref_summary_enable_background_play=2131361842;
        public static final int VideoView_player_IjkExoMediaPlayer=2131361809;
        public static final int pref_key_media_codec_handle_resolution_change=2131361834;
        public static final int pref_title_using_media_codec_auto_rotate=2131361858;
        public static final int app_name=2131361815;
        public static final int error_no_secure_decoder=2131361822;
        public static final int error_unsupported_audio=2131361824;
        public static final int text_click_capture_btn_save_image=2131361864;
        public static final int error_unsupported_video=2131361825;
        public static final int pref_key_enable_detached_surface_texture=2131361829;
        public static final int VideoView_ar_aspect_wrap_content=2131361803;
        public static final int pref_title_ijkplayer_audio=2131361849;
        public static final int pref_title_misc=2131361852;
        public static final int VideoView_error_text_invalid_progressive_playback=2131361806;
        public static final int error_querying_decoders=2131361823;
        public static final int pref_key_using_mediadatasource=2131361840;
        public static final int pref_key_enable_texture_view=2131361832;
        public static final int pref_key_last_directory=2131361833;
        public static final int VideoView_error_button=2131361805;
        public static final int error_drm_unsupported_scheme=2131361819;
        public static final int pref_title_ijkplayer_video=2131361850;
        public static final int audio=2131361816;
        public static final int error_drm_not_supported=2131361817;
        public static final int pref_title_enable_background_play=2131361843;
        public static final int VideoView_ar_match_parent=2131361804;
        public static final int error_instantiating_decoder=2131361820;
        public static final int pref_title_player=2131361854;
        public static final int pref_title_enable_detached_surface_texture=2131361844;
        public static final int toast_seek_unsupport=2131361866;
        public static final int error_drm_unknown=2131361818;
        public static final int pref_title_general=2131361848;
        public static final int VideoView_ar_aspect_fill_parent=2131361801;
        public static final int pref_key_pixel_format=2131361835;
        public static final int pref_title_enable_surface_view=2131361846;

        public static final int error_no_decoder=2131361821;
        public static final int pref_key_using_android_player=2131361837;
        public static final int VideoView_render_texture_view=2131361814;
        public static final int TrackType_video=2131361798;
        public static final int VideoView_render_none=2131361812;
        public static final int VideoView_player_AndroidMediaPlayer=2131361808;
        public static final int pref_key_using_media_codec_auto_rotate=2131361839;
        public static final int pref_key_enable_background_play=2131361828;
        public static final int pref_key_using_opensl_es=2131361841;
        public static final int pref_key_using_media_codec=2131361838;
        public static final int TrackType_timedtext=2131361796;
        public static final int TrackType_audio=2131361793;
        public static final int pref_title_render_view=2131361855;
        public static final int pref_title_using_android_player=2131361856;

        public static final int pref_title_using_media_codec=2131361857;
        public static final int pref_title_enable_no_view=2131361845;
        public static final int pref_title_enable_texture_view=2131361847;
    }

    public static final class dimen {
        public static final int activity_vertical_margin=2131165185;
        public static final int activity_horizontal_margin=2131165184;
    }

    public static final class id { 
        public static final int ijkplayer = 2131492878;
        public static final int inform_title=2131492914;
        public static final int waver=2131492916;
        public static final int face=2131492905;
        public static final int recognize_or_race_error=2131492884;
        public static final int inform_content=2131492915;
        public static final int loading_img=2131492881;
        public static final int iv_video_placeholder=2131492879;
        public static final int ai_img=2131492882;
        public static final int subTitle=2131492908;
        public static final int mainTitle=2131492907;
        public static final int ijk_img=2131492880;
        public static final int recognize_or_race_ing_text=2131492888;
        public static final int recognize_or_race_ing=2131492886;

        public static final int recognize_or_race_container=2131492883;
        public static final int progressBar=2131492909;
        public static final int icon_imageview=2131492906;
        public static final int recognize_or_race_ing_image=2131492887;
        public static final int recognize_or_race_error_text=2131492885;
        public static final int image=2131492903;


        public static final int downing=2131492913;
        public static final int activity_show_result=2131492904;
        public static final int activity_show_capture_result=2131492902;

    }
    
    public static final class color {
        public static final int bgColor=2131296256;
        public static final int white=2131296264;
    }

    public static final class style {
        public static final int IikNoExitAnim=2131427331;
        public static final int DotActivityStyle=2131427330;
        
    }

    public static final class array {
        public static final int pref_entry_values_player=2131230725;
        public static final int pref_entry_summaries_pixel_format=2131230722;
        public static final int pref_entries_pixel_format=2131230720;
        public static final int pref_entries_player=2131230721;
        public static final int pref_entry_values_pixel_format=2131230724;
        public static final int pref_entry_summaries_player=2131230723;

    }

    public static final class mipmap {
        public static final int loadfail = 2130903053;
        public static final int music=2130903058;
        public static final int ic_tv_voice=2130903051;
        public static final int ic_det_yst=2130903044;
        public static final int ic_bg_voice=2130903041;
        public static final int logo_white=2130903055;
        public static final int ic_tv_loading=2130903050;
        public static final int networkerror=2130903059;
        public static final int ic_tv_error=2130903049;
        public static final int ic_det_mf=2130903042;
        public static final int ic_det_wst=2130903043;
        public static final int ic_refresh=2130903047;

    }

    public static final class xml {
        public static final int file_paths=2131099648;

    }
}
