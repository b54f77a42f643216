package com.pelrorix.banner;

public final class R {
    public static final class dimen {
        public static final int gridview_margin_size = 0x7f060000;
        public static final int gridview_space_size = 0x7f060001;
        public static final int gridview_top_size = 0x7f060002;
        public static final int banner_height = 0x7f060003;
        public static final int banner_width = 0x7f060004;
        public static final int font_size_10 = 0x7f060005;
        public static final int font_size_11 = 0x7f060006;
        public static final int font_size_12 = 0x7f060007;
        public static final int font_size_13 = 0x7f060008;
        public static final int font_size_14 = 0x7f060009;
        public static final int font_size_15 = 0x7f06000a;
        public static final int font_size_16 = 0x7f06000b;
        public static final int font_size_17 = 0x7f06000c;
        public static final int font_size_18 = 0x7f06000d;
        public static final int font_size_19 = 0x7f06000e;
        public static final int font_size_20 = 0x7f06000f;
        public static final int font_size_22 = 0x7f060010;
        public static final int font_size_24 = 0x7f060011;
        public static final int font_size_30 = 0x7f060012;
        public static final int font_size_70 = 0x7f060013;
        public static final int get_code = 0x7f060014;
        public static final int main_margin_0_2 = 0x7f060015;
        public static final int main_margin_1 = 0x7f060016;
        public static final int main_margin_1_5 = 0x7f060017;
        public static final int main_margin_10 = 0x7f060018;
        public static final int main_margin_100 = 0x7f060019;
        public static final int main_margin_120 = 0x7f06001a;
        public static final int main_margin_13 = 0x7f06001b;
        public static final int main_margin_15 = 0x7f06001c;
        public static final int main_margin_150 = 0x7f06001d;
        public static final int main_margin_160 = 0x7f06001e;
        public static final int main_margin_170 = 0x7f06001f;
        public static final int main_margin_18 = 0x7f060020;
        public static final int main_margin_180 = 0x7f060021;
        public static final int main_margin_2 = 0x7f060022;
        public static final int main_margin_20 = 0x7f060023;
        public static final int main_margin_200 = 0x7f060024;
        public static final int main_margin_220 = 0x7f060025;
        public static final int main_margin_25 = 0x7f060026;
        public static final int main_margin_270 = 0x7f060027;
        public static final int main_margin_3 = 0x7f060028;
        public static final int main_margin_30 = 0x7f060029;
        public static final int main_margin_300 = 0x7f06002a;
        public static final int main_margin_360 = 0x7f06002b;
        public static final int main_margin_40 = 0x7f06002c;
        public static final int main_margin_400 = 0x7f06002d;
        public static final int main_margin_45 = 0x7f06002e;
        public static final int main_margin_450 = 0x7f06002f;
        public static final int main_margin_5 = 0x7f060030;
        public static final int main_margin_50 = 0x7f060031;
        public static final int main_margin_6 = 0x7f060032;
        public static final int main_margin_60 = 0x7f060033;
        public static final int main_margin_70 = 0x7f060034;
        public static final int main_margin_8 = 0x7f060035;
        public static final int main_margin_80 = 0x7f060036;
        public static final int main_margin_95 = 0x7f060037;
        public static final int pic_height = 0x7f060038;
        public static final int main_margin_12 = 0x7f060090;
        public static final int main_margin_55 = 0x7f060095;
        public static final int main_margin_130 = 0x7f060091;
        public static final int main_margin_140 = 0x7f060092;
        public static final int main_margin_145 = 0x7f060093;
        public static final int main_margin_305 = 0x7f060094;
        public static final int main_margin_593 = 0x7f060096;
    }
    public static final class color {
        public static final int black = 0x7f0b000a;
        public static final int black_item = 0x7f0b000b;
        public static final int black_top_title = 0x7f0b000d;
        public static final int blue_main = 0x7f0b0012;
        public static final int gray_bg = 0x7f0b0026;
        public static final int listview_item_normal = 0x7f0b0034;
        public static final int listview_item_press = 0x7f0b0035;
        public static final int white = 0x7f0b0058;
    }
    public static final class layout {
        public static final int dialog_share_other = 0x7f030043;
        public static final int item_img_word = 0x7f03004c;
        public static final int public_top_bar = 0x7f030066;
        public static final int banner_panel=0x7f030038;
        public static final int bid_banner_circle=0x7f030039;
        public static final int web_layout=0x7f030072;
    }
    public static final class drawable {
        public static final int selector_listview_item = 0x7f0200c5;
        public static final int icon_back = 0x7f020075;
        public static final int me_icon_wechat = 0x7f0200b2;
        public static final int me_icon_wechat_circle = 0x7f0200b3;
        public static final int banner_circle_focused=0x7f02004b;
        public static final int banner_circle_normal=0x7f02004c;
        public static final int webview_progressbar_states=0x7f0200d5;
    }
    public static final class id {
        public static final int public_top_bar_left_iv = 0x7f0c0182;
        public static final int share_other_cancel = 0x7f0c0135;
        public static final int share_other_grid = 0x7f0c0134;
        public static final int share_other_title = 0x7f0c0133;
        public static final int iv_img = 0x7f0c0154;
        public static final int tv_name = 0x7f0c0155;
        public static final int top_rl = 0x7f0c008c;

        public static final int progressWebview=0x7f0c01a7;
        public static final int public_top_bar_left_ll_iv=0x7f0c0181;
        public static final int public_top_bar_right_tv=0x7f0c0185;
        public static final int public_top_bar_title=0x7f0c0183;

        public static final int add_circle_item=0x7f0c0122;
        public static final int bannerViewPager=0x7f0c0120;
        public static final int bg_iv=0x7f0c011f;
        public static final int layIndicator=0x7f0c0121;
    }
    public static final class style {
        public static final int CommonItemLayout = 0x7f0800a8;
        public static final int CommonLineHorizontal = 0x7f0800a9;
        public static final int CommonMemberItemAvatarBig = 0x7f0800aa;
        public static final int GridView4Columns = 0x7f0800ae;
        public static final int TextViewBase = 0x7f0800e5;
        public static final int TextViewBaseSingle = 0x7f0800e6;
        public static final int dialog_bottom = 0x7f080145;
        public static final int me_item_ll = 0x7f080147;
    }

    public static final class string {
        public static final int invite_link_share_wx = 0x7f070049;
        public static final int invite_link_share_wx_circle = 0x7f07004a;
    }

    public static final class anim {
        public static final int dialog_enter = 0x7f04000a;
        public static final int dialog_exit = 0x7f04000b;
    }

}
