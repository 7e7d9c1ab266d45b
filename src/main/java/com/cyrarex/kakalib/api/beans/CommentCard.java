/*
 * Adds no fields or methods; instances differ from a BaseCard only by class.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * Comment card (cardNo 2). Nothing reads its content, so only the cardNo is kept.
 */
public class CommentCard extends BaseCard {

	private static final long serialVersionUID = 1905692950094879676L;

}
