/*
 * Keeps the clicker's points in static lists shared across the app, and stores up to ten named
 * point sets, each in its own SharedPreferences file named "0" to "9". Point edits go into
 * touchPoints, and saving writes them as JSON into the first free file. Loading one file clears
 * the on-screen markers and rebuilds one marker per stored point. play locks every marker and
 * posts touchPoints over EventBus, and stop posts an empty list. A file counts as used only when
 * its sequenceNumber equals its own index; a missing value reads as 101 and marks it free.
 */
package com.priletec.autoclicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priletec.autoclicker.bean.DataList;
import com.priletec.autoclicker.bean.TouchPoint;
import com.priletec.autoclicker.service.AddPoint;
import com.priletec.autoclicker.service.FloatingService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared static state. markers holds the on-screen markers, and touchPoints holds point id n at
 * index n-1.
 */
public class TpUtils {

    public static List<AddPoint> markers = new ArrayList<>();   //触点表
    static List<TouchPoint> touchPoints = new ArrayList<>();  //触点数据
    static List<DataList> dataLists = new ArrayList<>();             //数据集
    private static final String KEY_TOUCH_LIST = "touch_list";      //touchpoints的key

    public static int cycle = 0;


    //添加触点浮标
    public static void addPoint(Context cxt, int dis) {
        // Only the marker list grows here; touchPoints is changed separately through addTouchPoint
        // or moveTouchPoint.
        markers.add(new AddPoint(cxt));
    }

    //减少触点浮标
    public static void minusPoint(Context cxt, int dis) {
        if (markers.size() != 0) {
            // Takes the newest marker. A failure while removing its view is only printed, so the
            // list entry is dropped either way, and touchPoints is left as it is.
            int num = markers.size() - 1;
            try {
                markers.get(num).remove();          //移除触点
            } catch (Throwable e) {
                e.printStackTrace();
            }
            markers.remove(num);                          //移除触点

        }
    }

    //移除所有触点浮标
    public static void all_minusPoint(Context cxt, int dis) {
        // Unlike minusPoint, this also empties the point data and resets cycle to 0.
        int num = markers.size();
        for (int i = 0; i < num; i++) {
            try {
                markers.get(i).remove();          //移除触点
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        markers.clear();                            //触点表，没有了
        touchPoints.clear();                             //点，没有了
        TpUtils.cycle = 0;
    }


    //添加触点数据, 有这个id就修改，没有就添加
    public static void addTouchPoint(int num, int x, int y, int press_duration, int before_delay) {
        // Point id num lives at index num-1. For example, with 3 stored points, num 2 passes the
        // test and replaces index 1, while num 4 fails it and is appended at index 3. Any num
        // above size+1 is also appended at the end.
        if (touchPoints.size() >= num) {                            //有这个id我们修改即可
            TouchPoint tps = new TouchPoint(num, x, y, press_duration, before_delay);
            // Removing and then inserting at the same index keeps every other point at its
            // position.
            touchPoints.remove(num - 1);
            touchPoints.add(num - 1, tps);
        } else {
            TouchPoint tps = new TouchPoint(num, x, y, press_duration, before_delay);
            touchPoints.add(tps);
        }

    }
    //添加触点数据, 有这个id就修改，没有就添加
    public static void moveTouchPoint(int num, int x, int y) {
        if (touchPoints.size() >= num) {                            //有这个id我们修改即可
            // Only the position changes; the stored press duration and before-delay are carried
            // over.
            int p = touchPoints.get(num - 1).getDuration();
            int b = touchPoints.get(num - 1).getBefore_delay();
            TouchPoint tps = new TouchPoint(num, x, y, p, b);
            touchPoints.remove(num - 1);
            touchPoints.add(num - 1, tps);
        } else {
            // No stored point to keep timings from: the new one takes a blank field's 10 and 500.
            int p = 10;
            int b = 500;
            TouchPoint tps = new TouchPoint(num, x, y, p, b);
            touchPoints.add(tps);
        }

    }


    //删除对应触点
    public static void minusTouchPoint(int num) {
        // Later points move down one index, but the num stored inside them stays the same.
        touchPoints.remove(num - 1);
    }


    //把xy保存到setting中
    public static void saveTouchPoints(Context cxt, String name, int i) {

        // The whole list is serialized at once; cycle is kept both in the static field and in the
        // saved file.
        String json = GsonUtils.beanToJson(touchPoints);   //转换成json
        cycle = i;
        setParams(cxt, name, KEY_TOUCH_LIST, json, i);
    }

    //创建对应数据，数据总是存在"data"键下
    public static void setParams(Context cxt, String name, String key, String values, int i) {
        // Scans files "0" to "9" and writes to the first one with no sequenceNumber. For example,
        // if 0 and 1 are used, the set goes into "2". If all ten are used, nothing is saved and no
        // error is raised.
        for (int k = 0; k < 10; k++) {
            SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(k), Context.MODE_PRIVATE);
            int value = settings.getInt("sequenceNumber", 101);  //序号值，101表示空位
            if (value == 101) {
                SharedPreferences.Editor editor = settings.edit();
                // Writing k here is what lets loadDataLists and allClear recognise this file as
                // used.
                editor.putInt("sequenceNumber", k);
                editor.putString("name", name);
                editor.putInt("cycle", i);
                editor.putString("data", values);
                editor.apply();
                break;
            }
        }

    }


    //获取时间信息
    public static int[] getDelay(int num) {
        int[] delay = new int[2];
        // num is 1-based; index 0 of the result is the press duration and index 1 the
        // before-delay.
        delay[0] = touchPoints.get(num - 1).getDuration();
        delay[1] = touchPoints.get(num - 1).getBefore_delay();
        return delay;
    }


    //读取setting中的Data键值，解析信息,主界面操作
    public static void loadDataLists(Context cxt) {
        // Cleared first so that repeated loads do not duplicate entries.
        dataLists.clear();
        for (int k = 0; k < 10; k++) {
            SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(k), Context.MODE_PRIVATE);
            int value = settings.getInt("sequenceNumber", 101);  //序号值
            // Free files (101) and any file whose number differs from its own index are skipped.
            if (value == k) {
                String name = settings.getString("name", "");
                int i = settings.getInt("cycle", 0);
                //Gson
                String json = settings.getString("data", "");
                List<TouchPoint> jsp = GsonUtils.jsonToList(json, TouchPoint.class);
                DataList dls = new DataList(name, i, jsp);
                dataLists.add(dls);
            }
        }
    }

