// Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt here, so this is a
// plain Activity that LolActivity extends.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's activity, this one builds no GL view and runs no engine; it only inherits
 * plain Activity behaviour.
 */
public class Cocos2dxActivity extends Activity {
}
