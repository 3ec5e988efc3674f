package com.quasavia.voicerecording.helpers;

public class TimeUtils {

    /** @return the whole minutes of a time in ms */
    public static int getMinutes(int ms) {
        return ms / 60000;
    }

    /** @return the seconds past the whole minutes of a time in ms */
    public static int getSeconds(int ms) {
        return ms / 1000 % 60;
    }
}
