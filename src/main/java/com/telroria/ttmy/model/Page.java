package com.telroria.ttmy.model;

import java.util.List;

/**
 * A page of a work (model.WorkJsonBean's pages): the moulds laid on it, as view.SpiritImageView reads
 * and updates them.
 */
public class Page {
	private List<Mould> moulds;

	public List<Mould> getMoulds() {
		return moulds;
	}
}
