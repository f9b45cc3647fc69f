package me.dm7.barcodescanner.core;

public final class R {
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f03001e;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131165184;
        public static final int viewfinder_border_width = 2131165185;
    }

    public static final class id {
        public static final int camera_preview = 2131427428;
        public static final int view_finder_view = 2131427429;
    }

    public static final class color {
        public static final int viewfinder_border = 2131361844;
        public static final int viewfinder_laser = 2131361845;
        public static final int viewfinder_mask = 2131361846;
    }
}
