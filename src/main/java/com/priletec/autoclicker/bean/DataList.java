package com.priletec.autoclicker.bean;

import java.util.List;

/**
 * One saved set of touch points: its name, how many cycles it plays (0 for no limit) and the
 * points themselves.
 */
public class DataList {
    private String name;
    private int cycle;
    private List<TouchPoint> points;

    public DataList(String name, int cycle, List<TouchPoint> points) {
        this.name = name;
        this.cycle = cycle;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public int getCycle() {
        return cycle;
    }
}
