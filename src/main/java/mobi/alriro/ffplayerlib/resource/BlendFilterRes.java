package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * 类描述：   混合滤镜资源
 */

public class BlendFilterRes extends WBRes {
}
