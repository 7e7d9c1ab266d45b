/*
 * Each subclass declares its own serialVersionUID, so its serialized form is checked class by
 * class.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * Base of every server result. It adds nothing but Serializable, so a result can travel in an
 * Intent or a Bundle as long as its own fields are serializable too.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 3090102303472840215L;

}
