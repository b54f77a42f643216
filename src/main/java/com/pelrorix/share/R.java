package com.pelrorix.share;

public final class R {

    public static final class drawable {

        public static final int selector_listview_item = 2130837701;

        public static final int banner_circle_focused = 2130837579;
        public static final int banner_circle_normal = 2130837580;

        public static final int me_icon_wechat = 2130837682;
        public static final int me_icon_wechat_circle = 2130837683;
    }

    public static final class anim {

        public static final int dialog_enter = 2130968586;
        public static final int dialog_exit = 2130968587;
    }

    public static final class color {

        public static final int black = 2131427338;
        public static final int black_item = 2131427339;
        public static final int black_top_title = 2131427341;
        public static final int blue_main = 2131427346;
        public static final int gray_bg = 2131427366;
        public static final int white = 2131427416;

        public static final int listview_item_normal = 2131427380;
        public static final int listview_item_press = 2131427381;
    }

    public static final class dimen {

        public static final int font_size_10 = 2131099653;
        public static final int font_size_11 = 2131099654;
        public static final int font_size_12 = 2131099655;
        public static final int font_size_13 = 2131099656;
        public static final int font_size_14 = 2131099657;
        public static final int font_size_15 = 2131099658;
        public static final int font_size_16 = 2131099659;
        public static final int font_size_17 = 2131099660;
        public static final int font_size_18 = 2131099661;
        public static final int font_size_19 = 2131099662;
        public static final int font_size_20 = 2131099663;
        public static final int font_size_22 = 2131099664;
        public static final int font_size_24 = 2131099665;
        public static final int font_size_30 = 2131099666;
        public static final int font_size_70 = 2131099667;

        public static final int get_code = 2131099668;
        public static final int main_margin_0_2 = 2131099669;
        public static final int main_margin_1 = 2131099670;
        public static final int main_margin_1_5 = 2131099671;
        public static final int main_margin_10 = 2131099672;
        public static final int main_margin_100 = 2131099673;
        public static final int main_margin_12 = 2131099792;
        public static final int main_margin_120 = 2131099674;
        public static final int main_margin_13 = 2131099675;
        public static final int main_margin_130 = 2131099793;
        public static final int main_margin_140 = 2131099794;
        public static final int main_margin_145 = 2131099795;
        public static final int main_margin_15 = 2131099676;
        public static final int main_margin_150 = 2131099677;
        public static final int main_margin_160 = 2131099678;
        public static final int main_margin_170 = 2131099679;
        public static final int main_margin_18 = 2131099680;
        public static final int main_margin_180 = 2131099681;
        public static final int main_margin_2 = 2131099682;
        public static final int main_margin_20 = 2131099683;
        public static final int main_margin_200 = 2131099684;
        public static final int main_margin_220 = 2131099685;
        public static final int main_margin_25 = 2131099686;
        public static final int main_margin_270 = 2131099687;
        public static final int main_margin_3 = 2131099688;
        public static final int main_margin_30 = 2131099689;
        public static final int main_margin_300 = 2131099690;
        public static final int main_margin_305 = 2131099796;
        public static final int main_margin_360 = 2131099691;
        public static final int main_margin_40 = 2131099692;
        public static final int main_margin_400 = 2131099693;
        public static final int main_margin_45 = 2131099694;
        public static final int main_margin_450 = 2131099695;
        public static final int main_margin_5 = 2131099696;
        public static final int main_margin_50 = 2131099697;
        public static final int main_margin_55 = 2131099797;
        public static final int main_margin_593 = 2131099798;
        public static final int main_margin_6 = 2131099698;
        public static final int main_margin_60 = 2131099699;
        public static final int main_margin_70 = 2131099700;
        public static final int main_margin_8 = 2131099701;
        public static final int main_margin_80 = 2131099702;
        public static final int main_margin_95 = 2131099703;
        public static final int pic_height = 2131099704;

        public static final int banner_height = 2131099651;
        public static final int banner_width = 2131099652;

        public static final int gridview_margin_size = 2131099648;
        public static final int gridview_space_size = 2131099649;
        public static final int gridview_top_size = 2131099650;
    }

    public static final class layout {
        public static final int dialog_share_other = 2130903107;
        public static final int item_img_word = 2130903116;
    }

    public static final class string {
        public static final int invite_link_share_wx = 2131165257;
        public static final int invite_link_share_wx_circle = 2131165258;
    }

    public static final class id {

        public static final int iv_img = 2131493204;
        public static final int tv_name = 2131493205;

        public static final int share_other_cancel = 2131493173;
        public static final int share_other_grid = 2131493172;
        public static final int share_other_title = 2131493171;
    }

    public static final class style {

        public static final int CommonItemLayout = 2131230888;
        public static final int CommonLineHorizontal = 2131230889;
        public static final int CommonMemberItemAvatarBig = 2131230890;
        public static final int GridView4Columns = 2131230894;
        public static final int TextViewBase = 2131230949;
        public static final int TextViewBaseSingle = 2131230950;

        public static final int dialog_bottom = 2131231045;
        public static final int me_item_ll = 2131231047;
    }
}
