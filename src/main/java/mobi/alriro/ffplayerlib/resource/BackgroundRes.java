package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.resource.WBImageRes;

/**
 * 类描述：   背景资源
 */

public abstract class BackgroundRes extends WBImageRes implements ObjectOriginator {

}
