package br.com.zenlalor.edutils;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02007c;
    }
    public static final class id {
        public static final int actionbar_compat=0x7f040000;
        public static final int actionbar_compat_item_refresh=0x7f040003;
        public static final int actionbar_compat_item_refresh_progress=0x7f040002;
        public static final int actionbar_compat_title=0x7f040001;
        public static final int menu_refresh=0x7f040004;
    }
    public static final class layout {
        public static final int actionbar_compat=0x7f030017;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
