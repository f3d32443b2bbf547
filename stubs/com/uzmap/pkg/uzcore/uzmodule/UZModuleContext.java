/*
 * Stand-in for the hybrid-app engine's call context. The engine is a host program that no
 * registry serves; it hands one of these to each jsmethod_NAME call, and success passes the
 * answer back to the page script that called.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public abstract class UZModuleContext {

    /** Answers the calling script; with delete false the script's callback stays for more answers. */
    public abstract void success(JSONObject ret, boolean delete);
}
