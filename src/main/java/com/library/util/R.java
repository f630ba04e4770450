package com.library.util;

public final class R {
    public static final class attr {
        public static final int activeColor = 2130772066;
        public static final int activeType = 2130772073;
        public static final int centered = 2130772070;
        public static final int clipPadding = 2130772075;
        public static final int customTypeface = 2130772084;
        public static final int desc = 2130772087;
        public static final int fadeOut = 2130772071;
        public static final int footerColor = 2130772082;
        public static final int footerLineHeight = 2130772081;
        public static final int footerTriangleHeight = 2130772083;
        public static final int inactiveColor = 2130772067;
        public static final int inactiveType = 2130772072;
        public static final int item = 2130772089;
        public static final int leftimg = 2130772085;
        public static final int radiolayout = 2130772091;
        public static final int radionum = 2130772090;
        public static final int radius = 2130772068;
        public static final int rightimg = 2130772086;
        public static final int selectedBold = 2130772077;
        public static final int selectedColor = 2130772076;
        public static final int selectedSize = 2130772078;
        public static final int sidebuffer = 2130772065;
        public static final int spacing = 2130772069;
        public static final int text = 2130772088;
        public static final int textColor = 2130772079;
        public static final int textSize = 2130772080;
        public static final int titlePadding = 2130772074;
    }

    public static final class color {
        public static final int black = 2131361802;
        public static final int gray = 2131361805;
        public static final int red = 2131361804;
        public static final int setting_item_text = 2131361806;
        public static final int transparent = 2131361801;
        public static final int white = 2131361803;
    }

    public static final class dimen {
        public static final int large_font_size = 2131034131;
        public static final int login_font_size = 2131034133;
        public static final int middle_font_size = 2131034132;
        public static final int small_font_size = 2131034134;
        public static final int smaller_font_size = 2131034135;
    }

    public static final class drawable {
        public static final int bottom = 2130837618;
        public static final int btn_pressed = 2130837619;
        public static final int btn_unpressed = 2130837620;
        public static final int buton_cancel = 2130837621;
        public static final int button_cancel_mask = 2130837622;
        public static final int confirm_dialog_load = 2130837633;
        public static final int custom_loading = 2130837634;
        public static final int frame = 2130837644;
        public static final int ic_launcher = 2130837648;
        public static final int icon_click_mask = 2130837650;
        public static final int icon_share = 2130837651;
        public static final int icon_sina = 2130837652;
        public static final int icon_tencent = 2130837653;
        public static final int icon_wechat = 2130837654;
        public static final int icon_wechat_friend = 2130837655;
        public static final int loading_normal = 2130837670;
        public static final int mask = 2130837673;
        public static final int progress_dialog_bg = 2130837681;
        public static final int selector_btn_share_icon = 2130837694;
        public static final int selector_share_btn = 2130837696;
        public static final int setting_radio_normal = 2130837699;
        public static final int setting_radio_select = 2130837700;
        public static final int setting_radio_selector = 2130837701;
        public static final int title_background = 2130837707;
        public static final int trans = 2130837737;
    }

    public static final class id {
        public static final int dialog_msg = 2131230911;
        public static final int fill = 2131230737;
        public static final int progress_img = 2131230910;
        public static final int radio = 2131230741;
        public static final int stroke = 2131230736;
        public static final int textlink = 2131230739;
        public static final int textview = 2131230738;
        public static final int toggle = 2131230740;
        public static final int type_big = 2131230941;
        public static final int type_midd = 2131230940;
        public static final int type_small = 2131230939;
    }

    public static final class layout {
        public static final int progress_dialog = 2130903094;
        public static final int setting_radio = 2130903101;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int auth_cancel = 2131099667;
        public static final int auth_error = 2131099668;
        public static final int auth_ok = 2131099666;
        public static final int cancel = 2131099670;
        public static final int check_net_error = 2131099688;
        public static final int email = 2131099685;
        public static final int fav_label = 2131099695;
        public static final int finish = 2131099671;
        public static final int hours_ago = 2131099692;
        public static final int list_friends = 2131099679;
        public static final int minutes_ago = 2131099693;
        public static final int multi_share = 2131099675;
        public static final int network_err = 2131099687;
        public static final int seconds_ago = 2131099694;
        public static final int select_one_plat_at_least = 2131099678;
        public static final int share = 2131099674;
        public static final int share_canceled = 2131099677;
        public static final int share_cancle = 2131099691;
        public static final int share_completed = 2131099676;
        public static final int share_error = 2131099690;
        public static final int share_failed = 2131099680;
        public static final int share_ok = 2131099689;
        public static final int share_to = 2131099673;
        public static final int sharing = 2131099672;
        public static final int shortmessage = 2131099686;
        public static final int sina_login_label = 2131099669;
        public static final int sinaweibo = 2131099681;
        public static final int tencentweibo = 2131099682;
        public static final int wechat = 2131099683;
        public static final int wechatmoments = 2131099684;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int Theme_Dialog = 2131165275;
        public static final int small_black_text = 2131165276;
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator = {2130772066, 2130772067, 2130772068, 2130772069,
                2130772070, 2130772071, 2130772072, 2130772073};
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 7;
        public static final int CircleFlowIndicator_centered = 4;
        public static final int CircleFlowIndicator_fadeOut = 5;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_spacing = 3;
        public static final int[] SettingGroupItem = {2130772085, 2130772086, 2130772087, 2130772088,
                2130772089, 2130772090, 2130772091};
        public static final int SettingGroupItem_desc = 2;
        public static final int SettingGroupItem_item = 4;
        public static final int SettingGroupItem_leftimg = 0;
        public static final int SettingGroupItem_radiolayout = 6;
        public static final int SettingGroupItem_radionum = 5;
        public static final int SettingGroupItem_rightimg = 1;
        public static final int SettingGroupItem_text = 3;
        public static final int[] TitleFlowIndicator = {2130772074, 2130772075, 2130772076, 2130772077, 2130772078
                , 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084};
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 10;
        public static final int TitleFlowIndicator_footerColor = 8;
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int TitleFlowIndicator_selectedBold = 3;
        public static final int TitleFlowIndicator_selectedColor = 2;
        public static final int TitleFlowIndicator_selectedSize = 4;
        public static final int TitleFlowIndicator_textColor = 5;
        public static final int TitleFlowIndicator_textSize = 6;
        public static final int TitleFlowIndicator_titlePadding = 0;
        public static final int[] ViewFlow = {2130772065};
        public static final int ViewFlow_sidebuffer = 0;
    }
}
