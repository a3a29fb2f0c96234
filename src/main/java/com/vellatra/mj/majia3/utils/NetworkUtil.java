package com.vellatra.mj.majia3.utils;

import com.google.gson.Gson;

public class NetworkUtil {

    /**
     * Gson parse; null when the text does not parse.
     */
    public static <T> T getObjFromJson(String strJson, Class<T> clazz) {
        T t;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(strJson, clazz);
        } catch (Exception e) {
            t = null;
            e.printStackTrace();
        }
        return t;
    }
}
