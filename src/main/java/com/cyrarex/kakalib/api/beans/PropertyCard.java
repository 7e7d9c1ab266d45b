/*
 * Adds no fields or methods; instances differ from a BaseCard only by class.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Property card (cardNo 6). Nothing reads its content, so only the cardNo is kept.
 */
public class PropertyCard extends BaseCard {

	private static final long serialVersionUID = -7911480121979188157L;

}
