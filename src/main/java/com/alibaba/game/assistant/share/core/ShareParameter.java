package com.alibaba.game.assistant.share.core;

import java.util.HashMap;

/**
 * What to share, by key: title, content, shareUrl, imgUrl, imgBase64, iconUrl, from, platform,
 * shareType.
 */
public class ShareParameter extends HashMap<String, String> {
}
