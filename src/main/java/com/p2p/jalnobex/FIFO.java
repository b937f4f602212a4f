/*
 * A synchronized queue of byte arrays that copies each block on entry and tracks block count and
 * total bytes, so two threads can share one instance.
 */
package com.p2p.jalnobex;

import java.util.LinkedList;

/**
 * 线程安全的字节数组队列，入队时复制数据
 */
public class FIFO {

	private LinkedList<byte[]> mList = new LinkedList<byte[]>();
	/**
	 * Sum of the lengths of queued blocks, raised by addLast, lowered by removeHead and reset by
	 * removeAll.
	 */
	private int mSize = 0;

	public synchronized void addLast(byte[] data, int len) {
		byte[] item = new byte[len];
		System.arraycopy(data, 0, item, 0, len);
		mList.addLast(item);
		mSize += len;
	}

	/**
	 * 队列为空时返回null
	 */
	public synchronized byte[] removeHead() {
		byte[] item = mList.pollFirst();
		if (item != null)
			mSize -= item.length;
		return item;
	}

	public synchronized boolean isEmpty() {
		return mList.isEmpty();
	}

	public synchronized void removeAll() {
		mList.clear();
		mSize = 0;
	}

	/**
	 * 队列中的数据块个数
	 */
	public synchronized int getCount() {
		return mList.size();
	}

	/**
	 * 队列中的总字节数
	 */
	public synchronized int getSize() {
		return mSize;
	}
}
