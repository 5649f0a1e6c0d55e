package com.milelix.activity;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int black=0x7f02001f;
        public static final int black_opaque_box=0x7f020000;
        public static final int blue=0x7f020011;
        public static final int btn_pressed=0x7f020019;
        public static final int camera_bottom=0x7f020001;
        public static final int camera_btn_close=0x7f020002;
        public static final int camera_btn_file=0x7f020003;
        public static final int camera_btn_sel=0x7f020004;
        public static final int camera_close=0x7f020005;
        public static final int camera_close1=0x7f020006;
        public static final int camera_file=0x7f020007;
        public static final int camera_file1=0x7f020008;
        public static final int camera_front_bg=0x7f020009;
        public static final int camera_sel=0x7f02000a;
        public static final int camera_sel1=0x7f02000b;
        public static final int dark_silver=0x7f020016;
        public static final int green=0x7f020012;
        public static final int highlight_blue=0x7f020020;
        public static final int icon=0x7f02000c;
        public static final int icon_lx=0x7f02000d;
        public static final int light_black=0x7f020018;
        public static final int light_silver=0x7f020017;
        public static final int menu_bg=0x7f02000e;
        public static final int red=0x7f020010;
        public static final int screen_background_black=0x7f02001a;
        public static final int screen_background_silver=0x7f02001c;
        public static final int screen_background_white=0x7f02001b;
        public static final int silver=0x7f020015;
        public static final int translucent_background=0x7f02001d;
        public static final int transparent_background=0x7f02001e;
        public static final int waikuang=0x7f02000f;
        public static final int white=0x7f020014;
        public static final int yellow=0x7f020013;
    }
    public static final class id {
        public static final int camera=0x7f050000;
        public static final int camera_bottom=0x7f050002;
        public static final int camera_surfaceview=0x7f050001;
        public static final int cameraclose_btn=0x7f050003;
        public static final int camerafile_btn=0x7f050005;
        public static final int camerashot_btn=0x7f050004;
        public static final int imageView=0x7f050006;
        public static final int imageView1=0x7f05000a;
        public static final int imageView2=0x7f05000b;
        public static final int image_btn_cancel=0x7f050009;
        public static final int image_btn_ok=0x7f050008;
        public static final int imageview_textview=0x7f050007;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int imageview=0x7f030001;
        public static final int main=0x7f030002;
        public static final int test=0x7f030003;
    }
    public static final class string {
        public static final int Cancel_button=0x7f040003;
        public static final int OK_button=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int friend=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int imageview_text=0x7f040004;
    }
}
