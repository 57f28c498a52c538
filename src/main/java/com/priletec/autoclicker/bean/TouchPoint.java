/*
 * Holds one recorded touch: its index, x and y coordinates, a duration and a delay before it. All
 * are set once in the constructor and only read through getters afterwards.
 */
package com.priletec.autoclicker.bean;

public class TouchPoint {
    private int number;
    private int x;
    private int y;
    private int duration;
    private int before_delay;
    /**
     * Values are stored exactly as given, with no range checks.
     */
    public TouchPoint(int number,int x,int y,int duration,int before_delay){
        this.number = number;
        this.x=x;
        this.y=y;
        this.duration = duration;
        this.before_delay = before_delay;
    }
    public int getNumber() {
        return number;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getDuration() {
        return duration;
    }

    public int getBefore_delay() {
        return before_delay;
    }


}
