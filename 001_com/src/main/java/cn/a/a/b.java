package cn.a.a;

import cn.app.res.R;

/**
 * The singing-rooms module's resource class R under the obfuscated name the download panel
 * uses (h layout, f id, e drawable, a_2 anim); each value is R's (cn.app.res.R, which the
 * build makes and which cannot be subclassed).
 */
public final class b {

    /** Layouts. */
    public static final class h {
        public static final int download_fragment = R.layout.download_fragment;
    }

    /** Ids. */
    public static final class f {
        public static final int download_des_img = R.id.download_des_img;
        public static final int progressbar_updown = R.id.progressbar_updown;
    }

    /** Drawables. */
    public static final class e {
        public static final int des_1 = R.drawable.des_1;
        public static final int des_2 = R.drawable.des_2;
        public static final int des_3 = R.drawable.des_3;
        public static final int des_4 = R.drawable.des_4;
    }

    /** Animations. */
    public static final class a_2 {
        public static final int playmusic_alpha_in = R.anim.playmusic_alpha_in;
        public static final int playmusic_left_in = R.anim.playmusic_left_in;
        public static final int playmusic_slide_left_in = R.anim.playmusic_slide_left_in;
        public static final int push_bottom_in = R.anim.push_bottom_in;
    }

    private b() {
    }
}
