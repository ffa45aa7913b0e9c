package net.minecraft.world.level.pathfinder;

import java.util.Arrays;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain. Min-heap of nodes by f, as the path finder's open set. */
public class BinaryHeap {
    private Node[] heap = new Node[128];
    private int size;

    public Node insert(Node node) {
        if (node.heapIdx >= 0) {
            throw new IllegalStateException("node already in the open set");
        }
        if (size == heap.length) {
            heap = Arrays.copyOf(heap, size << 1);
        }
        heap[size] = node;
        node.heapIdx = size;
        upHeap(size++);
        return node;
    }

    /**
     * Also resets each node's heap index and clears its slot; the game's clear only zeroes the
     * size, so those nodes keep their indexes.
     */
    public void clear() {
        for (int i = 0; i < size; i++) {
            heap[i].heapIdx = -1;
            heap[i] = null;
        }
        size = 0;
    }

    public Node pop() {
        Node top = heap[0];
        heap[0] = heap[--size];
        heap[size] = null;
        if (size > 0) {
            heap[0].heapIdx = 0;
            downHeap(0);
        }
        top.heapIdx = -1;
        return top;
    }

    public void changeCost(Node node, float cost) {
        float old = node.f;
        node.f = cost;
        if (cost < old) {
            upHeap(node.heapIdx);
        } else {
            downHeap(node.heapIdx);
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    private void upHeap(int index) {
        Node node = heap[index];
        float cost = node.f;
        while (index > 0) {
            int parent = (index - 1) >> 1;
            Node up = heap[parent];
            if (!(cost < up.f)) {
                break;
            }
            heap[index] = up;
            up.heapIdx = index;
            index = parent;
        }
        heap[index] = node;
        node.heapIdx = index;
    }

    private void downHeap(int index) {
        Node node = heap[index];
        float cost = node.f;
        while (true) {
            int left = 1 + (index << 1);
            int right = left + 1;
            if (left >= size) {
                break;
            }
            Node leftNode = heap[left];
            Node rightNode = right >= size ? null : heap[right];
            int child;
            Node childNode;
            if (rightNode == null || leftNode.f < rightNode.f) {
                child = left;
                childNode = leftNode;
            } else {
                child = right;
                childNode = rightNode;
            }
            if (!(childNode.f < cost)) {
                break;
            }
            heap[index] = childNode;
            childNode.heapIdx = index;
            index = child;
        }
        heap[index] = node;
        node.heapIdx = index;
    }
}
