/*
 * Holds a fixed-size pool of reusable objects in an array of slots, with every access synchronized
 * on that array. acquire takes the lowest-index occupied slot and release fills the lowest empty
 * one. When the pool is full, a released object is dropped, and when it is empty, acquire returns
 * null. After close() nulls the array, acquire returns null and release only prints the caught
 * exception.
 */
package com.pelvorix.vbox.main.util;

public class ObjectPool<T> {
    protected Object[] pool;

    public void close() {
        Object[] objArr = this.pool;
        if (objArr != null) {
            synchronized (objArr) {
                this.pool = null;
            }
        }
    }

    public ObjectPool(int i) {
        this.pool = new Object[i];
    }

    public T acquire() {
        try {
            synchronized (this.pool) {
                int length = this.pool.length;
                for (int i = 0; i < length; i++) {
                    if (this.pool[i] != null) {
                        Object obj = this.pool[i];
                        this.pool[i] = null;
                        return (T) obj;
                    }
                }
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void release(T t) {
        try {
            synchronized (this.pool) {
                int length = this.pool.length;
                for (int i = 0; i < length; i++) {
                    if (this.pool[i] == null) {
                        this.pool[i] = t;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
