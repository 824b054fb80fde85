package com.telroria.ttmy.model;

/**
 * A photo slot of a model.Page: its name, and the photo's placement that view.SpiritImageView stores
 * back (the six matrix values, the matrix text and the scale state).
 */
public class Mould {
	private String model_name;
	private float pos1, pos2, pos3, pos4, pos5, pos6;
	private String matrix;
	private String scaleState;

	public String getModel_name() {
		return model_name;
	}

	public void setPos1(float pos1) {
		this.pos1 = pos1;
	}

	public void setPos2(float pos2) {
		this.pos2 = pos2;
	}

	public void setPos3(float pos3) {
		this.pos3 = pos3;
	}

	public void setPos4(float pos4) {
		this.pos4 = pos4;
	}

	public void setPos5(float pos5) {
		this.pos5 = pos5;
	}

	public void setPos6(float pos6) {
		this.pos6 = pos6;
	}

	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}

	public void setScaleState(String scaleState) {
		this.scaleState = scaleState;
	}
}
