/*
 * Stand-in for the hybrid-app engine's WeChat module, which no registry serves: only the script
 * callback that waits for a request from a WeChat mini program.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    /** Set while a script waits for a mini program to open the app; null when none waits. */
    public static UZModuleContext miniToApp;
}
