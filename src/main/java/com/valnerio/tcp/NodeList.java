/*
 * Keeps a doubly linked queue of Node objects. Push inserts at head and Pop removes from tail, so
 * nodes come out in the order they went in, and count tracks the length.
 */
package com.valnerio.tcp;

/**
 * 
 * 链表
 * 
 */
class NodeList {

	private int count = 0;
	private Node head = null;
	private Node tail = null;

	/**
	 * Preallocates ndNum nodes of bufferSize bytes each, using the same head insertion as Push; an
	 * ndNum of zero or less leaves head and tail null.
	 */
	NodeList(int ndNum, int bufferSize) {
		Node pNode = null;

		if (ndNum > 0) {
			for (int i = 0; i < ndNum; i++) {
				pNode = new Node(bufferSize, 0);

				if (head != null) {
					
					if (head == tail)
						tail.previous = pNode;
					
					head.previous = pNode;
					
					pNode.next = head;
					pNode.previous = null;

					head = pNode;
				} else {
					tail = pNode;
					head = pNode;
					pNode.next = null;
					pNode.previous = null;
				}

			}
		} else {
			head = null;
			tail = null;
		}

		count = ndNum;
	}

	public void Push(Node pNode) {

		if (count == 0) {
			tail = pNode;
			head = pNode;
			pNode.previous = null;
			pNode.next = null;

		} else {
		
			if (head == tail)
				tail.previous = pNode;
			
			head.previous = pNode;
			pNode.previous = null;
			pNode.next = head;

			head = pNode;
		}
		count++;

	}

	public int Count() {
		return count;
	}

	/**
	 * Returns null when the list is empty; otherwise it unlinks the oldest node.
	 */
	public Node Pop() {
		
		Node node = null;
		
		if (count > 0) {
			
			node = tail;
			
			if (tail != null) {
			
				if (tail.previous != null) {
					
					tail = tail.previous;
					tail.next = null;
				} else {
					head = null;
					tail = null;
				}
				
				count--;
			}			
		}
		
		return node;
	}
}
