package android.support.transition;

public final class R
{
    public R() {}

    public static final class id
    {
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296284;
        public static final int actions = 2131296285;
        public static final int async = 2131296305;
        public static final int blocking = 2131296312;
        public static final int chronometer = 2131296350;
        public static final int forever = 2131296403;
        public static final int ghost_view = 2131296406;
        public static final int icon = 2131296419;
        public static final int icon_group = 2131296421;
        public static final int info = 2131296428;
        public static final int italic = 2131296434;
        public static final int line1 = 2131296446;
        public static final int line3 = 2131296447;
        public static final int normal = 2131296528;
        public static final int notification_background = 2131296533;
        public static final int notification_main_column = 2131296534;
        public static final int notification_main_column_container = 2131296535;
        public static final int parent_matrix = 2131296544;
        public static final int right_icon = 2131296560;
        public static final int right_side = 2131296561;
        public static final int save_image_matrix = 2131296567;
        public static final int save_non_transition_alpha = 2131296568;
        public static final int save_scale_type = 2131296569;
        public static final int tag_transition_group = 2131296649;
        public static final int text = 2131296650;
        public static final int text2 = 2131296651;
        public static final int time = 2131296658;
        public static final int title = 2131296660;
        public static final int transition_current_scene = 2131296671;
        public static final int transition_layout_save = 2131296672;
        public static final int transition_position = 2131296673;
        public static final int transition_scene_layoutid_cache = 2131296674;
        public static final int transition_transform = 2131296675;

        public id() {}
    }
}
