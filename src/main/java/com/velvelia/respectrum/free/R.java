package com.velvelia.respectrum.free;

public final class R {
    public static final class anim {
        public static final int task_panel_hide=0x7f040000;
        public static final int task_panel_show=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int button_text=0x7f070003;
        public static final int text=0x7f070000;
        public static final int text_disabled=0x7f070001;
        public static final int text_shadow=0x7f070002;
    }
    public static final class drawable {
        public static final int background_blue=0x7f020000;
        public static final int background_green=0x7f020001;
        public static final int background_orange=0x7f020002;
        public static final int background_red=0x7f020003;
        public static final int background_violet=0x7f020004;
        public static final int background_yellow=0x7f020005;
        public static final int ball_diagonal_traces=0x7f020006;
        public static final int ball_vertical_trace=0x7f020007;
        public static final int balls=0x7f020008;
        public static final int combos=0x7f020009;
        public static final int dialog_background_center=0x7f02000a;
        public static final int dialog_bottom=0x7f02000b;
        public static final int dialog_center=0x7f02000c;
        public static final int dialog_top=0x7f02000d;
        public static final int explosions=0x7f02000e;
        public static final int flash1=0x7f02000f;
        public static final int flash2=0x7f020010;
        public static final int flash3=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int level_digits_aquarel=0x7f020013;
        public static final int level_digits_pencil=0x7f020014;
        public static final int lightning=0x7f020015;
        public static final int logo=0x7f020016;
        public static final int main=0x7f020017;
        public static final int progressbar=0x7f020018;
        public static final int progressbar_background=0x7f020019;
        public static final int sound_check_box=0x7f02001a;
        public static final int sound_check_box_off=0x7f02001b;
        public static final int sound_check_box_on=0x7f02001c;
        public static final int task_panel=0x7f02001d;
        public static final int task_panel_progress=0x7f02001e;
        public static final int toast=0x7f02001f;
    }
    public static final class id {
        public static final int about_button=0x7f090010;
        public static final int ad=0x7f09000d;
        public static final int ad_layout=0x7f090007;
        public static final int buttons_layout=0x7f090004;
        public static final int caption_text=0x7f090000;
        public static final int combos_layout=0x7f09000c;
        public static final int content_layout=0x7f090003;
        public static final int current_score_text=0x7f090009;
        public static final int how_to_play_button=0x7f09000f;
        public static final int layout=0x7f090001;
        public static final int left_button=0x7f090005;
        public static final int level_image=0x7f090008;
        public static final int levels_layout=0x7f090018;
        public static final int message_text=0x7f090019;
        public static final int modes_gallery=0x7f090017;
        public static final int overlay_layout=0x7f090011;
        public static final int play_button=0x7f09000e;
        public static final int right_button=0x7f090006;
        public static final int sound_check_box=0x7f090002;
        public static final int target_score_text=0x7f09000b;
        public static final int task_layout=0x7f090012;
        public static final int task_moves_text=0x7f090016;
        public static final int task_progressbar=0x7f090014;
        public static final int task_seconds_text=0x7f090013;
        public static final int task_text=0x7f090015;
        public static final int text=0x7f09000a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int dialog_game_over=0x7f030002;
        public static final int dialog_level_complete=0x7f030003;
        public static final int dialog_pause=0x7f030004;
        public static final int dialog_quit=0x7f030005;
        public static final int dialog_start=0x7f030006;
        public static final int how_to_play=0x7f030007;
        public static final int main=0x7f030008;
        public static final int menu=0x7f030009;
        public static final int modes_gallery_item=0x7f03000a;
        public static final int overlay=0x7f03000b;
        public static final int select_level=0x7f03000c;
        public static final int splash=0x7f03000d;
        public static final int toast=0x7f03000e;
    }
    public static final class raw {
        public static final int ambient_blue=0x7f050000;
        public static final int ambient_green=0x7f050001;
        public static final int ambient_orange=0x7f050002;
        public static final int ambient_red=0x7f050003;
        public static final int ambient_violet=0x7f050004;
        public static final int ambient_yellow=0x7f050005;
        public static final int ball_burning=0x7f050006;
        public static final int ball_burning_dead=0x7f050007;
        public static final int ball_generating=0x7f050008;
        public static final int ball_selected=0x7f050009;
        public static final int bomb_ball=0x7f05000a;
        public static final int bubble_ball=0x7f05000b;
        public static final int crazy_ball=0x7f05000c;
        public static final int lightning_ball=0x7f05000d;
        public static final int main_theme=0x7f05000e;
        public static final int task_complete=0x7f05000f;
        public static final int task_failed=0x7f050010;
    }
    public static final class string {
        public static final int about=0x7f060003;
        public static final int about_text=0x7f060005;
        public static final int app_name=0x7f060000;
        public static final int dialog_game_over_caption=0x7f060015;
        public static final int dialog_game_over_new_hiscore=0x7f060017;
        public static final int dialog_game_over_quit=0x7f060019;
        public static final int dialog_game_over_restart=0x7f060018;
        public static final int dialog_game_over_score=0x7f060016;
        public static final int dialog_level_complete_caption=0x7f06001a;
        public static final int dialog_level_complete_continue=0x7f06001c;
        public static final int dialog_level_complete_finish=0x7f06001d;
        public static final int dialog_level_complete_text=0x7f06001b;
        public static final int dialog_level_info_combos=0x7f06000e;
        public static final int dialog_level_info_target=0x7f06000d;
        public static final int dialog_pause_caption=0x7f060012;
        public static final int dialog_pause_finish=0x7f060014;
        public static final int dialog_pause_resume=0x7f060013;
        public static final int dialog_quit_caption=0x7f060007;
        public static final int dialog_quit_no=0x7f06000a;
        public static final int dialog_quit_text=0x7f060008;
        public static final int dialog_quit_yes=0x7f060009;
        public static final int dialog_start_caption=0x7f06000f;
        public static final int dialog_start_quit=0x7f060011;
        public static final int dialog_start_start=0x7f060010;
        public static final int how_to_play=0x7f060002;
        public static final int how_to_play_text=0x7f060004;
        public static final int play=0x7f060001;
        public static final int select_level_closed_adventure=0x7f06000b;
        public static final int select_level_closed_other=0x7f06000c;
        public static final int task_complete=0x7f06001e;
        public static final int task_failed=0x7f06001f;
        public static final int task_moves=0x7f060020;
        public static final int task_seconds=0x7f060021;
        public static final int unsupported_screen=0x7f060006;
    }
    public static final class style {
        public static final int AboutText=0x7f080005;
        public static final int Button=0x7f080001;
        public static final int Caption=0x7f080004;
        public static final int CheckBox=0x7f080008;
        public static final int DialogCaption=0x7f080007;
        public static final int HowToPlayText=0x7f080006;
        public static final int MainMenuButton=0x7f080002;
        public static final int MainMenuPlayButton=0x7f080003;
        public static final int OverlayText=0x7f08000a;
        public static final int TaskCounterText=0x7f08000c;
        public static final int TaskCounterUnitText=0x7f08000d;
        public static final int TaskText=0x7f08000b;
        public static final int Text=0x7f080000;
        public static final int Theme_Dialog=0x7f080010;
        public static final int Theme_Game=0x7f08000e;
        public static final int Theme_Menu=0x7f08000f;
        public static final int ToastText=0x7f080009;
    }
}
