package com.syncsort.dp.xsb.api.commons.association;

/** A labelled relation (e.g. "USES") from the out vertex to the in vertex of the usage graph. */
public class Edge {

	private String id;
	private Vertex outVertex;
	private Vertex inVertex;
	private String label;

	public Edge() {
	}

	public Edge(Vertex outVertex, Vertex inVertex, String label) {
		this.outVertex = outVertex;
		this.inVertex = inVertex;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Vertex getOutVertex() {
		return outVertex;
	}

	public void setOutVertex(Vertex outVertex) {
		this.outVertex = outVertex;
	}

	public Vertex getInVertex() {
		return inVertex;
	}

	public void setInVertex(Vertex inVertex) {
		this.inVertex = inVertex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
