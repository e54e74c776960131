/*
 * Turns an object's own declared fields into a name-to-string map by reflection, skipping
 * serialVersionUID. Inherited fields are not included.
 */
package com.talnora.pay.molseaplus.utils;

import com.talnora.core.tools.EfunLogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装需要post参数到map中
 *
 */
public class EfunParamsBuilder {

    public static <T> Map<String, String> getObjParams(T obj) {

        Class<?> cls = obj.getClass();
        Map<String, String> params = new HashMap();
        try {
            Field[] declaredFields = cls.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                if (!field.getName().equals("serialVersionUID")) {
                    // Concatenating with "" turns null fields into the text "null" and numbers
                    // into their decimal text.
                    params.put(field.getName(), field.get(obj) + "");
                    EfunLogUtil.logD(field.getName() + ":" + field.get(obj));
                }
            }
        } catch (Exception e) {
            // If reflection fails, fields already added are kept and the partial map is returned.
            e.printStackTrace();
        }
        return params;
    }

}
