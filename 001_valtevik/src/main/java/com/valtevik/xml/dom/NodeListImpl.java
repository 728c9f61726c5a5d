/*
 * Holds nodes in a fixed array behind the NodeList interface, filled slot by slot with setItem,
 * replaced wholesale with setNodes or grown with appendNodes.
 */
package com.valtevik.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListImpl implements NodeList {
	
	private Node[] nodes;

	/**
	 * Every slot starts null, so item returns null for positions not yet set.
	 */
	public NodeListImpl(int length) {
		nodes = new Node[length];
	}
	
	@Override
	public Node item(int index) {
		return nodes[index];
	}

	@Override
	public int getLength() {
		return nodes.length;
	}
	
	public void setItem(int index, Node node) {
		nodes[index] = node;
	}
	
	public void setNodes(Node[] newNodes) {
		// Copies the passed array, so later changes to it do not reach this list.
		nodes = new Node[newNodes.length];
		System.arraycopy(newNodes, 0, nodes, 0, newNodes.length);
	}

	public void appendNodes(Node[] newNodes) {
		Node[] newNodeArray = new Node[nodes.length + newNodes.length];
		System.arraycopy(nodes, 0, newNodeArray, 0, nodes.length);
		System.arraycopy(newNodes, 0, newNodeArray, nodes.length, newNodes.length);
		
		nodes = newNodeArray;
	}
}
