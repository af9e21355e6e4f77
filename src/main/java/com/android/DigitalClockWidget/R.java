package com.android.DigitalClockWidget;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int clock_red=0x7f020000;
    }
    public static final class id {
        public static final int AM_PM=0x7f060006;
        public static final int AlarmPic=0x7f060008;
        public static final int AlarmTxt=0x7f060007;
        public static final int AnalogClock=0x7f060002;
        public static final int DATE=0x7f060004;
        public static final int TextView01=0x7f060001;
        public static final int Widget=0x7f060000;
        public static final int am_pm=0x7f060005;
        public static final int date=0x7f060003;
    }
    public static final class layout {
        public static final int widget=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int widget=0x7f040000;
    }
}
