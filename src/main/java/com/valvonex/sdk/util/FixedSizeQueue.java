/*
 * Keeps up to a fixed number of items in a circular array, overwriting the oldest when a new item
 * arrives while full, and reads items by position from either the oldest end (getFromHead) or the
 * newest end (getFromTail). startIndex marks the oldest slot and size the count, and every method
 * locks on the backing array so the two stay consistent across threads.
 */
package com.valvonex.sdk.util;

public class FixedSizeQueue<T>
{
    private T[] data = null;
    private int startIndex = 0;
    private int size = 0;

    public FixedSizeQueue(int size)
    {
        data = (T[])new Object[size];
    }

    public void add(T t)
    {
        synchronized (data)
        {
            int idx;
            if (size == 0)
            {
                idx = startIndex;
            }
            else
            {
                // The slot just past the newest item, wrapped once: with capacity 3, start 0 and
                // size 3 this is getIndex(3) = 0, the oldest slot.
                idx = getIndex(startIndex + size);
            }

            ++size;
            if (size > data.length)
            {
                // Full, so drop the oldest item; idx already points at its slot, which is then
                // overwritten, and size is back at capacity.
                remove();
            }

            data[idx] = t;
        }
    }

    public T remove()
    {
        synchronized (data)
        {
            if (size == 0)
            {
                return null;
            }
            else
            {
                T t = data[startIndex];
                startIndex = getIndex(startIndex + 1);
                --size;
                return t;
            }
        }
    }

    public int size()
    {
        synchronized (data)
        {
            return size;
        }
    }

    public T getFromHead(int idx)
    {
        synchronized (data)
        {
            if (idx >= size)
            {
                return null;
            }
            else
            {
                return data[getIndex(startIndex + idx)];
            }
        }
    }

    public T getFromTail(int idx)
    {
        synchronized (data)
        {
            if (idx >= size)
            {
                return null;
            }
            else
            {
                return data[getIndex(startIndex + size - 1 - idx)];
            }
        }
    }

    private int getIndex(int val)
    {
        if (val >= data.length)
        {
            return val - data.length;
        }
        else if (val < 0)
        {
            return val + data.length;
        }
        else
        {
            return val;
        }
    }
}
