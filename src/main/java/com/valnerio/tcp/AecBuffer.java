/*
 * Keeps audio frames in a fixed pool of nodes that move between a free list and a filled list:
 * Push fills a free node, and Pop hands back a filled node's data and user value and returns the
 * node to the free list. Every public method locks the instance.
 */
package com.valnerio.tcp;

// 注解：音频数据缓存类
class AecBuffer {
    private NodeList freeNodes;     // 空链表，无数据
    private NodeList curNodes;      // 有数据，可使用的节点
    private int mSeq;

    public AecBuffer(int maxcount, int bufsize) {
        mSeq = 0;
        freeNodes = new NodeList(maxcount, bufsize);
        curNodes = new NodeList(0, bufsize);
    }

    synchronized public void Push(byte[] Frame, int nExtra) {
        Node pNode;

        if (freeNodes.Count() > 0) {
            pNode = freeNodes.Pop();
        } else {
            // When no free node is left, a queued node is reused, so its frame is dropped.
            pNode = curNodes.Pop();
        }
        if (pNode != null) {
            pNode.setNodeData(Frame, nExtra);
            curNodes.Push(pNode);
            mSeq++;
        }
    }

    synchronized public byte[] Pop(int OutUserData[]) {
        Node pNode;
        byte[] data = null;

        if (curNodes.Count() > 0) {
            pNode = curNodes.Pop();
            data = pNode.data;
            OutUserData[0] = pNode.userData;
            freeNodes.Push(pNode);
        }
        return data;
    }

    synchronized public int getAecBufferCount() {
        return curNodes.Count();
    }
}
