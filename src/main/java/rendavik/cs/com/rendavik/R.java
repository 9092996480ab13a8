package rendavik.cs.com.rendavik;

/**
 *
 * android 资源文件自动生成
 */
public final class R {

    public static final class anim {
        public static final int cs_loading_animation = 0x7f050000;
    }

    public static final class attr {
    }

    public static final class color {

        public static final int colorAccent = 0x7f070000;

        public static final int colorPrimary = 0x7f070001;

        public static final int colorPrimaryDark = 0x7f070002;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f060000;

        public static final int activity_vertical_margin = 0x7f060001;
    }

    public static final class drawable {
        public static final int account = 0x7f020000;
        public static final int bg = 0x7f020001;
        public static final int cs_btn_style = 0x7f020002;
        public static final int cs_btn_white_style = 0x7f020003;
        public static final int cs_bulletin_close = 0x7f020004;
        public static final int cs_close = 0x7f020005;
        public static final int cs_d_notice = 0x7f020006;

        public static final int cs_loading = 0x7f020007;
        public static final int cs_login_dialog_backgroud = 0x7f020008;

        public static final int cs_login_style = 0x7f020009;
        public static final int cs_logo = 0x7f02000a;
        public static final int cs_txt_bulletin = 0x7f02000b;
        public static final int cs_white_back = 0x7f02000c;
        public static final int icon = 0x7f02000d;
        public static final int input = 0x7f02000e;
        public static final int notice = 0x7f02000f;
        public static final int pass = 0x7f020010;
        public static final int toaststyle = 0x7f020011;
    }

    public static final class id {
        public static final int activity_main = 0x7f0a0000;
        public static final int agreement_title = 0x7f0a0022;
        public static final int back = 0x7f0a0023;
        public static final int btn_click = 0x7f0a000a;
        public static final int btn_exit = 0x7f0a0010;
        public static final int bulletin_title = 0x7f0a0004;
        public static final int cs_bulletin_close = 0x7f0a0006;
        public static final int dialog_view = 0x7f0a0011;
        public static final int im_loding = 0x7f0a0012;
        public static final int imageView = 0x7f0a0025;
        public static final int iv = 0x7f0a000b;
        public static final int iv_exit_close = 0x7f0a000d;
        public static final int iv_welcome = 0x7f0a0003;
        public static final int ll_account = 0x7f0a0016;
        public static final int ll_btn = 0x7f0a001f;
        public static final int ll_password = 0x7f0a0018;
        public static final int ll_webview = 0x7f0a000e;
        public static final int message = 0x7f0a0026;
        public static final int rl_cancel = 0x7f0a0027;
        public static final int sl_view = 0x7f0a0007;
        public static final int textView = 0x7f0a0019;
        public static final int textView1 = 0x7f0a0024;
        public static final int tipTextView = 0x7f0a0013;
        public static final int tv_account = 0x7f0a0017;
        public static final int tv_cancel = 0x7f0a0028;
        public static final int tv_cancle = 0x7f0a0021;
        public static final int tv_fit = 0x7f0a0001;
        public static final int tv_gamemsg = 0x7f0a001b;
        public static final int tv_gitcode = 0x7f0a001d;
        public static final int tv_gitdes = 0x7f0a001e;
        public static final int tv_gittitle = 0x7f0a001c;
        public static final int tv_password = 0x7f0a001a;
        public static final int tv_submit = 0x7f0a0020;
        public static final int tv_title = 0x7f0a0015;
        public static final int txt_bulletin = 0x7f0a0008;
        public static final int txt_bulletin_title = 0x7f0a0005;
        public static final int view = 0x7f0a000c;
        public static final int wb_notice = 0x7f0a0009;
        public static final int webview = 0x7f0a0002;
        public static final int wv_exit = 0x7f0a000f;
        public static final int wv_pay = 0x7f0a0014;
    }

    public static final class layout {
        public static final int activity_main = 0x7f040000;
        public static final int cs_dialog_bulletin = 0x7f040001;
        public static final int cs_exit = 0x7f040002;
        public static final int cs_loading_dialog = 0x7f040003;
        public static final int cs_pay_dialog = 0x7f040004;
        public static final int cs_screenshot = 0x7f040005;
        public static final int cs_show_gitcode = 0x7f040006;
        public static final int exit_webview_layout = 0x7f040007;
        public static final int toast = 0x7f040008;
        public static final int webview_layout = 0x7f040009;
    }

    public static final class mipmap {

        public static final int ic_launcher = 0x7f030000;
        public static final int icon = 0x7f030001;
    }

    public static final class string {

        public static final int app_name = 0x7f080000;
        public static final int request_error = 0x7f080001;
        public static final int service_error = 0x7f080002;
    }

    public static final class style {
        public static final int MyDialogStyle = 0x7f090000;
        public static final int NotAnimationDialogStyle = 0x7f090001;
        public static final int cs_loading_dialog = 0x7f090002;
    }
}