    //读取数据
    public static List<DataList> getDataLists() {
        return dataLists;
    }

    //按对应id读取保存的内容并创建触点
    public static void loadTouchPoints(Context cxt, int i) {
        // Existing markers are removed, and the FloatingService counter is reset before being
        // raised once per loaded point.
        int size = markers.size();
        for (int k = 0; k < size; k++) {
            try {
                markers.get(k).remove();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        markers.clear();
        FloatingService.resetPiece();

        //把触点存入
        touchPoints.clear();                       //清空点

        SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(i), Context.MODE_PRIVATE);
        //Gson
        String json = settings.getString("data", "");
        // touchPoints now refers to the new list from jsonToList, so the clear above only emptied
        // the old one.
        touchPoints = GsonUtils.jsonToList(json, TouchPoint.class);
        cycle = settings.getInt("cycle", 0);
        int ai = touchPoints.size();

        for (int ci = 0; ci < ai; ci++) {
            // plusPiece runs once per point, so the counter ends equal to the number of markers.
            FloatingService.plusPiece();                                        //id+1
            int x = touchPoints.get(ci).getX();
            int y = touchPoints.get(ci).getY();
            int p = touchPoints.get(ci).getDuration();
            int b = touchPoints.get(ci).getBefore_delay();
            // Markers are created in list order, so marker k matches point k with its stored
            // position and timings.
            markers.add(new AddPoint(cxt, x, y, p, b));
        }

    }

    //重置触点
    public static void resetTouchPoint(Context cxt, String s) {
        //把点删除
        int size = markers.size();
        for (int h = 0; h < size; h++) {
            try {
                markers.get(h).remove();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        markers.clear();
        FloatingService.resetPiece();

        //寻找对应文件打开
        int i = 0;
        // Looks for the file by saved name. If none matches, i stays 0 and file "0" is loaded.
        for (int k = 0; k < 10; k++) {
            SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(k), Context.MODE_PRIVATE);
            String name = settings.getString("name", "");
            if (name == s || (s != null && s.equals(name))) {
                i = k;
                break;
            }
        }


        //把触点存入
        touchPoints.clear();                       //清空点
        // Unlike loadTouchPoints, cycle is not read here and keeps its current value.
        String json = cxt.getSharedPreferences(String.valueOf(i), Context.MODE_PRIVATE).getString("data", "");
        touchPoints = GsonUtils.jsonToList(json, TouchPoint.class);

        int ai = touchPoints.size();
        for (int ci = 0; ci < ai; ci++) {
            FloatingService.plusPiece();                                        //id+1
            int x = touchPoints.get(ci).getX();
            int y = touchPoints.get(ci).getY();
            int p = touchPoints.get(ci).getDuration();
            int b = touchPoints.get(ci).getBefore_delay();
            markers.add(new AddPoint(cxt, x, y, p, b));
        }

    }

    //清除所有已保存的数据
    public static void allClear(Context cxt) {
        for (int k = 0; k < 10; k++) {
            SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(k), Context.MODE_PRIVATE);
            int value = settings.getInt("sequenceNumber", 101);  //序号值
            if (value == k) {
                // Clearing removes sequenceNumber too, so the file reads as 101 again and
                // setParams can reuse it.
                settings.edit().clear().apply();    //分别擦除
            }
        }

    }

    //清除
    public static void clear(Context cxt, int v) {
        SharedPreferences settings = cxt.getSharedPreferences(String.valueOf(v), Context.MODE_PRIVATE);
        // Clears file v whether or not it is in use, which frees it for the next save.
        settings.edit().clear().apply();    //分别擦除

    }


    //广播数据
    public static void play() {

        int size = markers.size();         //要把触点的数据传递过去
        for (int k = 0; k < size; k++) {
            // Every marker is locked before the point list is posted.
            markers.get(k).lock();
        }

        // Posts the same touchPoints list object that the editing methods change.
        EventBus.getDefault().post(touchPoints);      //广播触点数据

    }

    //Post空数组
    public static void stop() {
        // A new empty list, so the stored points are left untouched.
        EventBus.getDefault().post(new ArrayList<TouchPoint>());
    }

    //把标志传给所有触点
    public static void setHidden(boolean flag) {
        // Both branches pass the flag unchanged to every marker.
        if (flag) {
            int size = markers.size();
            for (int k = 0; k < size; k++) {
                markers.get(k).setHidden(true);
            }
        } else {
            int size = markers.size();
            for (int k = 0; k < size; k++) {
                markers.get(k).setHidden(false);
            }
        }
    }


}
