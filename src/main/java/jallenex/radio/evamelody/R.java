package jallenex.radio.evamelody;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int social_items = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static final int color_image_tint = 2131099697;
        public static final int color_light_accent = 2131099698;
        public static final int color_light_background = 2131099699;
        public static final int color_light_primary = 2131099700;
        public static final int color_light_status_bar = 2131099701;
        public static final int color_navigation_drawer_selected_item = 2131099702;
        public static final int color_white = 2131099703;
        public static final int ic_launcher_background = 2131099752;

        private color() {
        }
    }

    public static final class dimen {
        public static final int corner_radius = 2131165279;
        public static final int radio_image_border_width = 2131165954;
        public static final int radio_image_height = 2131165955;
        public static final int radio_image_width = 2131165956;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int askme = 2131230839;
        public static final int dedicatii = 2131230850;
        public static final int facebook = 2131230856;
        public static final int googleplus = 2131230857;
        public static final int ic_action_play = 2131230858;
        public static final int ic_arrow_back = 2131230859;
        public static final int ic_button_pause = 2131230861;
        public static final int ic_button_play = 2131230862;
        public static final int ic_close = 2131230865;
        public static final int ic_noti_close = 2131230874;
        public static final int ic_pause_white = 2131230875;
        public static final int ic_play_arrow_white = 2131230876;
        public static final int ic_radio_notif = 2131230877;
        public static final int ic_volume_down = 2131230879;
        public static final int ic_volume_up = 2131230880;
        public static final int instagram = 2131230881;
        public static final int linkedin = 2131230882;
        public static final int messenger = 2131230904;
        public static final int pinterest = 2131230955;
        public static final int radio_image = 2131230956;
        public static final int reddit = 2131230957;
        public static final int skype = 2131230958;
        public static final int snapchat = 2131230959;
        public static final int tumblr = 2131230963;
        public static final int twitter = 2131230964;
        public static final int vine = 2131230965;
        public static final int vkontakte = 2131230966;
        public static final int whatsapp = 2131230967;
        public static final int youtube = 2131230968;

        private drawable() {
        }
    }

    public static final class font {
        public static final int custom_font = 2131296256;
        public static final int fasthand = 2131296257;

        private font() {
        }
    }

    public static final class id {
        public static final int album_art = 2131361864;
        public static final int background_image = 2131361881;
        public static final int btn_cancel = 2131361898;
        public static final int btn_exit = 2131361899;
        public static final int btn_minimize = 2131361900;
        public static final int equalizer_view = 2131361984;
        public static final int fab_play = 2131361988;
        public static final int lyt_player_expand = 2131362047;
        public static final int metadata_text = 2131362077;
        public static final int now_playing_text = 2131362130;
        public static final int progress_bar = 2131362152;
        public static final int social_lyt = 2131362217;
        public static final int volumeDown = 2131362303;
        public static final int volumeSeekBar = 2131362304;
        public static final int volumeUp = 2131362305;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131558428;
        public static final int custom_exit = 2131558432;
        public static final int volume_layout = 2131558518;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int btn_retry = 2131820580;
        public static final int error_loading_radio = 2131820588;
        public static final int exit_cancel = 2131820589;
        public static final int exit_exit = 2131820590;
        public static final int exit_message = 2131820591;
        public static final int exit_minimize = 2131820592;
        public static final int internet_not_connected = 2131820598;
        public static final int no_radio_selected = 2131820708;
        public static final int no_social_found = 2131820709;
        public static final int option_ok = 2131820710;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886089;
        public static final int BaseTheme = 2131886362;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017152;

        private xml() {
        }
    }
}
