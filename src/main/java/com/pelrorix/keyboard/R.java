package com.pelrorix.keyboard;

public final class R {

	public static final class anim {
		public static final int hide_keyboard = 2130968590;
		public static final int show_keyboard = 2130968595;
	}

	public static final class color {
		public static final int black = 2131427338;
		public static final int black_item = 2131427339;
		public static final int black_top_title = 2131427341;
		public static final int blue_main = 2131427346;
		public static final int gray_bg = 2131427366;
		public static final int listview_item_normal = 2131427380;
		public static final int listview_item_press = 2131427381;
		public static final int white = 2131427416;
	}

	public static final class drawable {
		public static final int btn_keyboard_key = 2130837584;
		public static final int icon_keyboard_delete = 2130837628;
		public static final int icon_keyboard_shift = 2130837629;
		public static final int icon_keyboard_shift_xx = 2130837630;
		public static final int layer_key_done = 2130837659;
		public static final int layer_key_normal = 2130837660;
		public static final int layer_key_normal_bg = 2130837661;
		public static final int layer_key_press = 2130837662;
		public static final int safe_touch = 2130837695;
		public static final int sym_keyboard_done = 2130837705;
	}

	public static final class id {
		public static final int ivSystemKeyboardHide = 2131492870;
		public static final int keyboard_view = 2131492871;
		public static final int rb_digit = 2131492874;
		public static final int rb_letter = 2131492875;
		public static final int rb_symbol = 2131492876;
		public static final int rgChangeKeyboard = 2131492877;
		public static final int rl_keyboard = 2131492878;
		public static final int tvSystemKeyboard = 2131492881;
		public static final int tvSystemKeyboardDone = 2131492882;
		public static final int tvSystemKeyboardHide = 2131492883;
		public static final int tvSystemKeyboardSpace = 2131492884;
	}

	public static final class layout {
		public static final int key_preview_layout = 2130903123;
		public static final int view_keyboard = 2130903153;
	}

	public static final class xml {
		public static final int abc_number = 2131034112;
	}

	public static final class dimen {
		public static final int banner_height = 2131099651;
		public static final int banner_width = 2131099652;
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
		public static final int gridview_margin_size = 2131099648;
		public static final int gridview_space_size = 2131099649;
		public static final int gridview_top_size = 2131099650;
		public static final int key_height = 2131099791;
		public static final int main_margin_0_2 = 2131099669;
		public static final int main_margin_1 = 2131099670;
		public static final int main_margin_10 = 2131099672;
		public static final int main_margin_100 = 2131099673;
		public static final int main_margin_1_5 = 2131099671;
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
	}
}
