package com.belbelor.tanjiquan;

/**
 * App 模块的资源主类，提供对应用程序资源的访问入口。
 */
public final class R {

    private R() {}

    /**
     * 样式资源的定义
     */
    public static final class style {
        public static int DCloudTranslucentTheme = 2131689639;
        public static int DCloudActivityTheme = 2131689636;

        private style() {}
    }

    /**
     * 文本字符串资源的定义
     */
    public static final class string {
        public static int app_name = 2131623964;

        private string() {}
    }

    /**
     * 图片资源的定义
     */
    public static final class drawable {
        public static int icon = 2131165373;

        private drawable() {}
    }
}
