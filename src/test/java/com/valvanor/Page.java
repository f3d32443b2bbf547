/*
 * Keeps each answer as its JSON text, in the order the answers arrive, so tests can compare a
 * whole call's answers against exact strings.
 */
package com.valvanor;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The calling page's side of a module call: keeps every answer, as text. */
public class Page extends UZModuleContext {

    public final List<String> answers = new ArrayList<>();

    @Override
    public void success(JSONObject ret, boolean delete) {
        // JSONObject.toString writes no spaces, which is why the expected strings in the tests
        // look like {"state":true}.
        answers.add(ret.toString());
    }
}
