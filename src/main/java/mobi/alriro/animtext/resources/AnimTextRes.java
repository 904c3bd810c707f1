/*
 * Ties a WBRes entry to the AnimText subclass for its effect; the class is stored as given and not
 * instantiated here.
 */
package mobi.alriro.animtext.resources;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.lib.resource.WBRes;

public class AnimTextRes extends WBRes {

	private Class<? extends AnimText> animClass;

	public void setAnimClass(Class<? extends AnimText> animClass) {
		this.animClass = animClass;
	}

	public Class<? extends AnimText> getAnimClass() {
		return animClass;
	}

}
