package com.briledex.v1.utils;

import com.kg.v1.push.LocalMessageService;

public class AlarmUtils {

    /**
     * The service that the repeating alarm starts again.
     */
    public static Class<?> getAlarmTarget() {
        return LocalMessageService.class;
    }
}
