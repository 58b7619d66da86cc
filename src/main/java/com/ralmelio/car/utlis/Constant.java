/*
 * Holds app-wide settings as mutable statics, so a change made at run time is seen by every later
 * reader.
 */
package com.ralmelio.car.utlis;

import com.ralmelio.car.BuildConfig;

public class Constant {

    /**
     * Base URL of the API server (the stand-in server on this machine); Utility.getAPIUrl joins
     * paths to it.
     */
    public static String API_URL = "http://127.0.0.1:8086";

    public static class App {
        /** 是否输出调试日志 */
        public static boolean ISLOG = BuildConfig.DEBUG;
        /** 等待技师抢单的秒数，提问的回复会改写它 */
        public static int QuestionWaitTime = 60;
    }
}
