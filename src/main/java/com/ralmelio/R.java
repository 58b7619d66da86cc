package com.ralmelio;

public final class R {
    public static final class attr {
        /**  为空时的错误提示
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int emptyErrorString=0x7f01000d;
        /**  正在验证icon
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int loadingIcon=0x7f010005;
        /**  最大数
         */
        public static final int maxNumber=0x7f010012;
        /**  最小数
         */
        public static final int minNumber=0x7f010011;
        /**  多选类型(在一个页面 有多个验证)
         */
        public static final int multiType=0x7f01000b;
        /**  错误popupWindow 相对于EdittText 的左边
         */
        public static final int popupLeft=0x7f010002;
        /**  错误popupWindow 相对于EdittText 的正上方
         */
        public static final int popupTop=0x7f010001;
        /**  是否需要验证 在EditText 不能为空。 true: 不能为空 
         <p>故 和 testParm:false 为 所有元素全部为空，则不验证 
         <p> 和 testParm:true 则应该两个框都不能为空。用于一个验证，多个输入框(比如范围)中
         */
        public static final int required=0x7f01000c;
        /**  错误popupWindow 想要的样式
         <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>holo_dark</code></td><td>0</td><td></td></tr>
         <tr><td><code>holo_light</code></td><td>1</td><td></td></tr>
         </table>
          */
        public static final int validatorAppearance=0x7f010000;
        /**  验证成功icon
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int sucIcon=0x7f010004;
        /**  错误时返回类型(验证类型 为empty/alpha/alphaNumeric/numeric/number/integer/url/email/phone/mobile/date)
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int testErrorString=0x7f01000e;
        /**  验证正则表达式
         */
        public static final int testParm=0x7f010010;
        /**  验证类型 为empty/alpha/alphaNumeric/numeric/number/integer/url/email/phone/mobile/date
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int testType=0x7f01000f;
        /**  tip 的背景
         */
        public static final int tipBackground=0x7f010008;
        /**  tip 字体颜色
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".</p>
          */
        public static final int tipFontColor=0x7f01000a;
        /**  tip 字体大小
         */
        public static final int tipFontSize=0x7f010009;
        /**  验证错误的提示icon
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
          */
        public static final int tipIcon=0x7f010003;
        /**  验证错误的提示图片高
         <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
         in (inches), and mm (millimeters).</p>
          */
        public static final int tipIconHeight=0x7f010006;
        /**  验证错误的提示图片宽
         <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
         in (inches), and mm (millimeters).</p>
          */
        public static final int tipIconWidth=0x7f010007;
    }
    public static final class id {
        /**  范围验证 并集/交集 的 组件id
         */
        public static final int and=0x7f0a000a;
        public static final int or=0x7f0a000b;
        public static final int alpha=0x7f0a000c;
        public static final int alphaNumeric=0x7f0a000d;
        public static final int custom=0x7f0a000e;
        public static final int date=0x7f0a000f;
        public static final int email=0x7f0a0010;
        public static final int nocheck=0x7f0a0011;
        public static final int numeric=0x7f0a0012;
        public static final int numericRange=0x7f0a0013;
        public static final int regexp=0x7f0a0014;
        public static final int header_content=0x7f0a00e9;
        public static final int header_arrow=0x7f0a00ee;
        public static final int header_progressbar=0x7f0a00ed;
        public static final int header_hint_text=0x7f0a00eb;
        public static final int header_hint_time=0x7f0a00ec;
        public static final int header_text_layout=0x7f0a00ea;
        public static final int footer_progressbar=0x7f0a00e6;
        public static final int footer_hint_text=0x7f0a00e7;
        public static final int footer_arrow=0x7f0a00e8;
    }
    public static final class color {
        public static final int title_color=0x7f050000;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.

         Customize dimensions originally defined in res/values/dimens.xml (such as
         screen margins) for sw600dp devices (e.g. 7" tablets) in landscape here.

         Example customization of dimensions originally defined in res/values/dimens.xml
         (such as screen margins) for screens with more than 820dp of available width. This
         would include 7" and 10" devices in landscape (~960dp and ~1280dp respectively).
         */
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int header_height=0x7f060002;
        public static final int footer_height=0x7f060003;
        public static final int footer_padding=0x7f060004;
    }
    public static final class drawable {
        /**  popupWindow 默认样式
         */
        public static final int popup_background=0x7f0200da;
        public static final int loading=0x7f0200c0;
        public static final int indicator_input_error=0x7f0200b5;
        public static final int popup_inline_error_above_green=0x7f0200dd;
        public static final int indicator_input_error_green=0x7f0200b6;
        public static final int popup_inline_error=0x7f0200db;
        public static final int popup_inline_error_above=0x7f0200dc;
        public static final int arrow_up=0x7f02000c;
        public static final int arrow_down=0x7f020005;
        public static final int popup_inline_error_green=0x7f0200de;
    }
    public static final class layout {
        public static final int vw_header=0x7f030048;
        public static final int vw_footer=0x7f030047;
    }
    public static final class string {
        public static final int footer_hint_load_normal=0x7f070008;
        public static final int title_activity_main=0x7f070003;
        public static final int app_name=0x7f070000;
        public static final int header_hint_refresh_normal=0x7f070004;
        public static final int error_field_must_not_be_empty=0x7f070001;
        public static final int footer_hint_load_ready=0x7f070009;
        public static final int header_hint_refresh_ready=0x7f070005;
        public static final int action_settings=0x7f070002;
        public static final int header_hint_refresh_loading=0x7f070006;
        public static final int header_hint_refresh_time=0x7f070007;
    }
    public static final class style {
        /** 
         Base application theme for API 11+. This theme completely replaces
         AppBaseTheme from res/values/styles.xml on API 11+ devices.
         API 11 theme customizations can go here.
    
         Base application theme for API 14+. This theme completely replaces
         AppBaseTheme from BOTH res/values/styles.xml and
         res/values-v11/styles.xml on API 14+ devices.
         API 14 theme customizations can go here.
        */
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int mystyle=0x7f080002;
    }
    public static final class styleable {
        public static final int[] FormEditText={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int FormEditText_validatorAppearance = 0;
        public static final int FormEditText_popupTop = 1;
        public static final int FormEditText_popupLeft = 2;
        public static final int FormEditText_tipIcon = 3;
        public static final int FormEditText_sucIcon = 4;
        public static final int FormEditText_loadingIcon = 5;
        public static final int FormEditText_tipIconHeight = 6;
        public static final int FormEditText_tipIconWidth = 7;
        public static final int FormEditText_tipBackground = 8;
        public static final int FormEditText_tipFontSize = 9;
        public static final int FormEditText_tipFontColor = 10;
        public static final int FormEditText_multiType = 11;
        public static final int FormEditText_required = 12;
        public static final int FormEditText_emptyErrorString = 13;
        public static final int FormEditText_testErrorString = 14;
        public static final int FormEditText_testType = 15;
        public static final int FormEditText_testParm = 16;
        public static final int FormEditText_minNumber = 17;
        public static final int FormEditText_maxNumber = 18;
    }
}
