package com.caltavik.auro.vsdk.vpn;

/**
 * A packet the user holds: type 1 is traffic (total and amount left, in bytes), any other type a
 * period from startTime to dueTime.
 */
public class Product {
    public int id;
    public String name;
    public int state;
    public int type;
    public long total;
    public long amount;
    public long startTime;
    public long dueTime;

    @Override
    public String toString() {
        return "Product{id=" + id + ", name=" + name + ", state=" + state + ", type=" + type + ", total=" + total
                + ", amount=" + amount + ", startTime=" + startTime + ", dueTime=" + dueTime + "}";
    }
}
