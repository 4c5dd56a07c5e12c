/*
 * Stand-in for the outside game-center SDK's QihooApplication, which can't be had here: a plain
 * Application that the app's own Application extends.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Application;

public class QihooApplication extends Application {
}
