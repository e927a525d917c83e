package tiger.emain.cn;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int errorcolor=0x7f050001;
        public static final int okcolor=0x7f050002;
        public static final int titlecolor=0x7f050000;
    }
    public static final class drawable {
        public static final int flag=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int AnalogClock01=0x7f060008;
        public static final int company=0x7f060006;
        public static final int depth=0x7f060000;
        public static final int flag=0x7f060005;
        public static final int speed=0x7f060002;
        public static final int speedtitle=0x7f060001;
        public static final int status=0x7f060007;
        public static final int ten=0x7f060003;
        public static final int tentitle=0x7f060004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
