package com.priberia.bike.android;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int bike=0x7f050001;
        public static final int layout=0x7f050000;
        public static final int name=0x7f050005;
        public static final int radio_female=0x7f050004;
        public static final int radio_group=0x7f050002;
        public static final int radio_male=0x7f050003;
        public static final int submitButton=0x7f050006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int submit=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
