/*
 * Holds one fixed-size byte buffer, an int tag and previous/next links, and serves as the element
 * that NodeList chains and recycles.
 */
package com.valnerio.tcp;

/**
 * 
 * 链表结点
 * 
 */
class Node {
	public byte[] data;
	private int dataLen;	
	public int userData;

	public Node next = null;
	public Node previous = null;

	Node(int dataLen, int userData) {
		data = new byte[dataLen];
		this.dataLen = dataLen;
		this.userData = userData;
	}

	public void setNodeData(byte[] buff, int extraBytes) {
        if(buff !=null && buff.length >= dataLen)
            System.arraycopy(buff, 0, data, 0, dataLen);
		userData = extraBytes;
	}
	
}
