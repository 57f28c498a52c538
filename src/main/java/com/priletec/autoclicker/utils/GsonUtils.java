/*
 * Converts between Java objects and JSON text through one shared Gson instance: single objects go
 * both ways, and a JSON array string becomes a typed list.
 */
package com.priletec.autoclicker.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

//json解析
public class GsonUtils {

    //Bean对象与json字符串之间的转换
    private static Gson gson = new Gson();
    //解析json元素
    public static <T>T jsonToBean(String json, Class < T > cls) {
        return gson!=null?gson.fromJson(json,cls):null;
    }
    public static String beanToJson(Object obj){
        return gson!=null?gson.toJson(obj):null;
    }

    //Bean对象与json字符串数组之间的转换的转换

    public static <T> List<T> jsonToList(String json,Class <T> cls) {


        List<T> mList = new ArrayList<>();

        // The whole string must be a JSON array; each element is converted on its own with cls, so
        // every item in the returned list is a real instance of that class.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();

        for(final JsonElement elem : array){

            mList.add(gson.fromJson(elem, cls));

        }

        return mList;

    }
}
