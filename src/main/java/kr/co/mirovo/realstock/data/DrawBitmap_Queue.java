/*
 * Holds position, size, an int bEnd and an unbounded LinkedList of untyped objects, so each polled
 * element must be cast by its reader.
 */
package kr.co.mirovo.realstock.data;

import java.util.LinkedList;
import java.util.Queue;

public class DrawBitmap_Queue {
    public int bEnd = 0;
    public int fX = 0;
    public int fY = 0;
    public int fWidth = 0;
    public int fHeight = 0;
    public Queue<Object> m_SendData_Queue = new LinkedList<Object>();

    public DrawBitmap_Queue() {
    }
}
