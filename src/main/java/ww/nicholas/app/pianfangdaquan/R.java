package ww.nicholas.app.pianfangdaquan;

public final class R {
    public static final class attr {
        public static final int winAdBackgroundAlpha=0x7f010004;
        public static final int winAdBackgroundColor=0x7f010001;
        public static final int winAdRefreshInterval=0x7f010003;
        public static final int winAdTesting=0x7f010000;
        public static final int winAdTextColor=0x7f010002;
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int blue=0x7f050004;
        public static final int green=0x7f050003;
        public static final int red=0x7f050002;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int main=0x7f020003;
        public static final int qq=0x7f020004;
        public static final int query=0x7f020005;
        public static final int querypressed=0x7f020006;
        public static final int top=0x7f020007;
    }
    public static final class id {
        public static final int EditText01=0x7f060004;
        public static final int ScrollView=0x7f060000;
        public static final int TextView01=0x7f060006;
        public static final int TextView02=0x7f060001;
        public static final int enter=0x7f060002;
        public static final int info=0x7f060009;
        public static final int linearLayout1=0x7f060003;
        public static final int listView1=0x7f060007;
        public static final int query=0x7f060005;
        public static final int title=0x7f060008;
    }
    public static final class layout {
        public static final int content=0x7f030000;
        public static final int first=0x7f030001;
        public static final int main=0x7f030002;
        public static final int vlist=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int content=0x7f040004;
        public static final int ok=0x7f040002;
        public static final int quit=0x7f040003;
        public static final int tip=0x7f040001;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_winad_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_winad_android_ads_AdView_winAdBackgroundAlpha ww.nicholas.app.pianfangdaquan:winAdBackgroundAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #com_winad_android_ads_AdView_winAdBackgroundColor ww.nicholas.app.pianfangdaquan:winAdBackgroundColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_winad_android_ads_AdView_winAdRefreshInterval ww.nicholas.app.pianfangdaquan:winAdRefreshInterval}</code></td><td></td></tr>
           <tr><td><code>{@link #com_winad_android_ads_AdView_winAdTesting ww.nicholas.app.pianfangdaquan:winAdTesting}</code></td><td></td></tr>
           <tr><td><code>{@link #com_winad_android_ads_AdView_winAdTextColor ww.nicholas.app.pianfangdaquan:winAdTextColor}</code></td><td></td></tr>
           </table>
           @see #com_winad_android_ads_AdView_winAdBackgroundAlpha
           @see #com_winad_android_ads_AdView_winAdBackgroundColor
           @see #com_winad_android_ads_AdView_winAdRefreshInterval
           @see #com_winad_android_ads_AdView_winAdTesting
           @see #com_winad_android_ads_AdView_winAdTextColor
         */
        public static final int[] com_winad_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link ww.nicholas.app.pianfangdaquan.R.attr#winAdBackgroundAlpha}
          attribute's value can be found in the {@link #com_winad_android_ads_AdView} array.
         */
        public static final int com_winad_android_ads_AdView_winAdBackgroundAlpha = 4;
        /**
          <p>This symbol is the offset where the {@link ww.nicholas.app.pianfangdaquan.R.attr#winAdBackgroundColor}
          attribute's value can be found in the {@link #com_winad_android_ads_AdView} array.
         */
        public static final int com_winad_android_ads_AdView_winAdBackgroundColor = 1;
        /**
          <p>This symbol is the offset where the {@link ww.nicholas.app.pianfangdaquan.R.attr#winAdRefreshInterval}
          attribute's value can be found in the {@link #com_winad_android_ads_AdView} array.
         */
        public static final int com_winad_android_ads_AdView_winAdRefreshInterval = 3;
        /**
          <p>This symbol is the offset where the {@link ww.nicholas.app.pianfangdaquan.R.attr#winAdTesting}
          attribute's value can be found in the {@link #com_winad_android_ads_AdView} array.
         */
        public static final int com_winad_android_ads_AdView_winAdTesting = 0;
        /**
          <p>This symbol is the offset where the {@link ww.nicholas.app.pianfangdaquan.R.attr#winAdTextColor}
          attribute's value can be found in the {@link #com_winad_android_ads_AdView} array.
         */
        public static final int com_winad_android_ads_AdView_winAdTextColor = 2;
    };
}
